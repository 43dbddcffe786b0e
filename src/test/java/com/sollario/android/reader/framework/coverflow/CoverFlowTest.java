package com.sollario.android.reader.framework.coverflow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ComponentCaller;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_SupplementsOverlay;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J3 titles and J4 archive: cover flows, headers, list view pickers, refresh, supplements. */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	PS_TabHostActivity host;

	@Before public void up() throws Exception { Boot.startServer(); host = Boot.boot().get(); }
	@After public void down() { Boot.server.stop(); }

	@Test
	public void titlesShowBothPublicationsAndPickerOpensSecondArchive() throws Exception {
		host.tabHost.setCurrentTabByTag(PS_TabHostActivity.TITLES_TAB);
		PS_TitlesTab titles = (PS_TitlesTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.TITLES_TAB);
		Gallery flow = titles.findViewById(R.id.coverflow);
		TextView header = titles.findViewById(R.id.cover_flow_header);
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("Daily Harbour", header.getText().toString());
		ImageView cover = (ImageView) flow.getAdapter().getView(1, null, flow);
		int height = ((CoverAdapter) flow.getAdapter()).coverHeight;
		Boot.waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == height);
		flow.setSelection(1);
		Boot.waitFor(() -> "Weekly Hills".equals(header.getText().toString()));

		titles.findViewById(R.id.cover_list_button).performClick();
		Intent pick = shadowOf((Activity) host).getNextStartedActivity();
		assertArrayEquals(new String[] {"Daily Harbour", "Weekly Hills"}, pick.getStringArrayExtra("strings"));
		PS_Picker picker = Robolectric.buildActivity(PS_Picker.class, pick).setup().get();
		ListView list = picker.findViewById(R.id.picker_list);
		list.performItemClick(null, 1, 1);
		result(PS_TabHostActivity.TITLES_TAB, 1986, shadowOf(picker).getResultCode(), null);
		assertEquals(PS_TabHostActivity.ARCHIVE_TAB, host.tabHost.getCurrentTabTag());
		PS_ArchiveTab archive = (PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB);
		assertEquals("ed-2-3", ((PS_Edition) ((Gallery) archive.findViewById(R.id.coverflow)).getAdapter().getItem(0)).editionguid);
	}

	@Test
	public void archiveListsNewestFirstRefreshesAndOpensSupplement() throws Exception {
		host.openArchiveTab();
		PS_ArchiveTab archive = (PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB);
		PS_Application app = (PS_Application) host.getApplication();
		assertEquals("[ed-1-3, ed-1-2, ed-1-1]", eids(archive));
		Gallery flow = archive.findViewById(R.id.coverflow);
		TextView header = archive.findViewById(R.id.cover_flow_header);
		assertEquals("Daily Harbour 3 March 2024", header.getText().toString());
		flow.setSelection(2);
		Boot.waitFor(() -> "Daily Harbour 1 March 2024".equals(header.getText().toString()));

		Boot.server.addEdition("pub-guid-1", "ed-1-9", "Daily Harbour 9 March 2024", "2024-03-09", "Page one");
		archive.findViewById(R.id.archive_refresh_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Boot.waitFor(() -> !progress.isShowing());
		assertEquals("[ed-1-9, ed-1-3, ed-1-2, ed-1-1]", eids(archive));

		flow.performItemClick(null, 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PS_SupplementsOverlay.class.getName(), open.getComponent().getClassName());
		PS_SupplementsOverlay overlay = Robolectric.buildActivity(PS_SupplementsOverlay.class, open).setup().get();
		overlay.onBackPressed();
		result(PS_TabHostActivity.ARCHIVE_TAB, 1989, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
		assertNull(app.getSelectedEdition());
		overlay = Robolectric.buildActivity(PS_SupplementsOverlay.class, open).setup().get();
		overlay.findViewById(R.id.supplements_edition_supplement).performClick();
		result(PS_TabHostActivity.ARCHIVE_TAB, 1989, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
		assertEquals("ed-1-4", app.getSelectedEdition().editionguid);
	}

	static String eids(PS_ArchiveTab archive) {
		ArrayList<String> ids = new ArrayList<String>();
		Adapter covers = ((Gallery) archive.findViewById(R.id.coverflow)).getAdapter();
		for (int i = 0; i < covers.getCount(); i++) ids.add(((PS_Edition) covers.getItem(i)).editionguid);
		return ids.toString();
	}

	/** Hands a result to a tab's child activity as Android does (the host passes it on by the child's id). */
	void result(String tab, int request, int code, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, ComponentCaller.class, String.class);
		m.setAccessible(true);
		m.invoke(host, tab, request, code, data, null, "test");
	}
}
