/*
 * Lets callers read and edit the qianziwen table of the encrypted sanzijing.db file through
 * standard ContentProvider operations. A static UriMatcher turns each URI into code 1 for the
 * whole table or code 2 for a row keyed by _id, and insert, query, update, delete and getType
 * choose their action from that code. Every data call opens the helper created in onCreate with
 * the password constant, so onCreate must come first.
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

public class TsscQzwProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;



	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.qianziwenprovider", "qianziwen", 1);
		// The # pattern takes only digits, so qianziwen/40 gives 2 and qianziwen/forty gives no
		// match.
		uriMatcher.addURI("com.ralrorel.peotry.provider.qianziwenprovider", "qianziwen/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// Neither code matching means nothing is deleted and 0 is returned.
		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("qianziwen", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			// parseId reads the trailing number; qianziwen/40 gives the clause _id=40.
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			// With a non-empty selection such as x=?, the clause becomes _id=40 and (x=?), and
			// selectionArgs bind only the caller's placeholders.
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("qianziwen", where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// getType throws for unknown URIs, unlike query, update and delete, which return null or
		// 0.
		switch (uriMatcher.match(uri)) {

		case 1:
			type = "vnd.android.cursor.dir/qianziwen";
			break;

		case 2:
			type = "vnd.android.cursor.item/qianziwen";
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

		rowid = db.insert("qianziwen", null, values);

		// A failed insert makes db.insert return -1, so the URI handed back then ends in /-1.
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

		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("qianziwen", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("qianziwen", projection, where, selectionArgs, null, null, sortOrder);
			break;

		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// update counts the changed rows and, unlike delete and insert, sends no notification.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("qianziwen", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("qianziwen", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
