/*
 * Searches profiles page by page using the filters in a CriteriaUser and returns the matching
 * users. The constructor turns the criteria into request arguments and sends optional filters only
 * when they are set. The users SAX handler collects the list, which afterParsing stores for
 * getUsers.
 */
package com.m123.chat.android.library.http.profile;

import android.text.TextUtils;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxUsersHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class GetProfiles extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profiles";
	
	private SaxUsersHandler	saxHandler 	= new SaxUsersHandler();
	private ArrayList<User>	users		= new ArrayList<User>();

	public GetProfiles( String configurationId, String guid, int page, String direction,
			String lastLoginDate, CriteriaUser cu ) {
		super( HTTP_FUNCTION, guid, configurationId );
		
		// Page, direction and lastLoginDate are optional: a page of 0 or less, or an empty string,
		// leaves that argument out.
		if (page > 0)
			addArguments("page", Integer.toString(page));
		if (!TextUtils.isEmpty(direction))
			addArguments("direction", direction);
		if (!TextUtils.isEmpty(lastLoginDate))
			addArguments("lastLoginDate", lastLoginDate);
		addArguments("max", Integer.toString(cu.getMax()));
		addArguments("gender", Integer.toString(cu.getGender()));
		addArguments("ageMin", Integer.toString(cu.getAgeMin()));
		addArguments("ageMax", Integer.toString(cu.getAgeMax()));
		// A distance bound of 0 or less means no bound, and the argument is omitted.
		if( cu.getDistanceMin() > 0 )
			addArguments("distanceMin", Integer.toString(cu.getDistanceMin()));
		if( cu.getDistanceMax() > 0 )
			addArguments("distanceMax", Integer.toString(cu.getDistanceMax()));
		// The picture and album flags are sent only when true, so the value sent is always "true".
		if (cu.isHasProfilePicture())
			addArguments("hasProfilePicture", Boolean.toString(cu.isHasProfilePicture()));
		if (cu.isHasPublicAlbum())
			addArguments("hasPublicAlbum", Boolean.toString(cu.isHasPublicAlbum()));
		// Service and dating types of 0 or less are normalised to -1: a service type of 0 sends
		// "-1", while a service type of 3 sends "3".
		addArguments("serviceType", Integer.toString(cu.getServiceType().intValue() > 0 ? cu.getServiceType().intValue() : -1));
		addArguments("datingType", Integer.toString(cu.getDatingType().intValue() > 0 ? cu.getDatingType().intValue() : -1));
		// Nickname and keywords get the same CDATA wrapping as message text, with any "]]>" split
		// so the value cannot end the section early.
		if (!TextUtils.isEmpty(cu.getNickname()))
			addArguments("nickname", "<![CDATA[" + cu.getNickname().replace("]]>", "]]]]><![CDATA[>") + "]]>");
		if (!TextUtils.isEmpty(cu.getKeywords()))
			addArguments("keywords", "<![CDATA[" + cu.getKeywords().replace("]]>", "]]]]><![CDATA[>") + "]]>");
		addArguments("country", cu.getCountryISO3());
		// A comma-separated value such as "A,B" is split and sent as the array {"A","B"}; a value
		// without a comma is sent as a single string.
		if (!TextUtils.isEmpty(cu.getSubdivisions())) {
			if (cu.getSubdivisions().indexOf(',') >= 0) {
				addArguments("subdivisions", cu.getSubdivisions().split(","));
			}
			else {
				addArguments("subdivisions", cu.getSubdivisions());
			}
		}
		// Unlike the other boolean filters, onlyOnline is sent with either value.
		addArguments("onlyOnline", Boolean.toString(cu.isOnlyOnline()));
		addArguments("sortType", Integer.toString(Constants.USERSLIST_SORTTYPE));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		users = saxHandler.getUsers();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
	
	public ArrayList<User> getUsers() {
		return users;
	}
}
