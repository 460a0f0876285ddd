package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import org.xml.sax.XMLReader;

/**
 * Fetches a VIP user's profile by profile id. The three flags ask for parts of the profile:
 * Manager sets the first two when it merges albums and interests into a known user.
 */
public class GetProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile";

	private SaxUsersHandler	saxHandler	= new SaxUsersHandler();
	private User			user		= null;

	public GetProfile( String configurationId, String guid, int profileId, boolean withAlbums,
			boolean withInterests, boolean withDetails ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("profileId", Integer.toString(profileId));
		addArguments("withAlbums", Boolean.toString(withAlbums));
		addArguments("withInterests", Boolean.toString(withInterests));
		addArguments("withDetails", Boolean.toString(withDetails));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		user = saxHandler.getUsers().isEmpty() ? null : saxHandler.getUsers().get(0);
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed or the profile is unknown.
	 */
	public User getUser() {
		return user;
	}
}
