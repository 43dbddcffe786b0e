package com.sollario.android.reader.framework.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host adaptation: lets the real TabHost code run instead of Robolectric's fake. */
@Implements(TabHost.class)
public class PS_ShadowTabHost extends ShadowViewGroup {
}
