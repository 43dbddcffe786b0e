/*
 * SAX handler that builds one PS_Publication from an editions document. The editions element
 * creates the publication and its edition list. Each edition element fills a fresh PS_Edition from
 * its attributes. Its closing tag appends that edition to the list or, when supplement detection
 * is on, to the supplements of an earlier edition with the same date. getPublication returns null
 * until an editions element has been seen.
 */
package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PS_PublicationHandler extends DefaultHandler {

	private PS_Publication publication;
	private ArrayList<PS_Edition> editions;
	private PS_Edition edition;
	private boolean detectSupplements = false;
	private String guid;
	private PS_PublicationSettings settings;

	public PS_PublicationHandler(PS_PublicationSettings settings, boolean detectSupplements){
		// Reading GUID dereferences settings, so a null settings throws here.
		this.guid = settings.GUID;
		this.settings = settings;
		this.detectSupplements = detectSupplements;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if (localName.equals("editions")) {
			publication = new PS_Publication();
			publication.guid = this.guid;
			publication.settings = settings;
			// The list is shared by reference with the publication, so later adds show up there.
			editions = new ArrayList<PS_Edition>();
			publication.editions = editions;
			publication.previewPages = atts.getValue("previewPages");
			publication.on = atts.getValue("on");
		} else if (localName.equals("edition")) {
			edition = new PS_Edition();
			edition.pages =	atts.getValue("pages");
			edition.lastmodified = atts.getValue("lastmodified");
			edition.editionguid = atts.getValue("editionguid");
			edition.pubguid = this.guid;
			edition.name = atts.getValue("name");
			edition.date = atts.getValue("date");
			edition.url = atts.getValue("url");
			edition.supplements = new ArrayList<PS_Edition>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("edition")) {
			// An edition sharing its date with an earlier one is treated as a supplement of it
			if(detectSupplements) {
				PS_Edition edtn = findEdition(edition.date);
				if(edtn != null) {
					edtn.supplements.add(edition);
				} else {
					editions.add(edition);
				}
			} else {
				editions.add(edition);
			}

		} 
	}

	public PS_Publication getPublication() {
		return publication;
	}
	
	/**
	 * Linear scan of top-level editions only; an edition with a null date throws here.
	 */
	private PS_Edition findEdition(String date){
		for(PS_Edition edtn : editions) {
			if(edtn.date.equals(date)) {
				return edtn;
			}
		}
		
		return null;
	}
}
