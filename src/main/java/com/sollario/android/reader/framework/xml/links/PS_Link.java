/*
 * Plain holder for one link hotspot: page, transparency, colour, target, description, form flag
 * and geometry.
 */
package com.sollario.android.reader.framework.xml.links;

public class PS_Link {
	public int page;
	public double tran;
	public String color;
	public String url;
	public String desc;
	public boolean form;
	public double x;
	public double y;
	public double h;
	public double w;
}
