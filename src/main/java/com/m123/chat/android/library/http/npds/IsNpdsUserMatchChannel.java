/*
 * Asks the server whether the user identified by guid matches an npds channel, and exposes the
 * boolean answer. It passes configurationId and guid as explicit request arguments. afterParsing
 * copies the boolean SAX handler's value into match.
 */
package com.m123.chat.android.library.http.npds;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxBooleanHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

public class IsNpdsUserMatchChannel extends ChatRequest {
    
	private final static String HTTP_FUNCTION = "npds/usermatchchannel";
	
	private SaxBooleanHandler	saxHandler 	= new SaxBooleanHandler();
	/**
	 * Stays false until afterParsing runs, so isMatch reports false for a request that has not
	 * been parsed.
	 */
	private boolean	match		= false;

	public IsNpdsUserMatchChannel( String configurationId, String guid, String npdsChannelId ) {
		super(null, HTTP_FUNCTION, configurationId);
		addArguments("configurationId", configurationId);
		addArguments("guid", guid);
		addArguments("npdsChannelId", npdsChannelId);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		match = saxHandler.isValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
	
	public boolean isMatch() {
		return match;
	}
}
