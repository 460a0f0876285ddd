/*
 * Requests a users list from the womanfollowers endpoint and adds no arguments of its own. The
 * users SAX handler builds the list, which afterParsing stores for getUsers.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetWomanFollowers extends LoggedRequest {
    
	private final static String HTTP_FUNCTION = "profiles/womanfollowers";
	
	private SaxUsersHandler	saxHandler 	= new SaxUsersHandler();
	/**
	 * Stays an empty list until afterParsing replaces it with the handler's list.
	 */
	private ArrayList<User>	users		= new ArrayList<User>();

	public GetWomanFollowers( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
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
