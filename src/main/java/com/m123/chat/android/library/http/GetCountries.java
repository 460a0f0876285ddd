/*
 * Fetches the list of countries for a configuration and a language, with no session and no
 * handler. The base class posts both arguments to "countries", and saxHandler is set as the
 * parser's content handler. afterParsing then takes the collected entities, which getCountries
 * returns.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.Country;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEntitiesHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Lists every country, labelled in the given language ("en" or "fr").
 */
public class GetCountries extends ChatRequest {

	private final static String HTTP_FUNCTION = "countries";

	/**
	 * Turns each "country" element of the answer into a Country.
	 */
	private SaxEntitiesHandler<Country>	saxHandler	= new SaxEntitiesHandler<Country>("country", Country.class);
	/**
	 * Starts as an empty list, so getCountries called before any send returns an empty list, not
	 * null.
	 */
	private ArrayList<Country>			countries	= new ArrayList<Country>();

	public GetCountries( String configurationId, String language ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("language", language);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Replaced by the handler's list after every send, including a failed one.
		countries = saxHandler.getEntities();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ArrayList<Country> getCountries() {
		return countries;
	}
}
