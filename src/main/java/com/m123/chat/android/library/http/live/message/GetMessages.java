/*
 * Fetches the logged-in user's dialogs and wraps them in a ChatResult. The constructor picks one
 * of two endpoints, and beforeParsing installs the dialogs SAX handler on the parser. afterParsing
 * then turns either the handler's dialogs or the inherited error code into the result that
 * getResult returns.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxDialogsHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetMessages extends LoggedRequest {
    
	private final static String HTTP_FUNCTION = "dialog/messages/get";
	/**
	 * The constructor uses this endpoint instead of HTTP_FUNCTION when withOnline is true.
	 */
	private final static String HTTP_FUNCTION_ONLINE = "dialog/messages/get/usersonlines";
	
	private SaxDialogsHandler	saxHandler 	= new SaxDialogsHandler();
	/**
	 * Stays null until afterParsing has run, so getResult returns null before the response is
	 * parsed.
	 */
	private ChatResult<ArrayList<Dialog>>	result		= null;

	public GetMessages( String configurationId, String guid, boolean withOnline ) {
		super( null, withOnline ? HTTP_FUNCTION_ONLINE : HTTP_FUNCTION, guid, configurationId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// An errorCode of 0 means success and yields the parsed dialogs; any other code, for
		// example 5, yields an Error carrying that same code.
		if (errorCode == 0)
			result = new Success<ArrayList<Dialog>>(saxHandler.getDialogs());
		else
			result = new com.m123.chat.android.library.utils.result.Error<ArrayList<Dialog>>(errorCode);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
	
	public ChatResult<ArrayList<Dialog>> getResult() {
		return result;
	}
}
