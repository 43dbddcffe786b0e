/*
 * Wraps an SQLite database that has an editions table and a pages table. Both tables are keyed by
 * a unique guid and are read back in insertion order. open must be called before anything else,
 * because every query uses the database field it sets. Edition rows hold a download state and
 * progress that the update helpers move between queued, paused, downloading and finished. Deleting
 * an edition, alone or through removeAll, also deletes its PDF at the application's full edition
 * path.
 */
package com.sollario.android.reader.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Saved editions (with their download state and progress) and saved pages. Download states: 0
 * queued, 1 paused, 2 downloading, 4 finished. Deleting an edition also deletes its file.
 */
public class PS_EditionDataSource extends SQLiteOpenHelper {

	private static final String EDITIONS = "editions";
	private static final String PAGES = "pages";

	private Context context;
	private SQLiteDatabase database;

	public PS_EditionDataSource(Context context){
		// Schema version 1 with an empty onUpgrade: changing the tables needs a new version number
		// and upgrade code, or existing installs keep the old tables.
		super(context, "ps_editions.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// guid is UNIQUE, so inserting an existing guid fails; SQLiteDatabase.insert then returns
		// -1 instead of throwing, and the existing row is kept.
		db.execSQL("CREATE TABLE " + EDITIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, pubguid TEXT, name TEXT, pagecount INTEGER, state INTEGER, progress INTEGER)");
		db.execSQL("CREATE TABLE " + PAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, eguid TEXT, pubguid TEXT, page INTEGER, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open(){
		database = getWritableDatabase();
	}

	public boolean isOpen(){
		// Requires open to have run first, since database is null until then.
		return database.isOpen();
	}

	public void createEdition(String guid, String pubGuid, int pageCount, String name){
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("pubguid", pubGuid);
		values.put("name", name);
		values.put("pagecount", pageCount);
		values.put("state", 0);
		// -1 marks progress as unknown until startDownload sets it to 0.
		values.put("progress", -1);
		database.insert(EDITIONS, null, values);
	}

	public PS_EditionModel getEdition(String guid){
		IndexedHashMap<String, PS_EditionModel> editions = queryEditions("guid = ?", new String[]{guid});
		// guid is unique, so there is at most one match; the result is null when nothing matches.
		return editions.isEmpty() ? null : editions.getByIndex(0);
	}

	public IndexedHashMap<String, PS_EditionModel> getEditions(){
		return queryEditions(null, null);
	}

	private IndexedHashMap<String, PS_EditionModel> queryEditions(String where, String[] args){
		IndexedHashMap<String, PS_EditionModel> editions = new IndexedHashMap<String, PS_EditionModel>();
		// Ordering by _id returns editions in the order they were created.
		Cursor c = database.query(EDITIONS, new String[]{"guid", "pubguid", "name", "pagecount", "state", "progress"}, where, args, null, null, "_id");
		while(c.moveToNext()){
			PS_EditionModel e = new PS_EditionModel();
			e.guid = c.getString(0);
			e.pubGuid = c.getString(1);
			e.name = c.getString(2);
			e.pageCount = c.getInt(3);
			e.download_state = c.getInt(4);
			e.downloadProgress = c.getInt(5);
			editions.put(e.guid, e);
		}
		c.close();
		return editions;
	}

	public void deleteEdition(String guid){
		database.delete(EDITIONS, "guid = ?", new String[]{guid});
		// The file is deleted even when no row matched; the context's application context must be
		// a PS_Application.
		new File(((PS_Application)context.getApplicationContext()).getFullEditionPath(guid)).delete();
	}

	private void update(String guid, Integer state, Integer progress){
		ContentValues values = new ContentValues();
		// A null argument leaves that column unchanged; for example, pauseDownload changes only
		// the state and keeps the progress.
		if(state != null)
			values.put("state", state);
		if(progress != null)
			values.put("progress", progress);
		// An unknown guid matches no rows and changes nothing, without any error.
		database.update(EDITIONS, values, "guid = ?", new String[]{guid});
	}

	public void startDownload(String guid){
		// State 2 (downloading), with progress reset to 0.
		update(guid, 2, 0);
	}

	public void setDownloadProgress(String guid, int progress){
		update(guid, null, progress);
	}

	public void notifyDownloadFinished(String guid){
		// State 4 (finished), with progress set to 100.
		update(guid, 4, 100);
	}

	public void pauseDownload(String guid){
		// State 1 (paused); progress is kept, so a paused row still shows how far it got.
		update(guid, 1, null);
	}

	public void resumeDownload(String guid){
		// Back to state 0 (queued); progress is unchanged.
		update(guid, 0, null);
	}

	public void removeAll(){
		// The guids are collected before any delete runs, and each edition's file goes with its
		// row; pages have no files, so one statement clears them.
		for(String guid : getEditions().keySet())
			deleteEdition(guid);
		database.delete(PAGES, null, null);
	}

	public void createPage(String pageGuid, String eid, String pid, int page, String name){
		ContentValues values = new ContentValues();
		values.put("guid", pageGuid);
		values.put("eguid", eid);
		values.put("pubguid", pid);
		values.put("page", page);
		values.put("name", name);
		database.insert(PAGES, null, values);
	}

	public PS_PageModel getPage(String guid){
		ArrayList<PS_PageModel> pages = queryPages("guid = ?", new String[]{guid});
		return pages.isEmpty() ? null : pages.get(0);
	}

	public ArrayList<PS_PageModel> getAllPages(){
		return queryPages(null, null);
	}

	private ArrayList<PS_PageModel> queryPages(String where, String[] args){
		ArrayList<PS_PageModel> pages = new ArrayList<PS_PageModel>();
		// Pages come back in insertion order; getPage relies on the unique guid to find at most
		// one.
		Cursor c = database.query(PAGES, new String[]{"guid", "eguid", "pubguid", "page", "name"}, where, args, null, null, "_id");
		while(c.moveToNext()){
			PS_PageModel p = new PS_PageModel();
			p.guid = c.getString(0);
			p.eguid = c.getString(1);
			p.pubGuid = c.getString(2);
			p.page = c.getInt(3);
			p.name = c.getString(4);
			pages.add(p);
		}
		c.close();
		return pages;
	}

	public void deletePage(String guid){
		database.delete(PAGES, "guid = ?", new String[]{guid});
	}
}
