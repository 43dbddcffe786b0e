package com.sollario.android.reader.framework.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host adaptation: lets the real TabActivity code run instead of Robolectric's fake. */
@Implements(TabActivity.class)
public class PS_ShadowTabActivity extends PS_ShadowActivityGroup {
}
