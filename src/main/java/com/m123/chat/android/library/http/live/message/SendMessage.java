/*
 * Sends a chat message and reports the outcome through a callback Handler. The constructor that
 * takes a sender persistent id posts to the auto endpoint and adds a senderIdentification
 * argument, while the other constructor posts to the plain endpoint. Both constructors build the
 * same recipient, text, contents and priority arguments through the private addArguments.
 * afterParsing then posts either a message-sent notification carrying the new message id or the
 * error code.
 */
package com.m123.chat.android.library.http.live.message;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxSendMessageHandler;

import org.xml.sax.XMLReader;

public class SendMessage extends LoggedRequest {

	private final static String HTTP_FUNCTION = "dialog/messages/send";
	private final static String HTTP_FUNCTION_AUTO = "dialog/messages/send/auto";

	private SaxSendMessageHandler	saxHandler 	= new SaxSendMessageHandler();
	
	/**
	 * Used only on the error path, where a non-empty pseudo is attached to the Bundle sent with
	 * the error code.
	 */
	private String messageReceiverPseudo = null;
	private String text = null;
	private Content content = null;
	private String senderPersistentId = null;
	
	public SendMessage( String configurationId, Handler handlerComeBack, String guid, long recipientVolatileId,
			String recipientPersistentId, String text, long originalMessageId, Content contents, String messageReceiverPseudo,
			short priority, String senderPersistentId ) {
		super( handlerComeBack, HTTP_FUNCTION_AUTO, guid, configurationId );
		this.text = text;
		this.content = contents;
		this.messageReceiverPseudo = messageReceiverPseudo;
		this.senderPersistentId = senderPersistentId;
		// The sender persistent id is kept as well, so that afterParsing can flag the message as
		// automatic.
		addArguments("senderIdentification", senderPersistentId);
		addArguments( recipientVolatileId, recipientPersistentId, text, originalMessageId, contents,
				priority );
	}
	
	/**
	 * Here recipientVolatileId may be null, and is then left out.
	 */
	public SendMessage( String configurationId, Handler handlerComeBack, String guid, Long recipientVolatileId,
			String recipientPersistentId, String text, long originalMessageId, Content contents, String messageReceiverPseudo,
			short priority ) {
		super( handlerComeBack, HTTP_FUNCTION, guid, configurationId );
		this.text = text;
		this.content = contents;
		this.messageReceiverPseudo = messageReceiverPseudo;
		addArguments( recipientVolatileId, recipientPersistentId, text, originalMessageId, contents,
				priority );
	}
	
	/**
	 * recipientVolatileId is boxed so that the second constructor can leave it out; the first
	 * constructor passes a primitive long, which always arrives non-null and so is always sent.
	 */
	private void addArguments( Long recipientVolatileId, String recipientPersistentId, String text, long originalMessageId,
			Content contents, short priority ) {
		if( recipientVolatileId != null  )
			addArguments( "recipientVolatileId", Long.toString(recipientVolatileId) );
		
		addArguments( "recipientPersistentId", recipientPersistentId );
		
		// Null or empty text is sent as eight spaces, so a text argument is always present. Only
		// the local parameter changes, so the text field and the messageText posted later keep the
		// caller's value.
		if (TextUtils.isEmpty(text))
			text = "        ";
		// Any "]]>" inside the text is split across two CDATA sections so it cannot close the
		// wrapper early: "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as
		// "a]]>b".
		addArguments( "text", "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>" );
		
		// An id of zero or less counts as no original message, and the argument is not sent.
		if( originalMessageId > 0 )
			addArguments( "originalMessageId", Long.toString(originalMessageId) );
		
		if( contents != null )
			addArguments( "contents", "<base>" + contents.getBase() + "</base><id>" + contents.getId() + "</id><type>" + contents.getType() + "</type>" );
		
		addArguments( "priority", Short.toString(priority) );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		if (errorCode == 0) {
			Bundle b = new Bundle();
			b.putLong("messageId", saxHandler.getMessageId());
			b.putString("messageText", text);
			b.putParcelable("USER", saxHandler.getUser());
			if (content != null)
				b.putParcelable("messageContents", content);
			// This flag is set only when the sender persistent id was non-empty, which can happen
			// only through the constructor that uses the auto endpoint.
			if (!TextUtils.isEmpty(senderPersistentId))
				b.putBoolean("messageAutomatic", true);
			sendMessage(Constants.NOTIFICATION_MESSAGE_SENT, b);
		}
		else {
			if (!TextUtils.isEmpty(messageReceiverPseudo)) {
				Bundle b = new Bundle();
				b.putString("messageReceiverPseudo", messageReceiverPseudo);
				sendMessage(errorCode, b);
			}
			else {
				sendMessage(errorCode);
			}
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
