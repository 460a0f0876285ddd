package com.m123.chat.android.library.http.profile;

import android.graphics.Bitmap;
import android.util.Base64;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxEntitiesHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Uploads a picture or a sound; uploadContent and uploadSoundContent send the request. The file
 * goes in the "file" argument, base64-encoded, and the answer lists the stored contents.
 */
public class UploadContent extends LoggedRequest {

	private final static String HTTP_FUNCTION = "content/upload";

	private SaxEntitiesHandler<Content>	saxHandler	= new SaxEntitiesHandler<Content>("content", Content.class);
	private ArrayList<Content>			contents	= new ArrayList<Content>();

	/**
	 * The new profile picture.
	 */
	public UploadContent( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
	}

	/**
	 * A content of the given type (2 for a sound).
	 */
	public UploadContent( String configurationId, String guid, int contentType ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("contentType", Integer.toString(contentType));
	}

	/**
	 * A picture for an album of the given profile.
	 */
	public UploadContent( String configurationId, String guid, Integer profileId, int albumId, int accessRight ) {
		super( HTTP_FUNCTION, guid, configurationId );
		if (profileId != null)
			addArguments("profileId", Integer.toString(profileId));
		addArguments("albumId", Integer.toString(albumId));
		addArguments("accessRight", Integer.toString(accessRight));
	}

	/**
	 * Sends the picture as JPEG.
	 */
	public void uploadContent( Bitmap image ) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		addArguments("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		synchronousSend();
	}

	/**
	 * Sends the sound file with its description. When the file cannot be read nothing is sent,
	 * and the error code is 1.
	 */
	public void uploadSoundContent( String description, File file ) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
			return;
		}
		if (description != null)
			addArguments("description", "<![CDATA[" + description.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		addArguments("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		synchronousSend();
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		contents = saxHandler.getEntities();
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}
}
