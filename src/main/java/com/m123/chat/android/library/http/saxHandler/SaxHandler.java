package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.Constants;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the answer common to every request: the code attribute of the response element, and the
 * text of each element directly inside it (the scalar results, read with getString).
 * Subclasses that override the callbacks must call these ones too.
 */
public class SaxHandler extends DefaultHandler {

	private int						errorCode	= Constants.HTTP_RESPONSE_CODE_FAILURE;
	private int						depth		= 0;
	private StringBuilder			text		= new StringBuilder();
	private HashMap<String, String>	values		= new HashMap<String, String>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		text.setLength(0);
		if (depth == 1 && "response".equals(qName)) {
			try {
				errorCode = Integer.parseInt(attributes.getValue("code").trim());
			} catch (Exception e) {
				errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (depth == 2)
			values.put(qName, getText());
		depth--;
	}

	/**
	 * The response code; 1 until a response element with a code has been read.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The text of the element named name directly inside the response, or null when absent.
	 */
	public String getString(String name) {
		return values.get(name);
	}

	/**
	 * The trimmed text of the element being closed; valid in endElement for elements without
	 * children.
	 */
	protected String getText() {
		return text.toString().trim();
	}

	/**
	 * Sets each attribute on bean through its setter: attribute "name" goes to setName (or
	 * setIsName), converted to the setter's parameter type. Dates are read as
	 * yyyy-MM-dd'T'HH:mm:ss, or yyyy-MM-dd for ten-character values. Attributes without a
	 * matching setter, or whose value does not convert, are left out.
	 */
	protected static <T> T fill(T bean, Attributes attributes) {
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getQName(i);
			String value = attributes.getValue(i);
			if (name.length() == 0)
				continue;
			String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method method : methods) {
				if (method.getParameterTypes().length != 1
						|| !(method.getName().equals("set" + suffix) || method.getName().equals("setIs" + suffix)))
					continue;
				try {
					Object converted = convert(value, method.getParameterTypes()[0]);
					if (converted != null) {
						method.invoke(bean, converted);
						break;
					}
				} catch (Exception e) {
					// not convertible to this setter's type: try the next one
				}
			}
		}
		return bean;
	}

	private static Object convert(String value, Class<?> type) throws Exception {
		if (type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value.trim());
		if (type == long.class || type == Long.class)
			return Long.valueOf(value.trim());
		if (type == short.class || type == Short.class)
			return Short.valueOf(value.trim());
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(value.trim());
		if (type == float.class || type == Float.class)
			return Float.valueOf(value.trim());
		if (type == Date.class)
			return parseDate(value.trim());
		return null;
	}

	/**
	 * The shared formatters are not thread-safe, so they are used one thread at a time.
	 */
	private static Date parseDate(String value) throws Exception {
		if (value.length() == 10) {
			synchronized (Constants.HTTP_BIRTHDATE_FORMATER) {
				return Constants.HTTP_BIRTHDATE_FORMATER.parse(value);
			}
		}
		synchronized (Constants.HTTP_TIME_FORMATER) {
			return Constants.HTTP_TIME_FORMATER.parse(value);
		}
	}
}
