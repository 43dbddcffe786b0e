/*
 * Ordered list of search hits; it is created empty so the parser can add to it directly.
 */
package com.sollario.android.reader.framework.xml.searchresults;

import java.util.ArrayList;

public class PS_SearchResults {
	public ArrayList<PS_SearchResult> results = new ArrayList<PS_SearchResult>();
}
