/*
 * Plain data record for one edition, holding its string attributes, nested supplement editions and
 * a page list.
 */
package com.sollario.android.reader.framework.xml.editions;

import java.util.ArrayList;

public class PS_Edition {
	public String pages;
	public String lastmodified;
	public String editionguid;
	public String pubguid;
	public String name;
	public String date;
	public String url;
	public ArrayList<PS_Edition> supplements;
	public ArrayList<PS_Page> pagesList;
	
	/**
	 * Joins the scalar fields with commas; supplements and pagesList are left out.
	 */
	public String toString(){
		return pages + ", " + lastmodified + ", " + editionguid + ", " + pubguid + ", " + name + ", " + date + ", " + url;
	}

}
