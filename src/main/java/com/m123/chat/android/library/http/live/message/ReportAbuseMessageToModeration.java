/*
 * Builds the logged "dialog/messages/reportabuse" request from an optional message id and an
 * optional free-text reason. The reply is parsed by a plain SaxHandler and nothing is kept.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Reports a received message to the moderation, with the reason given by the user.
 */
public class ReportAbuseMessageToModeration extends LoggedRequest {

	private final static String HTTP_FUNCTION = "dialog/messages/reportabuse";

	private SaxHandler	saxHandler	= new SaxHandler();

	public ReportAbuseMessageToModeration( String configurationId, String guid, Long messageId, String info ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// A null id or a null reason leaves that argument out of the request.
		if (messageId != null)
			addArguments("messageId", Long.toString(messageId));
		// The reason is wrapped in a CDATA section, and each "]]>" inside it is split across two
		// sections so it cannot end the section early. For example, "a]]>b" becomes
		// "<![CDATA[a]]]]><![CDATA[>b]]>", which reads back as "a]]>b".
		if (info != null)
			addArguments("info", "<![CDATA[" + info.replace("]]>", "]]]]><![CDATA[>") + "]]>");
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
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
