/*
 * Serializable holder for the settings that PS_XmlParser reads. Every named field is a String set
 * by reflection from the element of the same name. Renaming a field therefore stops it from being
 * filled and also changes its serialized form.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * The publisher's settings document; each field is filled from the element of the same name
 */
public class PS_AppSettings implements Serializable {
	public String ContactDeveloperEmail, CustomAdvertSplash, CustomAdvertURLOtherScreens, GAIpadCode, GAIphoneCode,
			IPadCustomAdvertSplash, IPadCustomAdvertURLOnOtherScreens, IPadSplashTime, LogoLandPhone, LogoLandPhoneRet,
			LogoLandTablet, LogoPortPhone, LogoPortPhoneRet, LogoPortTablet, aboutlocation, bgColour, brandlogo,
			faqlocation, nametitles, openingscreenurlIPad, openingscreenurlIPadLand, openingscreenurlIPhone,
			openingscreenurlIPhoneLand, placeholderimage, privacylocation, purchaseButtonText,
			refreshButtonBackgroundColour, refreshButtonTextColour, restoreButtonText, showHeader, showRefreshButton,
			showlogo, showsubinfobox, splashtime, subinfoboximage, subinfoboxtext, showhometab;
	// From the string resource ps_is_dynamic, set by PS_AppSettingsManager
	public transient boolean isDynamic;
	/**
	 * Filled from the publications element; it starts empty, so a document without one gives an
	 * empty list rather than null.
	 */
	public ArrayList<PS_PublicationSettings> publications = new ArrayList<PS_PublicationSettings>();
}
