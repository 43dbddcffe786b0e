/*
 * Plain holder for a publication and its editions, as returned by
 * PS_XmlParser.parseEditionsResponse.
 */
package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

public class PS_Publication {
	public String guid;
	public PS_PublicationSettings settings;
	public ArrayList<PS_Edition> editions;
	public String previewPages;
	public String on;
}
