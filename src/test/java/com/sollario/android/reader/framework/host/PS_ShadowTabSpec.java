package com.sollario.android.reader.framework.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host adaptation: lets the real TabHost.TabSpec code run instead of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class PS_ShadowTabSpec {
}
