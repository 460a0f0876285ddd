package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Finds the user id that goes with a user GUID (from a deep link), for the id-based login.
 */
public class GetProfileId extends ChatRequest {

	private final static String HTTP_FUNCTION = "profile/id";

	private SaxHandler	saxHandler	= new SaxHandler();
	private int			userId		= 0;

	/**
	 * A null nickname is not sent.
	 */
	public GetProfileId( String configurationId, String guid, String nickname ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("guid", guid);
		addArguments("nickname", nickname);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		try {
			userId = Integer.parseInt(saxHandler.getString("userId").trim());
		} catch (Exception e) {
			userId = 0;
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public int getUserId() {
		return userId;
	}
}
