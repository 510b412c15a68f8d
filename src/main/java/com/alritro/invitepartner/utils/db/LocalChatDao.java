/*
 * Stores chat contacts in one SQLite table, one row for each pair of contact uid and owning
 * user_id. The pair is kept unique only by update, which inserts when no row matches; the table
 * has no constraint. The constructor opens a writable database that is held until destroy. values
 * and read map ChatC fields to columns; read relies on the order of COLUMNS.
 */
package com.alritro.invitepartner.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of chat contacts, one row a contact of a logged-in user, newest message first.
 */
public class LocalChatDao extends SQLiteOpenHelper {

	private static final String TABLE = "chat_contacts";
	private static final String[] COLUMNS = { "uid", "nick_name", "avatar_mid", "message", "sent",
			"unread", "user_id" };

	private SQLiteDatabase db;

	public LocalChatDao(Context context) {
		super(context, "invitepartner.db", null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, nick_name TEXT, avatar_mid TEXT,"
				+ " message TEXT, sent TEXT, unread TEXT, user_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The contacts of userId; with isPage only size rows from offset.
	 */
	public List<ChatC> selectList(String userId, int size, int offset, boolean isPage) {
		Cursor c = db.query(TABLE, COLUMNS, "user_id=?", new String[] { userId }, null, null,
				"CAST(sent AS INTEGER) DESC", isPage ? offset + "," + size : null);
		List<ChatC> list = new ArrayList<ChatC>();
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	public ChatC selectBy(String uid) {
		// Matches on uid alone, across all users, and returns the first row found.
		Cursor c = db.query(TABLE, COLUMNS, "uid=?", new String[] { uid }, null, null, null);
		ChatC chat = c.moveToFirst() ? read(c) : null;
		c.close();
		return chat;
	}

	public void insertAlbum(ChatC chat) {
		// Adds a row without checking for an existing one.
		db.insert(TABLE, null, values(chat));
	}

	/** Updates the row of chat.userId; selectBy finds another user's row too, so a missing one is added. */
	public void update(ChatC chat) {
		// update returns the number of rows changed; 0 means this user has no row for the contact
		// yet.
		if (db.update(TABLE, values(chat), "uid=? AND user_id=?", new String[] { chat.uid, chat.userId }) == 0) {
			insertAlbum(chat);
		}
	}

	/** Removes the contact uid of userId. */
	public void delete(String uid, String userId) {
		db.delete(TABLE, "uid=? AND user_id=?", new String[] { uid, userId });
	}

	public void destroy() {
		close();
	}

	private static ContentValues values(ChatC chat) {
		ContentValues v = new ContentValues();
		v.put("uid", chat.uid);
		v.put("nick_name", chat.nick_name);
		v.put("avatar_mid", chat.avatar_mid);
		v.put("message", chat.message);
		v.put("sent", chat.sent);
		v.put("unread", chat.unread);
		v.put("user_id", chat.userId);
		return v;
	}

	private static ChatC read(Cursor c) {
		ChatC chat = new ChatC();
		// The indices follow the order of COLUMNS, which the query requests.
		chat.uid = c.getString(0);
		chat.nick_name = c.getString(1);
		chat.avatar_mid = c.getString(2);
		chat.message = c.getString(3);
		chat.sent = c.getString(4);
		chat.unread = c.getString(5);
		chat.userId = c.getString(6);
		return chat;
	}
}
