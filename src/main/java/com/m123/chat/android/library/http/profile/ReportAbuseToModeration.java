/*
 * Builds the logged "profile/reportabuse" request from the reporter's persistent id, the reported
 * user's ids and an optional picture. The picture is sent as a small XML fragment. The reply is
 * parsed by a plain SaxHandler and nothing is kept.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Reports a user, and optionally their profile picture, to the moderation.
 */
public class ReportAbuseToModeration extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/reportabuse";

	private SaxHandler	saxHandler	= new SaxHandler();

	/**
	 * picture may be null, and is then not sent.
	 */
	public ReportAbuseToModeration( String configurationId, String guid, String reporterPersistentId,
			User reported, Content picture ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("reporterPersistentId", reporterPersistentId);
		// reported must not be null, because its ids are read here at once.
		addArguments("reportedPersistentId", reported.getPersistentId());
		// The volatile id is a nullable Long and is sent only when set.
		if (reported.getVolatileId() != null)
			addArguments("reportedVolatileId", Long.toString(reported.getVolatileId()));
		if (picture != null)
			addArguments("picture", "<base>" + picture.getBase() + "</base><id>" + picture.getId() + "</id><type>" + picture.getType() + "</type>");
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
