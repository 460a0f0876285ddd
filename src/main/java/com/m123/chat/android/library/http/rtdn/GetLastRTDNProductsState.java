/*
 * Sends an unlogged "rtdn/states" request for an optional profile id and an array of product ids.
 * It collects every "rtdnState" element of the reply into LastRTDNProductState objects, which
 * getLastRTDNProductsState returns as a list.
 */
package com.m123.chat.android.library.http.rtdn;

import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEntitiesHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Fetches the last Play notification state of each given product for a profile. No session is
 * sent.
 */
public class GetLastRTDNProductsState extends ChatRequest {

	private final static String HTTP_FUNCTION = "rtdn/states";

	private SaxEntitiesHandler<LastRTDNProductState>	saxHandler	= new SaxEntitiesHandler<LastRTDNProductState>("rtdnState", LastRTDNProductState.class);
	/**
	 * Starts as an empty list, so the getter returns no null before a reply is parsed.
	 * afterParsing then replaces it with the handler's list.
	 */
	private ArrayList<LastRTDNProductState>				states		= new ArrayList<LastRTDNProductState>();

	public GetLastRTDNProductsState( String configurationId, Integer profileId, String[] productIds ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		// A null profile id leaves that argument out.
		if (profileId != null)
			addArguments("profileId", Integer.toString(profileId));
		// The array goes in as one multi-valued argument, the same way DeleteDialog sends its
		// persistent ids.
		addArguments("productIds", productIds);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		states = saxHandler.getEntities();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ArrayList<LastRTDNProductState> getLastRTDNProductsState() {
		return states;
	}
}
