package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads user elements: {@code <user persistentId=".." nickname=".." ...>}, which may hold the
 * profile picture {@code <content .../>}, the album contents
 * {@code <contentsAlbums><content .../>...</contentsAlbums>}, {@code <interest>label</interest>}
 * elements and one {@code <datingInformations sex=".." type=".."/>}.
 * Subclasses decide where a finished user goes by overriding endUser.
 */
public class SaxUsersHandler extends SaxHandler {

	private ArrayList<User>		users			= new ArrayList<User>();
	private User				user			= null;
	private ArrayList<String>	interests		= null;
	private ArrayList<Content>	contentsAlbums	= null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if ("user".equals(qName)) {
			user = fill(new User(), attributes);
			interests = new ArrayList<String>();
		}
		else if (user != null) {
			if ("contentsAlbums".equals(qName)) {
				contentsAlbums = new ArrayList<Content>();
			}
			else if ("content".equals(qName)) {
				Content content = fill(new Content(), attributes);
				if (contentsAlbums != null)
					contentsAlbums.add(content);
				else
					user.setContent(content);
			}
			else if ("datingInformations".equals(qName)) {
				user.setDatingInformations(fill(new DatingInformations(), attributes));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (user != null) {
			if ("interest".equals(qName)) {
				interests.add(getText());
			}
			else if ("contentsAlbums".equals(qName)) {
				user.setContentsAlbums(contentsAlbums);
				contentsAlbums = null;
			}
			else if ("user".equals(qName)) {
				user.setInterests(interests);
				User done = user;
				user = null;
				endUser(done);
			}
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * Called once a user element has been read; adds it to getUsers.
	 */
	protected void endUser(User user) {
		users.add(user);
	}

	public ArrayList<User> getUsers() {
		return users;
	}
}
