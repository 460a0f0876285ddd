/*
 * Requests the session's new-message count and wraps it in a ChatResult. beforeParsing routes the
 * XML into a SaxIntHandler. afterParsing then turns the handler's value, or the request's error
 * code, into the object that getResult returns.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import org.xml.sax.XMLReader;

/**
 * Counts the logged-in user's new messages. The result is null until a response has been parsed.
 */
public class GetNewMessagesCounter extends LoggedRequest {

	private final static String HTTP_FUNCTION = "dialog/messages/count";

	private SaxIntHandler		saxHandler	= new SaxIntHandler();
	private ChatResult<Integer>	result		= null;

	public GetNewMessagesCounter( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// An errorCode of 0 makes the parsed integer a Success. Any other code, for example 3,
		// becomes an Error built from 3. The fully qualified name is needed because a bare Error
		// would resolve to java.lang.Error.
		if (errorCode == 0)
			result = new Success<Integer>(saxHandler.getValue());
		else
			result = new com.m123.chat.android.library.utils.result.Error<Integer>(errorCode);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ChatResult<Integer> getResult() {
		return result;
	}
}
