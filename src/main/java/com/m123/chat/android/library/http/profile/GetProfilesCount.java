/*
 * Counts the profiles that match a CriteriaUser without fetching them. It builds the same filter
 * arguments as the profile search, minus page, direction, lastLoginDate, max and sortType.
 * afterParsing reads the integer that the int SAX handler parsed.
 */
package com.m123.chat.android.library.http.profile;

import android.text.TextUtils;

import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxIntHandler;

import org.xml.sax.XMLReader;

public class GetProfilesCount extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profiles/count";
	
	private SaxIntHandler	saxHandler 	= new SaxIntHandler();
	/**
	 * Stays null until afterParsing runs, so callers must not unbox the value of getCount before
	 * the response is parsed.
	 */
	private Integer			count		= null;

	public GetProfilesCount( String configurationId, String guid, CriteriaUser cu ) {
		super( HTTP_FUNCTION, guid, configurationId );
		
		addArguments("gender", Integer.toString(cu.getGender()));
		addArguments("ageMin", Integer.toString(cu.getAgeMin()));
		addArguments("ageMax", Integer.toString(cu.getAgeMax()));
		// As in the search, distance bounds of 0 or less are left out, and the picture and album
		// flags are sent only when true.
		if( cu.getDistanceMin() > 0 )
			addArguments("distanceMin", Integer.toString(cu.getDistanceMin()));
		if( cu.getDistanceMax() > 0 )
			addArguments("distanceMax", Integer.toString(cu.getDistanceMax()));
		if (cu.isHasProfilePicture())
			addArguments("hasProfilePicture", Boolean.toString(cu.isHasProfilePicture()));
		if (cu.isHasPublicAlbum())
			addArguments("hasPublicAlbum", Boolean.toString(cu.isHasPublicAlbum()));
		// Service and dating types of 0 or less are sent as -1; for example, a type of 0 becomes
		// "-1".
		addArguments("serviceType", Integer.toString(cu.getServiceType().intValue() > 0 ? cu.getServiceType().intValue() : -1));
		addArguments("datingType", Integer.toString(cu.getDatingType().intValue() > 0 ? cu.getDatingType().intValue() : -1));
		if (!TextUtils.isEmpty(cu.getNickname()))
			addArguments("nickname", "<![CDATA[" + cu.getNickname().replace("]]>", "]]]]><![CDATA[>") + "]]>");
		if (!TextUtils.isEmpty(cu.getKeywords()))
			addArguments("keywords", "<![CDATA[" + cu.getKeywords().replace("]]>", "]]]]><![CDATA[>") + "]]>");
		addArguments("country", cu.getCountryISO3());
		// Subdivisions that contain a comma are split into an array argument, for example "A,B"
		// becomes {"A","B"}; any other value is sent as one string.
		if (!TextUtils.isEmpty(cu.getSubdivisions())) {
			if (cu.getSubdivisions().indexOf(',') >= 0) {
				addArguments("subdivisions", cu.getSubdivisions().split(","));
			}
			else {
				addArguments("subdivisions", cu.getSubdivisions());
			}
		}
		addArguments("onlyOnline", Boolean.toString(cu.isOnlyOnline()));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		count = saxHandler.getValue();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
	
	public Integer getCount() {
		return count;
	}
}
