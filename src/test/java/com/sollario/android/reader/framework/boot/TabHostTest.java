/*
 * Robolectric tests of the tab host after a full boot against the test server. The first test
 * checks each tab's label and icon, the tab bar's visibility against a string resource, the banner
 * bitmap, the background colour and the tab switch animation. The second opens the reader tab
 * before any edition exists and expects the archive to stay current, with no reader activity
 * created. The third parses res/raw/language.xml and compares every public String field of
 * PS_Language with the first element of the same name.
 */
package com.sollario.android.reader.framework.boot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.languages.PS_Language;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** J2: the tab host (back to the archive after a denial: SubscriptionTest); J15: labels from res/raw/language.xml. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	@Test
	public void tabsHeaderColourTabBarAndAnimationFollowSettings() {
		PS_TabHostActivity host = Boot.boot().get();
		PS_Language language = ((PS_Application) host.getApplication()).getLanguage();
		TabWidget widget = host.getTabWidget();
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++) {
			labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
			assertNotNull(((ImageView) widget.getChildTabViewAt(i).findViewById(R.id.icon)).getDrawable());
		}
		// Titles and More are fixed texts, while the archive and reader labels come from the
		// language object.
		assertEquals(Arrays.asList("Titles", language.archive, language.reader, "More"), labels);
		// The tab widget must be visible exactly when ps_show_tab_bar parses as true; any value
		// other than true, ignoring case, reads as false.
		assertEquals(Boolean.parseBoolean(host.getString(R.string.ps_show_tab_bar)), widget.getVisibility() == View.VISIBLE);
		assertTrue(((ImageView) host.findViewById(R.id.main_banner)).getDrawable() instanceof BitmapDrawable);
		// The settings colour E8EEF4 is expected as the background, with full alpha.
		assertEquals(0xFFE8EEF4, ((ColorDrawable) host.findViewById(R.id.root_container).getBackground()).getColor());
		host.openArchiveTab();
		// An animation still set on the current view shows that the switch to the archive was
		// animated.
		assertNotNull(host.tabHost.getCurrentView().getAnimation());
	}

	@Test
	public void readerTabBeforeAnyEditionKeepsTheArchive() {
		PS_TabHostActivity host = Boot.boot().get();
		host.openReaderTab();
		// Two seconds of main-looper time let any delayed tab switch run before the current tab is
		// checked.
		shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PS_TabHostActivity.ARCHIVE_TAB, host.tabHost.getCurrentTabTag());
		assertNull(host.getLocalActivityManager().getActivity(PS_TabHostActivity.READER_TAB));
	}

	@Test
	public void everyLabelIsReadFromTheLanguageFile() throws Exception {
		PS_Application app = (PS_Application) org.robolectric.RuntimeEnvironment.getApplication();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(app.getResources().openRawResource(R.raw.language));
		for (Field field : PS_Language.class.getFields()) {
			// Only String fields are labels; all other public fields are skipped.
			if (field.getType() != String.class) continue;
			NodeList nodes = doc.getElementsByTagName(field.getName());
			assertTrue(field.getName(), nodes.getLength() > 0);
			// Only the first element with each name is compared, so a later duplicate tag in the
			// file goes unchecked.
			assertEquals(field.getName(), nodes.item(0).getTextContent(), field.get(app.getLanguage()));
		}
	}
}
