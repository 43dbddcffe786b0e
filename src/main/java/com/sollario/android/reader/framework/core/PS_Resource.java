/*
 * Pairs one image download's source URL with the file name it is saved under.
 */
package com.sollario.android.reader.framework.core;

/*
 * A settings image to download: its URL and the file name under files/resources
 */
public class PS_Resource {
	public String url;
	public String filePath;

	public PS_Resource(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}
}
