/*
 * Logs a profile in and collects the session data that the server returns. One constructor
 * authenticates by login and password, the other by a numeric user id. Both constructors send
 * configurationId explicitly and add npdsChannelId only when it is non-empty. afterParsing copies
 * the user, buddy list, black list, new-follower count and session identifier from the login SAX
 * handler into fields that the getters read.
 */
package com.m123.chat.android.library.http.profile;

import android.text.TextUtils;

import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;
import com.m123.chat.android.library.http.saxHandler.SaxLoginProfileHandler;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class LoginProfile extends ChatRequest {
	
    private static final String	HTTP_FUNCTION	= "login";

    private SaxLoginProfileHandler saxHandler = new SaxLoginProfileHandler();
    
    private User				user 			= null;
    private ArrayList<User>		buddyList		= new ArrayList<User>();
    private ArrayList<User>		blackList		= new ArrayList<User>();
    private int					nbNewFollowers	= 0;
    /**
     * Stays null, like user, until afterParsing runs; until then the two lists stay empty and the
     * follower count stays at 0.
     */
    private String				sessionIdentifier = null;

    public LoginProfile(String configurationId, String login, String password, String npdsChannelId) {
        super(null, HTTP_FUNCTION, configurationId);
        
        addArguments("login", login);
        // The password is lowercased before it is sent, so "Secret" and "secret" produce the same
        // argument.
        addArguments("password", password.toLowerCase());
        addArguments("configurationId", configurationId);
        
        // An empty or null npdsChannelId is not sent.
        if (!TextUtils.isEmpty(npdsChannelId))
        	addArguments("npdsChannelId", npdsChannelId);
    }
    
    public LoginProfile( String configurationId, int npdsUserId, String npdsChannelId ) {
		super( null, HTTP_FUNCTION, configurationId );
		
		// Sends the id as a decimal string, in place of the login and password.
		addArguments( "userId", Integer.toString(npdsUserId) );
		addArguments( "configurationId", configurationId );
		if( !TextUtils.isEmpty(npdsChannelId) )
			addArguments( "npdsChannelId", npdsChannelId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}
	
	@Override
	protected void afterParsing() {
		user = saxHandler.getUser();
		buddyList = saxHandler.getBuddyList();
		blackList = saxHandler.getBlackList();
		nbNewFollowers = saxHandler.getNbNewFollowers();
		sessionIdentifier = saxHandler.getSessionIdentifier();
	}
	
	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
	
	public User getUser() {
		return user;
	}

	public String getSessionIdentifier() {
		return sessionIdentifier;
	}
	
	public ArrayList<User> getBuddyList() {
		return buddyList;
	}

	public ArrayList<User> getBlackList() {
		return blackList;
	}
	
	public int getNbNewFollowers() {
		return nbNewFollowers;
	}
}
