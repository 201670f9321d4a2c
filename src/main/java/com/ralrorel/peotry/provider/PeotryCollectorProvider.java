/*
 * Serves the poem2 table of the encrypted poem_collector.db file to callers through insert, query,
 * update, delete and getType. A static UriMatcher classifies incoming URIs as 1 for the table or 2
 * for a row addressed by a trailing number, and every method branches on that result. The helper
 * created in onCreate is the only database state, and each call opens it with the shared password
 * constant.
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

public class PeotryCollectorProvider extends ContentProvider {

	/**
	 * Built once in the static block and shared by every instance; match yields NO_MATCH for other
	 * authorities or paths.
	 */
	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;



	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.peotrycollectorprovider", "poem2", 1);
		uriMatcher.addURI("com.ralrorel.peotry.provider.peotrycollectorprovider", "poem2/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("poem2", selection, selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			// For poem2/7, parseId yields 7 and the base clause becomes id=7.
			long id = ContentUris.parseId(uri);
			String where = "id=" + id;
			// Any non-empty selection is joined in parentheses after ' and ', and selectionArgs
			// only fill that caller text, since the id is written into the clause directly.
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("poem2", where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// Code 1 maps to the dir MIME type and code 2 to the item type; anything else throws.
		switch (uriMatcher.match(uri)) {

		case 1:
			type = "vnd.android.cursor.dir/poem2";
			break;

		case 2:
			type = "vnd.android.cursor.item/poem2";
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

		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("this is Unknow uri: " + uri);
		}

		rowid = db.insert("poem2", null, values);

		Uri insertUri = ContentUris.withAppendedId(uri, rowid);

		// The change notice goes to the table URI passed in, not to the new row URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;

	}

	@Override
	public boolean onCreate() {

		dbHelper = new EncryptedPoemDatabase(getContext(), "poem_collector.db", 1);
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[]selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("poem2", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("poem2", projection, where, selectionArgs, null, null, sortOrder);

			break;

		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// update touches rows and returns their count but, unlike insert and delete, sends no
		// change notice.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("poem2", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;

			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("poem2", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
