/*
 * Sorts the users that SaxUsersHandler reads by where they appear. Users closed inside buddyList
 * or blackList go to those lists, and any other user becomes the logged-in user. The list field
 * points to the open container between its start and end tags, and scalar values come from
 * SaxHandler's top-level map.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the login answer: the logged-in {@code <user/>} directly inside the response,
 * {@code <buddyList><user/>...</buddyList>}, {@code <blackList><user/>...</blackList>},
 * {@code <nbNewFollowers>n</nbNewFollowers>} and
 * {@code <sessionIdentifier>id</sessionIdentifier>}.
 */
public class SaxLoginProfileHandler extends SaxUsersHandler {

	private User			user		= null;
	private ArrayList<User>	buddyList	= new ArrayList<User>();
	private ArrayList<User>	blackList	= new ArrayList<User>();
	private ArrayList<User>	list		= null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if ("buddyList".equals(qName))
			list = buddyList;
		else if ("blackList".equals(qName))
			list = blackList;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		// The field is cleared on close so that a later user outside the lists becomes the
		// logged-in user.
		if ("buddyList".equals(qName) || "blackList".equals(qName))
			list = null;
	}

	@Override
	protected void endUser(User user) {
		// With several users outside the lists, the last one is kept.
		if (list != null)
			list.add(user);
		else
			this.user = user;
	}

	public User getUser() {
		return user;
	}

	public ArrayList<User> getBuddyList() {
		return buddyList;
	}

	public ArrayList<User> getBlackList() {
		return blackList;
	}

	/**
	 * 0 when absent.
	 */
	public int getNbNewFollowers() {
		// " 3 " gives 3, and a non-numeric value also falls into the catch and gives 0.
		try {
			return Integer.parseInt(getString("nbNewFollowers").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getSessionIdentifier() {
		// null when the element is absent.
		return getString("sessionIdentifier");
	}
}
