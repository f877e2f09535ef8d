/*
 * Opens the app's SQLite database at Contants.TAOKEDBPATH plus emonitorcn.db and makes sure its
 * tables exist. The constructor opens a writable handle at once, which runs onCreate on first
 * creation to build t_year, t_month and t_day with a duplicate guard, then adds t_total and
 * t_weather when the tableExists probe fails. The handle is kept in the static dbhDatabase, which
 * each new helper replaces. onUpgrade is empty, so a version bump changes no schema.
 */
package com.valvozo.emonitorcnCN.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static SQLiteDatabase dbhDatabase = null;

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "emonitorcn.db";

	public DatabaseHelper(Context context) {

		// 必须通过super调用父类当中的构造函数
		super(
				context,
				Contants.TAOKEDBPATH + File.separator + DATABASE_NAME,
				null, DATABASE_VERSION);
		// Opening here forces onCreate before the checks below, so on a fresh file all five tables
		// exist once the constructor returns.
		dbhDatabase = getWritableDatabase();

		if (!tableExists("t_total")) {

			String CREATE_TABLE_TOTAL = "CREATE TABLE t_total (id INTEGER PRIMARY KEY AUTOINCREMENT,PsId INTEGER not null,Date TEXT not null,Value DOUBLE not null)";

			dbhDatabase.execSQL(CREATE_TABLE_TOTAL);
		}

		if (!tableExists("t_weather")) {

			String CREATE_TABLE_WEATHER = "CREATE TABLE t_weather (id INTEGER PRIMARY KEY AUTOINCREMENT,PsId INTEGER not null,Date TEXT not null,Value DOUBLE not null)";

			dbhDatabase.execSQL(CREATE_TABLE_WEATHER);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE_YEAR = "CREATE TABLE t_year (id INTEGER PRIMARY KEY AUTOINCREMENT,PsId INTEGER not null,Date TEXT not null,Value DOUBLE not null)";
		final String CREATE_TABLE_MONTH = "CREATE TABLE t_month (id INTEGER PRIMARY KEY AUTOINCREMENT,PsId INTEGER not null,Date TEXT not null,Value DOUBLE not null)";
		final String CREATE_TABLE_DAY = "CREATE TABLE t_day (id INTEGER PRIMARY KEY AUTOINCREMENT,InverterId INTEGER not null,PsId INTEGER not null,Date TEXT not null,Value DOUBLE not null,Day DATE not null)";

		// 创建tri触发器
		final String CREATE_TRI = "create trigger fk_Insert before insert on t_day for each row begin select raise(rollback,'error insert')where (select inverterid from t_day where inverterid = new.inverterid and PsId = new.PsId and Date = new.Date and Value = new.Value) is not null; end;";

		// 创建表
		db.execSQL(CREATE_TABLE_YEAR);
		db.execSQL(CREATE_TABLE_MONTH);
		db.execSQL(CREATE_TABLE_DAY);
		// The trigger runs before each insert into t_day and aborts with rollback when a row with
		// the same inverterid, PsId, Date and Value already exists; Day is not compared.
		db.execSQL(CREATE_TRI);

	}

	public boolean tableExists(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// tableName goes straight into the SQL text, so it must be a bare table name.
			String sql = "select count(*) as c from " + tableName;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				cursor.close();
				if (count > 0) {
					return true;
				}
			}
			// Any successful count, zero included, means the table exists; only an exception from
			// the query leaves result false.
			cursor.close();
			// 查询成功即表存在
			result = true;
		} catch (Exception e) {
			// 查询失败说明表不存在
		}
		return result;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
