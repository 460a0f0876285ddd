/*
 * Sends a hotline mail within a session, posting the sender's email, a reason, the message and
 * details about the device to "hotline/mail". No result is parsed into fields, so the outcome is
 * only the inherited error code.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Sends a message to the hotline, with details of the device.
 */
public class SendMailHotline extends LoggedRequest {

	private final static String HTTP_FUNCTION = "hotline/mail";

	private SaxHandler	saxHandler	= new SaxHandler();

	/**
	 * coduser (the sender's persistent id) may be null, and is then not sent.
	 */
	public SendMailHotline( String configurationId, String guid, String coduser, String email, String hotlineMail,
			String reason, String message, String appName, String appVersion, String mobileIdentifier,
			String screenSize, String screenDensity, String sdkVersion, String mobileModel, String connectionType ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("coduser", coduser);
		addArguments("email", email);
		addArguments("hotlineMail", hotlineMail);
		addArguments("reason", reason);
		// The message is wrapped in CDATA so that addArguments, seeing the leading "<", sends it
		// without escaping. Each "]]>" inside it is split across two sections: "a]]>b" becomes
		// "<![CDATA[a]]]]><![CDATA[>b]]>", which an XML parser reads back as "a]]>b". A null
		// message sends no element.
		if (message != null)
			addArguments("message", "<![CDATA[" + message.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		addArguments("appName", appName);
		addArguments("appVersion", appVersion);
		addArguments("mobileIdentifier", mobileIdentifier);
		addArguments("screenSize", screenSize);
		addArguments("screenDensity", screenDensity);
		addArguments("sdkVersion", sdkVersion);
		addArguments("mobileModel", mobileModel);
		addArguments("connectionType", connectionType);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	/**
	 * Nothing is read from the answer; callers check isCodeOk or getErrorCode after the send.
	 */
	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
