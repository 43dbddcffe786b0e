/*
 * Turns the server's XML strings into model objects. App settings and search results are read from
 * a DOM tree using the children and text helpers, while links and editions go through SAX
 * handlers. A parse failure is logged and gives an empty result, except in parseEditionsResponse,
 * which returns null. No state is kept between calls.
 */
package com.sollario.android.reader.framework.xml;

import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.framework.xml.editions.PS_PublicationHandler;
import com.sollario.android.reader.framework.xml.links.PS_Link;
import com.sollario.android.reader.framework.xml.links.PS_LinkHandler;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parses the server's XML answers
 */
public class PS_XmlParser {

	/**
	 * Each child element of appsettings sets the String field of the same name; publications
	 * holds one publication element per title.
	 */
	public PS_AppSettings parseAppSettingsResponse(String xml) {
		PS_AppSettings appSettings = new PS_AppSettings();
		Element root = parseDocument(xml);
		// Unreadable XML leaves root null, so the settings come back with every field null and no
		// publications.
		if(root != null) {
			for(Element element : children(root)) {
				if(element.getTagName().equals("publications")) {
					for(Element pub : children(element)) {
						PS_PublicationSettings settings = new PS_PublicationSettings();
						// text searches all descendants, so the first guid element found anywhere
						// under the publication is used.
						settings.GUID = text(pub, "guid");
						settings.name = text(pub, "name");
						settings.psintegration = text(pub, "psintegration");
						appSettings.publications.add(settings);
					}
				} else {
					try {
						// Sets the public field named by the tag; for example, <splashtime> 3
						// </splashtime> sets splashtime to "3". An unknown tag, or a tag that
						// names a non-String field such as isDynamic, throws and is skipped.
						PS_AppSettings.class.getField(element.getTagName()).set(appSettings, element.getTextContent().trim());
					} catch (Exception e) {
						// not a settings field
					}
				}
			}
		}
		return appSettings;
	}

	public HashMap<Integer, ArrayList<PS_Link>> parseLinksResponse(String xml) {
		PS_LinkHandler handler = new PS_LinkHandler();
		parseSax(xml, handler);
		// The parse result is ignored: whatever the handler collected before a failure is
		// returned, or an empty map if it has nothing.
		return handler.getLinks() != null ? handler.getLinks() : new HashMap<Integer, ArrayList<PS_Link>>();
	}

	public PS_SearchResults parseSearchResultsResponse(String xml) {
		PS_SearchResults results = new PS_SearchResults();
		Element root = parseDocument(xml);
		if(root != null) {
			// Every child element of the root becomes one result.
			for(Element element : children(root)) {
				PS_SearchResult result = new PS_SearchResult();
				result.eid = text(element, "eid");
				// A missing or non-numeric pnum throws NumberFormatException out of this method.
				result.pnum = Integer.parseInt(text(element, "pnum"));
				result.name = text(element, "name");
				result.summary = text(element, "summary");
				results.results.add(result);
			}
		}
		return results;
	}

	/**
	 * Null when the edition list can't be read.
	 */
	public PS_Publication parseEditionsResponse(String xml, PS_PublicationSettings settings, boolean detectSupplements) {
		PS_PublicationHandler handler = new PS_PublicationHandler(settings, detectSupplements);
		// A parse failure returns null even if the handler had already built part of a
		// publication.
		return parseSax(xml, handler) ? handler.getPublication() : null;
	}

	// Namespace aware, so the handlers see localName
	private boolean parseSax(String xml, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Element parseDocument(String xml) {
		try {
			// The default factory is not namespace aware, so tag names are compared with any
			// prefix included.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private ArrayList<Element> children(Element parent) {
		ArrayList<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			// Text, comment and other non-element nodes, such as whitespace between tags, are
			// skipped.
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	private String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Returns the trimmed text of the first matching descendant at any depth, or null when
		// there is none.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}
}
