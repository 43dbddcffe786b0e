/*
 * Replaces LocalActivityManager.startActivity under Robolectric with a wrapper around the
 * framework's own method. For the length of that call it registers an application lifecycle
 * callback. Just before each activity's onCreate, that callback sets the shadow parent to the
 * manager's mParent. It then calls the real startActivity through a reflector and unregisters the
 * callback.
 */
package com.sollario.android.reader.framework.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Host adaptation: runs the real startActivity and gives the child its parent (ShadowActivity keeps its own) before its onCreate. */
@Implements(LocalActivityManager.class)
public class PS_ShadowLocalActivityManager {
	/**
	 * The LocalActivityManager this shadow is attached to; the reflector wraps it.
	 */
	@RealObject private LocalActivityManager realManager;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		final ManagerReflector manager = reflector(ManagerReflector.class, realManager);
		Application app = RuntimeEnvironment.getApplication();
		Application.ActivityLifecycleCallbacks parentSetter = new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityPreCreated(Activity child, Bundle state) {
				((ShadowActivity) Shadow.extract(child)).setParent(manager.getParent());
			}
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			@Override public void onActivityDestroyed(Activity a) {}
		};
		// Every activity created while the call runs gets this parent, and the finally block
		// removes the callback even if the start throws, so activities created later are
		// untouched.
		app.registerActivityLifecycleCallbacks(parentSetter);
		try {
			return manager.startActivity(id, intent);
		} finally {
			app.unregisterActivityLifecycleCallbacks(parentSetter);
		}
	}

	@ForType(LocalActivityManager.class)
	interface ManagerReflector {
		/**
		 * Direct calls the framework method itself rather than this shadow, which would otherwise
		 * recurse; Accessor reads the private mParent field.
		 */
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		Activity getParent();
	}
}
