/*
 * Fetches the configuration named by configurationId, without a session guid and without a
 * handler, so the result is read only through getConfiguration and the inherited error code.
 * During a send, the base class posts the arguments to the base URL followed by "configuration",
 * calls beforeParsing to attach saxHandler, parses the answer, and then calls afterParsing to copy
 * out the parsed configuration.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxConfigurationHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches the configuration of this app install. No session is needed.
 */
public class GetConfiguration extends ChatRequest {

	private final static String HTTP_FUNCTION = "configuration";

	private SaxConfigurationHandler	saxHandler		= new SaxConfigurationHandler();
	private Configuration			configuration	= null;

	public GetConfiguration( String configurationId ) {
		// The base class does not send the configurationId it receives, so the next line adds it
		// as an argument.
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// afterParsing also runs when the server was not reached, so check isCodeOk before using
		// this value.
		configuration = saxHandler.getConfiguration();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}
}
