/*
 * Holds the shared support behind the tests. startServer copies the data tree, starts the server
 * on it and sets the JVM HTTP proxy to it, so the app's requests reach it. boot() runs the splash
 * and then the tab host built from the splash's own intent. waitFor and drain advance the main
 * looper so that queued and background work can complete. The static server and data fields are
 * shared, so startServer must run before boot, login or any data-file edit.
 */
package com.sollario.android.reader.framework.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Shared test support: the stand-in server behind the JVM proxy, and the app's boot as the launcher runs it. */
public final class Boot {
	/**
	 * Set by startServer and stopped by each test's teardown; it stays null until startServer has
	 * run.
	 */
	public static StubServer server;
	/**
	 * Root of the current test's private data copy, where tests edit files before booting.
	 */
	public static File data;

	/** Starts the stand-in server on a fresh copy of stubs/server/data (in {@link #data}) and points the proxy at it. */
	public static StubServer startServer() throws IOException {
		Path src = new File("stubs/server/data").toPath(), dst = Files.createTempDirectory("stubdata");
		try (Stream<Path> paths = Files.walk(src)) {
			// Files.walk lists a directory before its contents, so each directory exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path t = dst.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t);
			}
		}
		data = dst.toFile();
		server = StubServer.start(data);
		// Routing all HTTP through the proxy lets the app keep its usual hostnames while every
		// request reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Idles the main looper, moving its clock 50 ms a step, until cond holds; fails after 30 s. */
	public static void waitFor(BooleanSupplier cond) {
		// The 30-second limit is real time, while each step advances the looper clock by 50 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// A short real sleep gives background threads time to make progress between looper
			// steps.
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits until every AsyncTask started so far has finished and delivered its result. */
	public static void drain() {
		// execute() runs tasks one at a time on AsyncTask's serial executor, so this empty task
		// completes after the earlier ones. Its result is then posted behind theirs on the main
		// looper.
		final boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) { return null; }
			protected void onPostExecute(Void v) { done[0] = true; }
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Starts the launcher activity as Android does. */
	public static ActivityController<PS_Splashscreen> startSplash() {
		// setup() takes the activity through create, start and resume, with visibility.
		return Robolectric.buildActivity(PS_Splashscreen.class).setup();
	}

	/** Waits for the splash to start the tab host, starts it with that intent, and drains its requests. */
	public static ActivityController<PS_TabHostActivity> toTabHost(Activity splash) {
		final Intent[] intent = {null};
		waitFor(() -> {
			// The splash may start other activities first; polling continues until the tab host's
			// intent appears.
			Intent i = shadowOf(splash).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(PS_TabHostActivity.class.getName())) intent[0] = i;
			return intent[0] != null;
		});
		// The host is built from the splash's intent so that any extras it set reach the host.
		ActivityController<PS_TabHostActivity> host = Robolectric.buildActivity(PS_TabHostActivity.class, intent[0]).setup();
		// Draining here lets start-up requests finish before a test touches the host.
		drain();
		return host;
	}

	/** startSplash() then toTabHost(): a full start against the running server. */
	public static ActivityController<PS_TabHostActivity> boot() {
		return toTabHost(startSplash().get());
	}

	/** Logs in through the app's own login manager as the stand-in's subscriber, so reading is granted. */
	public static void login(PS_Application app) {
		// Only success sets the flag. A failed login leaves it false, so waitFor fails after 30 s.
		final boolean[] in = {false};
		app.getSubscriptionManager().getLoginManager().login("reader@example.com", "secret", new PS_LoginManager.LoginListener() {
			public void success() { in[0] = true; }
			public void failure() {}
		});
		waitFor(() -> in[0]);
	}
}
