/*
 * Holds the app's shared constants (server endpoints, a request code, storage folder and resource
 * file names) plus static helpers that build share links, parse colour codes, turn URLs into file
 * names and create nested private folders. It also declares the listener interfaces other classes
 * implement to report progress, completion and cancellation.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PS_Sollario
{
	public static final String SHARE_URL = "http://edition.publisher.example/launch.aspx";
	
	
	public static final int PICKER_REQUEST_CODE = 1986;
	
	public static final String APP_SETTINGS_URL= "http://mobile.publisher.example/get_app_xml.aspx";
	public static final String EDITION_LIST_URL= "http://mobile.publisher.example/list_editions_android.aspx?publicationguid=";
	public static final String EDITION_THUMB_URL= "http://edition.publisher.example/get_image.aspx?h=200&eid=";
	public static final String EDITION_THUMB_URL_150= "http://edition.publisher.example/get_image.aspx?h=150&eid=";
	public static final String PUBLICATION_THUMB_URL= "http://edition.publisher.example/get_image.aspx?w=200&pbid=";
	public static final String PDF_URL = "http://pdf.publisher.example/get_pdf_page.aspx";
	public static final String PAGE_LIST_URL = "http://mobile.publisher.example/list_pages.aspx?id=";
	public static final String EDITION_THUMB_INDEXURL =  "http://edition.publisher.example/get_image.aspx";
	public  static final String PUBLICATION_THUMB_INDEXURL = "http://edition.publisher.example/get_image.aspx";
	
	public static final String FEED_FILE_LOCATION = "feeds";
	public static final String RESOURCES_FILE_LOCATION = "resources";
	public static final String THUMBS_FILE_LOCATION = "thumbs"; 
	public static final String PDF_FILE_LOCATION = "pdf";
	public static final String PDF_PAGE_FILE_LOCATION = "pdfpage";
	
	public static final String HEADER_LAND_FILE_NAME = "header_land.jpg";
	public static final String HEADER_PORT_FILE_NAME = "header_port.jpg";
	public static final String SPLASH_PORT_FILE_NAME = "splash_port.png";
	public static final String SPLASH_LAND_FILE_NAME = "land_port.png";
	public static final String LOGO_FILE_NAME = "logo.jpg";
	public static final String PLACEHOLDER_FILE_NAME = "placeholder.png";
	
	public static String generateShareUrl(String editionId, int pageNumber)
	{
		// Example: edition "42", page 3 gives SHARE_URL + "?eid=42&pnum=3".
		return SHARE_URL + "?eid=" + editionId + "&pnum=" + pageNumber;
	}
	/**
	 * Converts a colour code as set in AppSettings to an opaque colour int
	 * @param colourCode HEX colour code string as provided in AppSettings
	 * @return integer colour code
	 */
	public static int getColourCode(String colourCode)
	{
		// Subtracting 16777216 (0x1000000) from a six-digit hex value sets the alpha byte to FF.
		// Example: "FF0000" parses to 16711680, minus 16777216 gives -65536, which is 0xFFFF0000,
		// opaque red.
		return Integer.parseInt(colourCode, 16)-16777216;
	}
	public static String normalizeUrl(String url)
	{
		// Strips every dot and slash so the result can serve as a single file name. Example:
		// "img/a.b" becomes "imgab".
		url = url.replace(".", "");
		url = url.replace("/", "");
		
		return url;
	}
	public static File getFolder(String path,Context context)
	{
		// The first path segment comes from context.getDir, which creates it if needed; each later
		// segment is created one level at a time. Example: "pdf/page" yields the private pdf dir
		// with a page subfolder inside it.
		List<String>dirs=new ArrayList<String>(Arrays.asList(path.split("/")));
		File mydir = context.getDir(dirs.get(0), Context.MODE_PRIVATE);
		for (int f=1;f<dirs.size();f++) {
			mydir = new File(mydir, dirs.get(f));
			if (!mydir.exists()){
				mydir.mkdir();
			}
		}
		return mydir;
	}
	public interface DownloaderListener
	{
		public void progressUpdate(int progress);
		public void finished();
		public void cancelled();
	}
	public interface GenericListener
	{
		public void finished();
		public void cancelled();
	}
}
