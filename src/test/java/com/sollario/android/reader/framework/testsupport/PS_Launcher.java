/*
 * Runs the app once from the launcher, prints what a user would see and saves a screenshot. The
 * test starts the server itself, boots the app and reports the current tab. It walks the visible
 * view tree to print the non-empty texts, then draws the decor view into a bitmap and writes it as
 * a PNG. The server is stopped in a finally block even if booting fails.
 */
package com.sollario.android.reader.framework.testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Starts the app as a user does (`mvn -q test -Dtest=PS_Launcher`): prints the current tab and the texts on screen, writes target/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PS_Launcher {
	@Test
	public void launch() throws Exception {
		StubServer server = Boot.startServer();
		try {
			PS_TabHostActivity host = Boot.boot().get();
			View root = host.getWindow().getDecorView();
			System.out.println("Current tab: " + host.tabHost.getCurrentTabTag());
			print(root);
			// The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes
			// the drawing produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/launcher.png");
			// Creates the target folder if it is missing, so the file can be opened.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A view that is not visible ends the walk for its whole subtree, so texts inside hidden
		// containers are never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		// Prints only non-empty texts, each with a two-space indent, in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
