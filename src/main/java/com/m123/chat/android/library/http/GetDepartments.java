/*
 * Fetches the departments of one country for a configuration, with no session and no handler. The
 * arguments are posted to "departments", and saxHandler collects each "department" element as a
 * Department. afterParsing then hands that list to getDepartments.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.Department;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEntitiesHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Lists the departments (subdivisions) of a country given by its ISO alpha-3 code.
 */
public class GetDepartments extends ChatRequest {

	private final static String HTTP_FUNCTION = "departments";

	private SaxEntitiesHandler<Department>	saxHandler	= new SaxEntitiesHandler<Department>("department", Department.class);
	/**
	 * Empty until a send completes, so callers never get null before parsing.
	 */
	private ArrayList<Department>			departments	= new ArrayList<Department>();

	public GetDepartments( String configurationId, String country ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		// The country is sent as given; if it is null, addArguments drops it and only the
		// configurationId is sent.
		addArguments("country", country);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Runs after every send, including a failed one; check isCodeOk before trusting the list.
		departments = saxHandler.getEntities();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ArrayList<Department> getDepartments() {
		return departments;
	}
}
