/*
 * Fetches a profile's state over a logged session and parses the reply's "state" string into the
 * int that getState returns.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches the state of a profile.
 */
public class GetProfileState extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/state";

	private SaxHandler	saxHandler	= new SaxHandler();
	private int			state		= 0;

	public GetProfileState( String configurationId, String guid, Integer profileId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// A null profile id leaves the argument out.
		if (profileId != null)
			addArguments("profileId", Integer.toString(profileId));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		try {
			// The text is trimmed first, so " 3 " gives 3. Any failure, whether a missing value,
			// text like "abc" or a number beyond int range, is caught and gives 0.
			state = Integer.parseInt(saxHandler.getString("state").trim());
		} catch (Exception e) {
			state = 0;
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * 0 when the request failed.
	 */
	public int getState() {
		return state;
	}
}
