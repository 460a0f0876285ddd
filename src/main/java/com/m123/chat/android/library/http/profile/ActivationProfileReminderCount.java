/*
 * Requests one integer from the logged "profile/activationremindercount" function. The XML goes to
 * a SaxIntHandler, and afterParsing copies the handler's value into count for getCount.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches how many activation reminders the logged-in user's account has had.
 */
public class ActivationProfileReminderCount extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/activationremindercount";

	private SaxIntHandler	saxHandler	= new SaxIntHandler();
	/**
	 * Null until afterParsing has run.
	 */
	private Integer			count		= null;

	public ActivationProfileReminderCount( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Copied as the handler reports it, with no check of errorCode.
		count = saxHandler.getValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed.
	 */
	public Integer getCount() {
		return count;
	}
}
