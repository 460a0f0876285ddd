package com.m123.chat.android.library.http.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base of every request to the chat server. The arguments are posted as an XML body to the base
 * URL (string resource HTTP_BASE_URL) followed by the request's function, and the XML answer is
 * parsed with the subclass's SAX handler.
 */
public abstract class ChatRequest {

	private final static MediaType XML_MEDIA_TYPE = MediaType.parse("text/xml; charset=utf-8");

	private Handler			handler;
	private String			httpFunction;
	private StringBuilder	arguments	= new StringBuilder();

	/**
	 * Result code of the last send: 0 when the server accepted the request, 1 when the server
	 * could not be reached or its answer could not be read, otherwise the server's own code.
	 */
	protected int errorCode;

	/**
	 * handler receives the messages of sendMessage and may be null. The configurationId is not
	 * sent here: subclasses add it as an argument themselves.
	 */
	protected ChatRequest( Handler handler, String httpFunction, String configurationId ) {
		this.handler = handler;
		this.httpFunction = httpFunction;
	}

	/**
	 * A null value sends nothing. Values starting with "<" (CDATA sections, XML fragments) are
	 * sent as they are; other values are escaped.
	 */
	protected void addArguments( String name, String value ) {
		if( value == null )
			return;
		arguments.append('<').append(name).append('>');
		if( value.startsWith("<") )
			arguments.append(value);
		else
			arguments.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		arguments.append("</").append(name).append('>');
	}

	/**
	 * The element is repeated once per value.
	 */
	protected void addArguments( String name, String[] values ) {
		if( values == null )
			return;
		for( String value : values )
			addArguments(name, value);
	}

	/**
	 * Sends the request and parses the answer on the calling thread.
	 */
	public void synchronousSend() {
		postSynchronousSend();
	}

	/**
	 * Sends the request on a background thread; the outcome reaches the caller only through the
	 * handler messages the subclass sends from afterParsing.
	 */
	public void asynchronousSend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postSynchronousSend();
			}
		}).start();
	}

	/**
	 * Posts the arguments as one XML body and parses the answer on the calling thread.
	 * afterParsing runs in every case, with errorCode 1 when the server could not be reached or
	 * its answer could not be read.
	 */
	public void postSynchronousSend() {
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + arguments + "</request>";
		try {
			String url = ChatApplication.getContext().getString(R.string.HTTP_BASE_URL) + httpFunction;
			Request request = new Request.Builder().url(url).post(RequestBody.create(XML_MEDIA_TYPE, body)).build();
			Response response = ChatApplication.getInstance().getOkHttpClientInstance().newCall(request).execute();
			try {
				if( response.isSuccessful() && response.body() != null ) {
					XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
					beforeParsing(parser);
					parser.parse(new InputSource(response.body().byteStream()));
					errorCode = getSaxHandler().getErrorCode();
				}
				else {
					errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
				}
			}
			finally {
				response.close();
			}
		}
		catch (Exception e) {
			errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
		}
		afterParsing();
	}

	/**
	 * Posts code as the message's what to the constructor's handler, if any.
	 */
	protected void sendMessage( int code ) {
		sendMessage(code, null);
	}

	/**
	 * Posts code as the message's what, with data as the message's data Bundle, to the
	 * constructor's handler, if any.
	 */
	protected void sendMessage( int code, Bundle data ) {
		if( handler == null )
			return;
		Message msg = handler.obtainMessage(code);
		if( data != null )
			msg.setData(data);
		handler.sendMessage(msg);
	}

	public boolean isCodeOk() {
		return errorCode == Constants.HTTP_RESPONSE_CODE_OK;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Called before parsing, so that the subclass can set its content handler on parser.
	 */
	protected abstract void beforeParsing( XMLReader parser );

	/**
	 * Called after every send, once errorCode is set, even when the send failed.
	 */
	protected abstract void afterParsing();

	/**
	 * The handler whose result code becomes errorCode.
	 */
	protected abstract SaxHandler getSaxHandler();
}
