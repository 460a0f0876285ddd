package com.m123.chat.android.library.http.saxHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads a list of flat entities, each one element whose attributes carry the bean's properties,
 * e.g. {@code <country isoApha3Code="FRA" label="France"/>}.
 */
public class SaxEntitiesHandler<T> extends SaxHandler {

	private String			elementName;
	private Class<T>		type;
	private ArrayList<T>	entities	= new ArrayList<T>();

	/**
	 * type must have a public no-argument constructor.
	 */
	public SaxEntitiesHandler(String elementName, Class<T> type) {
		this.elementName = elementName;
		this.type = type;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (elementName.equals(qName)) {
			try {
				entities.add(fill(type.newInstance(), attributes));
			} catch (Exception e) {
				// not instantiable: nothing to add
			}
		}
	}

	public ArrayList<T> getEntities() {
		return entities;
	}
}
