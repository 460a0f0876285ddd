/*
 * Sends an unlogged "profile/identifiers" request keyed by a nickname. It copies the reply's
 * "pseudo" and "password" strings into the fields the two getters return.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches the login identifiers (pseudo and password) of a profile. MainActivity passes the
 * e-mail of a social account as the nickName.
 */
public class GetProfileIdentifiers extends ChatRequest {

	private final static String HTTP_FUNCTION = "profile/identifiers";

	private SaxHandler	saxHandler	= new SaxHandler();
	private String		pseudo		= null;
	private String		password	= null;

	public GetProfileIdentifiers( String configurationId, String nickName ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("nickName", nickName);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Both strings are kept exactly as returned, with no trimming or check. Both fields stay
		// null until afterParsing has run.
		pseudo = saxHandler.getString("pseudo");
		password = saxHandler.getString("password");
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public String getPseudo() {
		return pseudo;
	}

	public String getPassword() {
		return password;
	}
}
