/*
 * Fetches one live user by persistent id within a session. saxHandler parses the users in the
 * answer, and afterParsing keeps the first of them for getUser.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches a user of the live chat by persistent id.
 */
public class GetUserToLive extends LoggedRequest {

	private final static String HTTP_FUNCTION = "live/user";

	private SaxUsersHandler	saxHandler	= new SaxUsersHandler();
	private User			user		= null;

	public GetUserToLive( String configurationId, String guid, String persistentId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// A null persistentId is dropped by addArguments, so the request then carries only the
		// session arguments.
		addArguments("persistentId", persistentId);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Only the first parsed user is kept and any others are ignored; an empty list, as when
		// nothing matched, gives null.
		user = saxHandler.getUsers().isEmpty() ? null : saxHandler.getUsers().get(0);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed or the user is unknown.
	 */
	public User getUser() {
		return user;
	}
}
