/*
 * Sends the token and product id of a Play purchase to the rtdn/purchasetoken function as a logged
 * request, and reads the answer with a plain SaxHandler, so only the response code and the
 * top-level values come back.
 */
package com.m123.chat.android.library.http.rtdn;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Reports the token of a Play purchase of the given product.
 */
public class SetRTDNPurchaseToken extends LoggedRequest {

	private final static String HTTP_FUNCTION = "rtdn/purchasetoken";

	private SaxHandler	saxHandler	= new SaxHandler();

	public SetRTDNPurchaseToken( String configurationId, String guid, Integer profileId, String purchaseToken, String productId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// The profile id is optional: when it is null the argument is left out instead of being
		// sent empty.
		if (profileId != null)
			addArguments("profileId", Integer.toString(profileId));
		addArguments("purchaseToken", purchaseToken);
		addArguments("productId", productId);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		// Parsing events go to the same handler that getSaxHandler returns, so the response code
		// read here is available through it.
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
