/*
 * Publishes the baijiaxing table of the encrypted sanzijing.db file through the ContentProvider
 * methods. A static UriMatcher splits URIs into code 1 for the table and code 2 for one row picked
 * by the _id column, and each method acts on the table according to that code. Each call opens the
 * helper built in onCreate with the password constant; the dizigui and qianziwen providers in this
 * package pass the same file name to their own helpers.
 */
package com.ralrorel.peotry.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import app.dao.EncryptedPoemDatabase;

public class TsscBjxProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;



	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.baijiaxingprovider", "baijiaxing", 1);
		// # requires a numeric segment: baijiaxing/25 gives 2, baijiaxing/x gives no match.
		uriMatcher.addURI("com.ralrorel.peotry.provider.baijiaxingprovider", "baijiaxing/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("baijiaxing", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			// Rows are keyed here by _id, so baijiaxing/25 becomes the clause _id=25.
			String where = "_id=" + id;
			// A non-empty selection is appended in parentheses after ' and '; null or empty leaves just
			// the _id clause.
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("baijiaxing", where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		switch (uriMatcher.match(uri)) {

		case 1:
			type = "vnd.android.cursor.dir/baijiaxing";
			break;

		case 2:
			type = "vnd.android.cursor.item/baijiaxing";
			break;
		default:
			throw new IllegalArgumentException("this is Unknown Uri:" + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
		long rowid = 0;

		// Row URIs are not accepted for insert and throw IllegalArgumentException.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("this is Unknow uri: " + uri);
		}

		rowid = db.insert("baijiaxing", null, values);

		// The new id is appended to the table URI, giving baijiaxing/26 for row 26, or /-1 when
		// db.insert fails.
		Uri insertUri = ContentUris.withAppendedId(uri, rowid);

		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;

	}

	@Override
	public boolean onCreate() {

		dbHelper = new EncryptedPoemDatabase(getContext(), "sanzijing.db", 1);
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[]selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// For an unmatched URI, query falls through and returns null rather than throwing.
		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("baijiaxing", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("baijiaxing", projection, where, selectionArgs, null, null, sortOrder);
			break;

		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// update returns the number of changed rows but sends no change notice.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("baijiaxing", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("baijiaxing", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
