/*
 * Makes the SdkSandboxActivityAuthority check answer false for every context and intent under
 * Robolectric.
 */
package com.sollario.android.reader.framework.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host adaptation: Robolectric's ActivityThread has no system context, so no intent is a sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class PS_ShadowSdkSandboxActivityAuthority {
	/**
	 * The class is shadowed by name because it is outside the public SDK, and only this static
	 * method is replaced.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
