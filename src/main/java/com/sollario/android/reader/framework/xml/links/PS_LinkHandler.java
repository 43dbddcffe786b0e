/*
 * SAX handler that groups link hotspots by page number. The links element starts a new map. Each
 * link element builds a PS_Link from whichever attributes are present, and its closing tag files
 * the link under its page, creating that page's list on first use.
 */
package com.sollario.android.reader.framework.xml.links;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PS_LinkHandler extends DefaultHandler {

	private PS_Link link;
	private HashMap<Integer, ArrayList<PS_Link>> linkMap;

	public HashMap<Integer, ArrayList<PS_Link>> getLinks() {
		return linkMap;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("links")) {
			linkMap = new HashMap<Integer, ArrayList<PS_Link>>();
		} else if (localName.equals("link")) {
			link = new PS_Link();
			// Missing numeric attributes keep Java defaults, so a link with no page lands under
			// page 0; a malformed number throws NumberFormatException.
			if (attributes.getValue("page") != null)
				link.page = Integer.parseInt(attributes.getValue("page"));
			if (attributes.getValue("tran") != null)
				link.tran = Double.parseDouble(attributes.getValue("tran"));
			// Transparency given as a percentage is scaled down to 0..1
			if (link.tran > 1) {
				// For example, tran 50 becomes 0.5, while values of 1 or less are kept as given.
				link.tran = link.tran / 100;
			}
			if (attributes.getValue("color") != null)
				link.color = attributes.getValue("color");
			if (attributes.getValue("url") != null)
				link.url = attributes.getValue("url");
			if (attributes.getValue("desc") != null)
				link.desc = attributes.getValue("desc");
			if (attributes.getValue("form") != null)
				link.form = "YES".equals(attributes.getValue("form"));
			if (attributes.getValue("x") != null)
				link.x = Double.parseDouble(attributes.getValue("x"));
			if (attributes.getValue("y") != null)
				link.y = Double.parseDouble(attributes.getValue("y"));
			if (attributes.getValue("h") != null)
				link.h = Double.parseDouble(attributes.getValue("h"));
			if (attributes.getValue("w") != null)
				link.w = Double.parseDouble(attributes.getValue("w"));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("link")) {
			if (linkMap.get(link.page) == null) {
				linkMap.put(link.page, new ArrayList<PS_Link>());
			}
			linkMap.get(link.page).add(link);
		}
	}

}
