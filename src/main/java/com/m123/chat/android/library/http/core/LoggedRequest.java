package com.m123.chat.android.library.http.core;

import android.os.Handler;

/**
 * A request made within a session: the session guid and the configurationId are sent first, as
 * the "guid" and "configurationId" arguments.
 */
public abstract class LoggedRequest extends ChatRequest {

	protected LoggedRequest( Handler handler, String httpFunction, String guid, String configurationId ) {
		super( handler, httpFunction, configurationId );
		addArguments("guid", guid);
		addArguments("configurationId", configurationId);
	}

	protected LoggedRequest( String httpFunction, String guid, String configurationId ) {
		this( null, httpFunction, guid, configurationId );
	}
}
