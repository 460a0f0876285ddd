package com.m123.chat.android.library;

import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

    /** Creates an account through the app's own request and returns its nickname; its password is "secret1". */
    public static String createAccount(Manager manager, int sex, int age) {
        String nickname = newNickname();
        Calendar birthDate = Calendar.getInstance();
        birthDate.add(Calendar.YEAR, -age);
        birthDate.add(Calendar.DAY_OF_YEAR, -1);
        int code = manager.createProfile(nickname, "secret1", nickname + "@example.com", sex, birthDate.getTime(),
                "FRA", null, false, 180, 70, Constants.SERVICE_TYPE_ALL, false).getErrorCode();
        if (code != 0) {
            throw new IllegalStateException("account not created: " + code);
        }
        return nickname;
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
