package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.Date;

import org.xml.sax.XMLReader;

/**
 * Updates the logged-in user's account settings or description. A sex of -1 and null values are
 * not sent, so only the given fields change.
 */
public class UpdateProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/update";

	private SaxHandler	saxHandler	= new SaxHandler();

	/**
	 * SettingsAccountFragment passes the new password through Manager.updateSettingsAccount, and
	 * keeps it as the login password; it is sent as "password", lower-cased like the login's.
	 */
	public UpdateProfile( String configurationId, String guid, int sex, Date birthDate, String country,
			String department, String password, String description ) {
		super( HTTP_FUNCTION, guid, configurationId );
		if (sex != -1)
			addArguments("sex", Integer.toString(sex));
		if (birthDate != null) {
			synchronized (Constants.HTTP_BIRTHDATE_FORMATER) {
				addArguments("birthDate", Constants.HTTP_BIRTHDATE_FORMATER.format(birthDate));
			}
		}
		addArguments("country", country);
		addArguments("department", department);
		if (password != null)
			addArguments("password", password.toLowerCase());
		if (description != null)
			addArguments("description", "<![CDATA[" + description.replace("]]>", "]]]]><![CDATA[>") + "]]>");
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
