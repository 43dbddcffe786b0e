/*
 * Plain row holder that PS_EditionDataSource fills from the columns of the pages table.
 */
package com.sollario.android.reader.framework.sql.models;

/**
 * A saved page: its own guid, the edition (eguid) and publication it belongs to, its number and
 * the edition name.
 */
public class PS_PageModel {
	public String guid;
	public String eguid;
	public String pubGuid;
	public int page;
	public String name;
}
