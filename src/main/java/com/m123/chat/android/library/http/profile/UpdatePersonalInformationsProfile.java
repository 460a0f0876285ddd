package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Updates the service type (idSubject), the dating type (looking), the sought sex, the weight in kg (millinery) and the height in cm (size).
 */
public class UpdatePersonalInformationsProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/personalinformations";

	private SaxHandler	saxHandler	= new SaxHandler();

	public UpdatePersonalInformationsProfile( String configurationId, String guid, int idSubject, int looking, int sex, int millinery, int size ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("idSubject", Integer.toString(idSubject));
		addArguments("looking", Integer.toString(looking));
		addArguments("sex", Integer.toString(sex));
		addArguments("millinery", Integer.toString(millinery));
		addArguments("size", Integer.toString(size));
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
