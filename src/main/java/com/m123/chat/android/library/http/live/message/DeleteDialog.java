/*
 * Builds a logged "dialog/delete" request that sends a list of persistent ids as one multi-valued
 * argument. The reply goes to a plain SaxHandler, and afterParsing reads nothing back from it.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Deletes the dialogs with the users given by persistent id.
 */
public class DeleteDialog extends LoggedRequest {

	private final static String HTTP_FUNCTION = "dialog/delete";

	private SaxHandler	saxHandler	= new SaxHandler();

	public DeleteDialog( String configurationId, String guid, List<String> persistentIds ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// The list is copied into a String array of its own size. A null list throws here, and an
		// empty list gives an empty array.
		addArguments("persistentIds", persistentIds.toArray(new String[persistentIds.size()]));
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
