/*
 * Lists the logged-in user's contacts of one type within a session. The contact type goes to
 * "contacts", and saxHandler collects the users in the answer. afterParsing then exposes those
 * users through getUsers.
 */
package com.m123.chat.android.library.http.contact;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Lists the logged-in user's contacts of the given type (0 buddy, 1 blocked).
 */
public class GetContacts extends LoggedRequest {

	private final static String HTTP_FUNCTION = "contacts";

	private SaxUsersHandler	saxHandler	= new SaxUsersHandler();
	/**
	 * Empty before any send, so getUsers never returns null beforehand.
	 */
	private ArrayList<User>	users		= new ArrayList<User>();

	public GetContacts( String configurationId, String guid, int contactType ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("contactType", Integer.toString(contactType));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Replaced after every send, including a failed one; check isCodeOk before using it.
		users = saxHandler.getUsers();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ArrayList<User> getUsers() {
		return users;
	}
}
