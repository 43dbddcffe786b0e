/*
 * One title's guid, name and psintegration text from the app settings.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import java.io.Serializable;

public class PS_PublicationSettings implements Serializable {
	public String GUID;
	public String name;
	public String psintegration;
}
