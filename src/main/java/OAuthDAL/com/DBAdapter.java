/*
 * Keeps the list of users who signed in on this device in a local SQLite table and reads it back,
 * newest first. DatabaseHelper creates the table the first time the database is opened. Callers
 * must call open() before getUserList(), and close() when done.
 */
package OAuthDAL.com;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The users who signed in on this device: column 1 the user name, column 4 the login time.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "oauth.db";
	private static final String TABLE_USER = "userlist";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 1 is the only version, so onCreate runs once per install and
			// onUpgrade is never reached.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_USER + " (_id integer primary key autoincrement, "
					+ "username text not null, password text, oeid text, logintime text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		// Until open() runs, db is null and getUserList() cannot be used.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * The projection order fixes the column indexes: 0 _id, 1 username, 2 password, 3 oeid, 4
	 * logintime.
	 */
	public Cursor getUserList() {
		return db.query(TABLE_USER, new String[] { "_id", "username", "password", "oeid", "logintime" },
				null, null, null, null, "logintime desc");
	}
}
