// Stand-in for the chat web service the app talks to (not available here): an HTTP server on the
// loopback that answers the app's requests under /chat/ in the agreed XML wire format, keeping its
// data in memory. Start: javac -d target/server $(find stubs/server/src -name '*.java')
//   && java -cp target/server server.ChatServer [port]   (port 8123 by default, 0 = any free port)
// The data files are read from stubs/server/data, or from the directory named by -Dchat.data.
// GET /chat/outbox lists, one a line, what the service sent out: the mails to users (identifiers, and the
// activation link that a GET opens), the hotline mails and the moderation reports.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChatServer {

	/** The arguments of one request, and the session they belong to (null when not logged). */
	static class Req {
		final Map<String, List<String>> args = new LinkedHashMap<>();
		final Map<String, Element> fragments = new LinkedHashMap<>();
		Store.Session session;
		Store.Account me;
		String base, mediaBase;
		String remoteAddress;

		String get(String name) {
			List<String> values = args.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		List<String> all(String name) {
			return args.getOrDefault(name, Collections.emptyList());
		}

		int integer(String name, int def) {
			String v = get(name);
			try {
				return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		long lng(String name, long def) {
			String v = get(name);
			try {
				return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean bool(String name) {
			return "true".equalsIgnoreCase(get(name));
		}

		/** The text of a child of an XML fragment argument, e.g. fragment("contents", "id"). */
		String fragment(String name, String child) {
			Element e = fragments.get(name);
			if (e == null)
				return null;
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (child.equals(n.getNodeName()))
					return n.getTextContent().trim();
			return null;
		}
	}

	/** The answer being built: its code and the XML inside the response element. */
	static class Out {
		int code = 0;
		final StringBuilder xml = new StringBuilder();

		Out scalar(String name, Object value) {
			if (value != null)
				xml.append('<').append(name).append('>').append(esc(value.toString())).append("</").append(name).append('>');
			return this;
		}
	}

	interface Endpoint {
		void handle(Req req, Out out) throws Exception;
	}

	/** An endpoint and whether it needs a valid session (guid). */
	record Route(boolean logged, Endpoint endpoint) {
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<' -> b.append("&lt;");
				case '>' -> b.append("&gt;");
				case '&' -> b.append("&amp;");
				case '"' -> b.append("&quot;");
				default -> b.append(c);
			}
		}
		return b.toString();
	}

	private final Store store;
	private final Map<String, Route> routes;

	ChatServer(Store store) {
		this.store = store;
		this.routes = new Api(store).routes();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
		Store store = new Store(Paths.get(System.getProperty("chat.data", "stubs/server/data")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ChatServer server = new ChatServer(store);
		http.createContext("/chat/", server::exchange);
		http.createContext("/recaptcha/api/siteverify", new Recaptcha()::verify);
		http.start();
		System.out.println("listening on " + http.getAddress().getPort());
		System.out.flush();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String function = ex.getRequestURI().getPath().substring("/chat/".length());
			if (function.endsWith("/"))
				function = function.substring(0, function.length() - 1);
			if ("GET".equals(ex.getRequestMethod()) && function.equals("media")) {
				serveMedia(ex);
				return;
			}
			if ("GET".equals(ex.getRequestMethod()) && function.equals("activate")) {
				activate(ex);
				return;
			}
			if ("GET".equals(ex.getRequestMethod()) && function.equals("outbox")) {
				outbox(ex);
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Out out = new Out();
			synchronized (store) {
				answer(ex, function, body, out);
			}
			byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + out.code + "\">"
					+ out.xml + "</response>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String function, byte[] body, Out out) {
		Route route = routes.get(function);
		if (route == null) {
			out.code = 1;
			return;
		}
		Req req = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/chat/";
		req.mediaBase = req.base + "media";
		req.remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
		try {
			parse(body, req);
		} catch (Exception e) {
			out.code = 1;
			return;
		}
		if (route.logged()) {
			req.session = store.sessions.get(req.get("guid"));
			req.me = req.session == null ? null : store.live(store.accounts.get(req.session.profileId));
			if (req.me == null) {
				out.code = 1001;
				return;
			}
		}
		try {
			route.endpoint().handle(req, out);
		} catch (Exception e) {
			e.printStackTrace();
			out.xml.setLength(0);
			out.code = 1;
		}
	}

	/** Each child element of request is one argument value; one with child elements is also kept as a fragment. */
	private static void parse(byte[] body, Req req) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setCoalescing(true);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e) {
				req.args.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(e.getTextContent());
				if (e.getElementsByTagName("*").getLength() > 0)
					req.fragments.put(e.getTagName(), e);
			}
		}
	}

	/** The value of a query parameter of the request, or null. */
	static String query(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		String value = null;
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					value = URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return value;
	}

	static void reply(HttpExchange ex, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** GET /chat/activate?key=K, the link of an activation mail, activates that account. */
	private void activate(HttpExchange ex) throws IOException {
		String key = query(ex, "key");
		synchronized (store) {
			for (Store.Account a : store.accounts.values()) {
				if (key != null && key.equals(a.activationKey)) {
					a.activated = true;
					a.activationReminders = 0;
					reply(ex, "text/plain", "account " + a.nickname + " activated\n");
					return;
				}
			}
		}
		ex.sendResponseHeaders(404, -1);
	}

	/** GET /chat/outbox: each mail sent to a user, hotline mail and report, a line of name=value pairs. */
	private void outbox(HttpExchange ex) throws IOException {
		StringBuilder text = new StringBuilder();
		synchronized (store) {
			for (Map.Entry<String, List<Map<String, String>>> kind : Map.of("mail", store.userMails,
					"hotline", store.hotlineMails, "report", store.reports).entrySet()) {
				for (Map<String, String> values : kind.getValue()) {
					text.append(kind.getKey());
					values.forEach((k, v) -> text.append(' ').append(k).append('=').append(v));
					text.append('\n');
				}
			}
		}
		reply(ex, "text/plain", text.toString());
	}

	/** GET /chat/media?id=N serves the stored bytes of media N (other query values, e.g. w and h, are ignored). */
	private void serveMedia(HttpExchange ex) throws IOException {
		String id = query(ex, "id");
		Store.Media m = null;
		try {
			synchronized (store) {
				m = id == null ? null : store.media.get(Long.parseLong(id));
			}
		} catch (NumberFormatException e) {
			m = null;
		}
		if (m == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", m.type == 0 ? "image/jpeg" : "application/octet-stream");
		ex.sendResponseHeaders(200, m.bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(m.bytes);
		}
	}
}
