/*
 * Retrieves the most recently registered profiles for one gender value. The constructor sends
 * gender as its only extra argument, and beforeParsing installs the users SAX handler.
 * afterParsing then replaces the users list with the one the handler built.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetLastRegisteredProfiles extends LoggedRequest {
    
	private final static String HTTP_FUNCTION = "profiles/lastregistered";
	
	private SaxUsersHandler	saxHandler 	= new SaxUsersHandler();
	/**
	 * Starts as an empty list, so getUsers returns a non-null empty list before parsing; after
	 * parsing it holds whatever list the handler returns.
	 */
	private ArrayList<User>	users		= new ArrayList<User>();

	/**
	 * gender is the sex of the users listed: 0 men, 1 women.
	 */
	public GetLastRegisteredProfiles( String configurationId, String guid, int gender ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("gender", Integer.toString(gender) );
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
