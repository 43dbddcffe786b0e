/*
 * Plain row holder that PS_EditionDataSource fills with one field per column of the editions
 * table.
 */
package com.sollario.android.reader.framework.sql.models;

/**
 * A saved edition. download_state: 0 queued, 1 paused, 2 downloading, 4 finished; downloadProgress
 * 0..100, or -1 while unknown.
 */
public class PS_EditionModel {
	public String guid;
	public String pubGuid;
	public String name;
	public int pageCount;
	public int download_state;
	public int downloadProgress;
}
