/*
 * Extends the user parser to group messages into dialogs. A dialog element opens a Dialog, and
 * each message inside it is filled from its attributes and collects its content elements. Closing
 * tags add the message to its dialog and the dialog to the result list. A user read inside a
 * dialog becomes that dialog's other user instead of going to getUsers.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads dialog elements: each {@code <dialog>} holds one {@code <user/>} (the other user) and its
 * {@code <message id=".." text=".." ...>} elements, each message holding its
 * {@code <content/>} elements.
 */
public class SaxDialogsHandler extends SaxUsersHandler {

	private ArrayList<Dialog>	dialogs			= new ArrayList<Dialog>();
	private Dialog				dialog			= null;
	private Message				message			= null;
	private ArrayList<Content>	messageContents	= null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if ("dialog".equals(qName)) {
			dialog = new Dialog();
		}
		else if (dialog != null && "message".equals(qName)) {
			message = fill(new Message(), attributes);
			messageContents = new ArrayList<Content>();
		}
		else if (message != null && "content".equals(qName)) {
			messageContents.add(fill(new Content(), attributes));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		// The message is reset here so that a content element after it but still inside the dialog
		// is not added to a closed message.
		if (message != null && "message".equals(qName)) {
			message.setContents(messageContents);
			dialog.getMessages().add(message);
			message = null;
		}
		else if (dialog != null && "dialog".equals(qName)) {
			dialogs.add(dialog);
			dialog = null;
		}
	}

	@Override
	protected void endUser(User user) {
		// Each user inside the dialog overwrites the other user, so with several users the last
		// one wins.
		if (dialog != null)
			dialog.setOtherUser(user);
		else
			super.endUser(user);
	}

	public ArrayList<Dialog> getDialogs() {
		return dialogs;
	}
}
