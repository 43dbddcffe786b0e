package com.sollario.android.reader.framework.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host adaptation: lets the real ActivityGroup code run instead of Robolectric's fake. */
@Implements(ActivityGroup.class)
public class PS_ShadowActivityGroup extends ShadowActivity {
}
