/*
 * One search hit that PS_XmlParser fills from the eid, pnum, name and summary elements.
 */
package com.sollario.android.reader.framework.xml.searchresults;

public class PS_SearchResult {
	public String eid;
	public int pnum;
	public String name;
	public String summary;
}
