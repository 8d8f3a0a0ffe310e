package com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The SDK's SQLite store: the legacy account table, the lemon account table, the last-login
 * (Twice) table and the cached channel config. One instance per application; safe on worker
 * threads.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talsaren_sdk.db";
	private static final String ACCOUNT = "TABLE_NAME_ACCOUNT";
	private static final String LEMON = "TABLE_NAME_LEMON_ACCOUNT";
	private static final String TWICE = "TABLE_NAME_LEMON_ACCOUNTTWICE";
	private static final String UNIONCONFIG = "TABLE_NAME_UNIONCONFIG";
	private static final String LEMON_COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " type TEXT, name TEXT, account TEXT, pwd TEXT, userid TEXT)";
	private static final HashMap<String, String> CREATE = new HashMap<String, String>();
	static {
		CREATE.put(ACCOUNT, "CREATE TABLE IF NOT EXISTS " + ACCOUNT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, account TEXT, pwd TEXT)");
		CREATE.put(LEMON, "CREATE TABLE IF NOT EXISTS " + LEMON + LEMON_COLUMNS);
		CREATE.put(TWICE, "CREATE TABLE IF NOT EXISTS " + TWICE + LEMON_COLUMNS);
		CREATE.put(UNIONCONFIG, "CREATE TABLE IF NOT EXISTS " + UNIONCONFIG
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, segment TEXT, channel TEXT,"
				+ " number1 TEXT, number2 TEXT, number3 TEXT)");
	}

	private static TalsaRenDBHelper instance;
	private final Context appContext;

	private TalsaRenDBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		appContext = context;
	}

	public static synchronized TalsaRenDBHelper getInsatnce(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != app) {
			instance = new TalsaRenDBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE.values()) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	// Whether the table existed; a missing one of the four is created.
	public synchronized boolean tableIsExist(String tableName) {
		boolean exist = tableIsExistNotCreateTable(tableName);
		if (!exist && CREATE.containsKey(tableName)) {
			getWritableDatabase().execSQL(CREATE.get(tableName));
		}
		return exist;
	}

	public synchronized boolean tableIsExistNotCreateTable(String tableName) {
		Cursor c = getWritableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	// Inverted as the callers need: false when the config row of segment+channel exists.
	public synchronized boolean isHaveColumn(String segment, String channel) {
		Cursor c = getWritableDatabase().query(UNIONCONFIG, null, "segment=? AND channel=?",
				new String[] { segment, channel }, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	public static HashMap<String, Object> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("number1", "");
		map.put("number2", "");
		map.put("number3", "");
		synchronized (instance) {
			Cursor c = instance.getWritableDatabase().query(UNIONCONFIG, null, "segment=? AND channel=?",
					new String[] { segment, channel }, null, null, null);
			try {
				if (c.moveToLast()) {
					for (String key : new String[] { "number1", "number2", "number3" }) {
						String v = c.getString(c.getColumnIndex(key));
						map.put(key, v == null ? "" : v);
					}
				}
			} finally {
				c.close();
			}
		}
		return map;
	}

	public synchronized void insert_unionconfig(String segment, String channel, String number1,
			String number2, String number3) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("segment", nz(segment));
		values.put("channel", nz(channel));
		values.put("number1", nz(number1));
		values.put("number2", nz(number2));
		values.put("number3", nz(number3));
		db.beginTransaction();
		try {
			db.delete(UNIONCONFIG, "segment=? AND channel=?", new String[] { nz(segment), nz(channel) });
			db.insert(UNIONCONFIG, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized Cursor select_account_Cursor() {
		return getWritableDatabase().query(ACCOUNT, null, null, null, null, null, "_id");
	}

	public synchronized void insert_account_pwd(String type, String account, String pwd) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("account", account);
		values.put("pwd", pwd);
		getWritableDatabase().insert(ACCOUNT, null, values);
	}

	public synchronized Cursor select_lemonaccount() {
		return getWritableDatabase().query(LEMON, null, null, null, null, null, "_id");
	}

	public synchronized Cursor select_lemonaccountTwice() {
		return getWritableDatabase().query(TWICE, null, null, null, null, null, "_id");
	}

	public synchronized void insert_lemonaccount_pwd(String type, String name, String account, String pwd,
			String userid) {
		getWritableDatabase().insert(LEMON, null, lemonValues(type, name, account, pwd, userid));
	}

	// The Twice table holds only the last logged-in account.
	public synchronized void insert_lemonaccount_pwdTwice(String type, String name, String account, String pwd,
			String userid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TWICE, null, null);
			db.insert(TWICE, null, lemonValues(type, name, account, pwd, userid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// Inverted as the callers need: true when no row of that userid exists.
	public synchronized boolean isHaveLemonColumn(String userid) {
		Cursor c = getWritableDatabase().query(LEMON, null, "userid=?", new String[] { userid }, null, null,
				null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	public synchronized void updateLemonData(String type, String name, String account, String pwd, String userid) {
		getWritableDatabase().update(LEMON, lemonValues(type, name, account, pwd, userid), "userid=?",
				new String[] { userid });
	}

	// Overwrites the last-login row whoever it belonged to.
	public synchronized void updateLemonDataTwice(String type, String name, String account, String pwd,
			String userid) {
		getWritableDatabase().update(TWICE, lemonValues(type, name, account, pwd, userid), null, null);
	}

	private static ContentValues lemonValues(String type, String name, String account, String pwd, String userid) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("userid", userid);
		return values;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
