/*
 * Makes the dizigui table of the encrypted sanzijing.db file available through the ContentProvider
 * calls. A static UriMatcher matches each URI once per call into code 1 for the table or code 2
 * for a single _id row, and the method then runs the matching table or row operation. onCreate
 * creates the helper that each call opens with the password constant; the baijiaxing and qianziwen
 * providers in this package also name sanzijing.db.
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

public class TsscDzgProvider extends ContentProvider {

	/**
	 * Static and filled once in the static block, so all instances share the same two patterns.
	 */
	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;



	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.diziguiprovider", "dizigui", 1);
		uriMatcher.addURI("com.ralrorel.peotry.provider.diziguiprovider", "dizigui/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// Delete notifies observers of the URI as given, the row URI for code 2, after the rows
		// are removed.
		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("dizigui", selection, selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			// dizigui/9 yields id 9 and the base clause _id=9.
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			// The caller selection follows ' and ' in parentheses, so x=? gives _id=9 and (x=?).
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("dizigui", where, selectionArgs);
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
			type = "vnd.android.cursor.dir/dizigui";
			break;

		case 2:
			type = "vnd.android.cursor.item/dizigui";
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

		// Inserting through a row URI such as dizigui/9 throws; only code 1 is allowed.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("this is Unknow uri: " + uri);
		}

		rowid = db.insert("dizigui", null, values);

		Uri insertUri = ContentUris.withAppendedId(uri, rowid);

		// Observers of the table URI are told about the insert; the returned row URI is not
		// notified separately.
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

		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("dizigui", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("dizigui", projection, where, selectionArgs, null, null, sortOrder);
			break;

		}
		// Null comes back when the URI matched neither code.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("dizigui", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("dizigui", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
