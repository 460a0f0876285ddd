/*
 * Sends a logged "content/declarepictureprofile" request that describes one content as an XML
 * fragment. It parses the reply's "content" elements into Content objects and keeps the first one
 * for getContent.
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEntitiesHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Makes an existing content the logged-in user's profile picture. The answer gives the profile
 * picture content.
 */
public class DeclareContentToPictureProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "content/declarepictureprofile";

	private SaxEntitiesHandler<Content>	saxHandler	= new SaxEntitiesHandler<Content>("content", Content.class);
	private Content						content		= null;

	public DeclareContentToPictureProfile( String configurationId, String guid, Content content ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// content must not be null. Its base, id and type are concatenated in that order, the same
		// fragment layout the profile abuse report uses for a picture.
		addArguments("content", "<base>" + content.getBase() + "</base><id>" + content.getId() + "</id><type>" + content.getType() + "</type>");
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Only the first parsed entity is kept. An empty list leaves content null, and any further
		// entries are ignored.
		content = saxHandler.getEntities().isEmpty() ? null : saxHandler.getEntities().get(0);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed.
	 */
	public Content getContent() {
		return content;
	}
}
