package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.Date;

import org.xml.sax.XMLReader;

/**
 * Creates a user and their profile. size is the height in cm and millinery the weight in kg.
 */
public class CreateProfile extends ChatRequest {

	private final static String HTTP_FUNCTION = "profile/create";

	private SaxHandler	saxHandler	= new SaxHandler();

	/**
	 * password must not be null. It is lower-cased like the login's, so that the login sends the
	 * same value. A null birthDate, country or department is not sent.
	 */
	public CreateProfile( String configurationId, String login, String password, String email, int sex, Date birthDate,
			String country, String department, boolean sendMailWSite, int size, int millinery, int idRole,
			boolean optinPartner ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("login", login);
		addArguments("password", password.toLowerCase());
		addArguments("email", email);
		addArguments("sex", Integer.toString(sex));
		if (birthDate != null) {
			synchronized (Constants.HTTP_BIRTHDATE_FORMATER) {
				addArguments("birthDate", Constants.HTTP_BIRTHDATE_FORMATER.format(birthDate));
			}
		}
		addArguments("country", country);
		addArguments("department", department);
		addArguments("sendMailWSite", Boolean.toString(sendMailWSite));
		addArguments("size", Integer.toString(size));
		addArguments("millinery", Integer.toString(millinery));
		addArguments("idRole", Integer.toString(idRole));
		addArguments("optinPartner", Boolean.toString(optinPartner));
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
