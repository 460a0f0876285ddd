/*
 * Asks the server, with no session and no handler, whether the calling address is blocked. The
 * answer's "blocked" string becomes the boolean that isBlocked returns.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Asks whether the address the request comes from is blocked.
 */
public class IsIPAddressBlocked extends ChatRequest {

	private final static String HTTP_FUNCTION = "ipaddress/blocked";

	private SaxHandler	saxHandler	= new SaxHandler();
	private boolean		blocked		= false;

	public IsIPAddressBlocked( String configurationId ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Boolean.parseBoolean returns true only for "true" in any letter case; a null or any
		// other text gives false, including after a failed send.
		blocked = Boolean.parseBoolean(saxHandler.getString("blocked"));
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean isBlocked() {
		return blocked;
	}
}
