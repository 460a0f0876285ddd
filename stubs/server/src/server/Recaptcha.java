// Stand-in for Google's reCAPTCHA verify service (siteverify), which can't be reached here; served by the chat
// server replacement's process on /recaptcha/api/siteverify. A token is valid once: when the SafetyNet stand-in
// (stubs/sdk/com/google/android/gms/safetynet/SafetyNetClient.java) signed it and the secret is not empty.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class Recaptcha {

	/** The key with which the SafetyNet stand-in signs its tokens (its TOKEN_KEY). */
	private static final String TOKEN_KEY = "safetynet-stand-in";

	private final Set<String> verified = new HashSet<>();

	/** GET ?secret=S&response=TOKEN answers {"success": true} or {"success": false}. */
	void verify(HttpExchange ex) throws IOException {
		try {
			String secret = ChatServer.query(ex, "secret"), token = ChatServer.query(ex, "response");
			int dot = token == null ? -1 : token.lastIndexOf('.');
			boolean success;
			synchronized (verified) {
				success = secret != null && !secret.isEmpty() && dot > 0
						&& token.substring(dot + 1).equals(Integer.toHexString((TOKEN_KEY + token.substring(0, dot)).hashCode()))
						&& verified.add(token);
			}
			ChatServer.reply(ex, "application/json", "{\"success\": " + success + "}");
		} finally {
			ex.close();
		}
	}
}
