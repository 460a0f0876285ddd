/*
 * Builds one Configuration from the configuration element's attributes, then collects the repeated
 * blacklist host, refresh timer and refresh action elements into lists. These lists are set on the
 * bean when the configuration element closes. Every callback chains to SaxHandler, so the response
 * code and depth tracking keep working.
 */
package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.Configuration;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads {@code <configuration allowOffline=".." allowNpdsRequest=".." ...>} with its
 * {@code <dnsBlacklist>host</dnsBlacklist>}, {@code <itRefreshTimer>minutes</itRefreshTimer>}
 * and {@code <itRefreshAction>count</itRefreshAction>} elements, each repeated once per value.
 */
public class SaxConfigurationHandler extends SaxHandler {

	private Configuration		configuration		= null;
	private ArrayList<String>	dnsBlacklist		= null;
	private ArrayList<Integer>	itRefreshTimers		= null;
	private ArrayList<Integer>	itRefreshActions	= null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if ("configuration".equals(qName)) {
			// A second configuration element starts a new bean and new lists, so only the last one
			// is kept.
			configuration = fill(new Configuration(), attributes);
			dnsBlacklist = new ArrayList<String>();
			itRefreshTimers = new ArrayList<Integer>();
			itRefreshActions = new ArrayList<Integer>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements read before any configuration element are ignored, which also means the lists
		// are never null below.
		if (configuration != null) {
			try {
				// getText is trimmed, so " 15 " in itRefreshTimer is added as 15, while "abc"
				// throws in Integer.valueOf and is skipped.
				if ("dnsBlacklist".equals(qName))
					dnsBlacklist.add(getText());
				else if ("itRefreshTimer".equals(qName))
					itRefreshTimers.add(Integer.valueOf(getText()));
				else if ("itRefreshAction".equals(qName))
					itRefreshActions.add(Integer.valueOf(getText()));
			} catch (NumberFormatException e) {
				// not a number: left out
			}
			// The lists are attached only on close, so until then getConfiguration returns a bean
			// without them.
			if ("configuration".equals(qName)) {
				configuration.setDnsBlacklist(dnsBlacklist);
				configuration.setITRefreshTimers(itRefreshTimers);
				configuration.setITRefreshActions(itRefreshActions);
			}
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * null when the answer holds no configuration.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}
}
