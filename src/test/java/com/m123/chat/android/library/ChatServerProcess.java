package com.m123.chat.android.library;

import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.business.Manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import javax.tools.ToolProvider;

/**
 * Starts the chat server replacement of stubs/server once, as its own process, on the port that
 * the app's HTTP_BASE_URL names; a server already listening there is used as it is.
 */
public final class ChatServerProcess {

    private static int accounts;

    private ChatServerProcess() {
    }

    /** A nickname that no earlier test took. */
    public static synchronized String newNickname() {
        return "t" + Long.toString(System.currentTimeMillis(), 36) + (accounts++);
    }

    /** Password of the accounts made by {@link #createAccount(Manager, int, int)}. */
    public static final String PASSWORD = "secret1";

    /** Creates an account through the app's own request and returns its nickname; its password is {@link #PASSWORD}. */
    public static String createAccount(Manager manager, int sex, int age) {
        return createAccount(manager, sex, age, null);
    }

    /** The same, for a user who lives in this French department (null: none given). */
    public static String createAccount(Manager manager, int sex, int age, String department) {
        String nickname = newNickname();
        Calendar birthDate = Calendar.getInstance();
        birthDate.add(Calendar.YEAR, -age);
        birthDate.add(Calendar.DAY_OF_YEAR, -1);
        int code = manager.createProfile(nickname, PASSWORD, nickname + "@example.com", sex, birthDate.getTime(),
                "FRA", department, false, 180, 70, Constants.SERVICE_TYPE_ALL, false).getErrorCode();
        if (code != 0) {
            throw new IllegalStateException("account not created: " + code);
        }
        return nickname;
    }

    /**
     * Another user (or the same user on another phone): a new account of that sex and age, signed in and
     * connected to the live on a Manager of its own. Its login writes the phone's identifiers as every
     * login does, so call it before storing the app's account.
     */
    public static Manager signedIn(int sex, int age) {
        Manager manager = new Manager(ChatApplication.getContext().getString(R.string.HTTP_CONFIGURATION_ID));
        String nickname = createAccount(manager, sex, age);
        if (!manager.getConfigurationApplicationSingle().blockingGet().isSuccess()
                || !manager.signInUser(new UserIdentifiers(nickname, PASSWORD), null).blockingGet().isSuccess()) {
            throw new AssertionError("sign-in of " + nickname);
        }
        return manager;
    }

    /**
     * The words of the first thing the server replacement sent out (a mail, hotline mail or report: a line of
     * GET /chat/outbox) that has each of these words, e.g. "report", "kind=user"; null if none has.
     */
    public static List<String> sent(String... words) throws IOException {
        String outbox = read(new URL(new URL(ChatApplication.getContext().getString(R.string.HTTP_BASE_URL)), "outbox"));
        for (String line : outbox.split("\n")) {
            List<String> lineWords = Arrays.asList(line.split(" "));
            if (lineWords.containsAll(Arrays.asList(words))) {
                return lineWords;
            }
        }
        return null;
    }

    /** The user of this account opens the link of its activation mail. */
    public static void activate(String nickname) throws IOException {
        for (String word : sent("mail", "nickname=" + nickname)) {
            if (word.startsWith("activation=")) {
                read(new URL(word.substring("activation=".length())));
            }
        }
    }

    private static String read(URL url) throws IOException {
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    public static synchronized void start() throws Exception {
        int port = new URL(ChatApplication.getContext().getString(R.string.HTTP_BASE_URL)).getPort();
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return;
        } catch (IOException notListening) {
            // start it below
        }
        List<String> args = new ArrayList<String>();
        args.add("-d");
        args.add("target/server");
        for (File source : new File("stubs/server/src/server").listFiles()) {
            args.add(source.getPath());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("the chat server replacement does not compile");
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/server", "server.ChatServer", Integer.toString(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (first == null || !first.startsWith("listening")) {
            throw new IllegalStateException("the chat server replacement did not start: " + first);
        }
    }
}
