/*
 * Plain public fields with no logic; the caller sets every value.
 */
package com.sollario.android.reader.framework.core;

/*
 * What the tab host needs to add a tab
 */
public class PS_TabInfo {
	public String TAG;
	public String label;
	public int icon;
	public Class c;
	public boolean showHeader;
}
