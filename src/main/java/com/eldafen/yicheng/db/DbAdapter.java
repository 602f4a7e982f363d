package com.eldafen.yicheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 数据库管理类
 * */
public class DbAdapter {

	/**
	 * Both handles come from the same helper, which open() creates and close() releases, so every
	 * call must sit between the two.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private SQLiteDatabase rDb;
	private static final String DATABASE_NAME = "YeHe.db";
	private static final int DATABASE_VERSION = 1;
	private final Context mCtx;

	/**
	 * The table has no key, so the same id can be inserted any number of times.
	 */
	private static final String CITYINFO_CREATE = "create table cityinfo (id text, cityname text,citymark text);";
	public static final String CITYINFO_TABLE = "cityinfo";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CITYINFO_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any change to DATABASE_VERSION drops cityinfo and recreates it empty, so all cached
			// city rows are lost.
			db.execSQL("DROP TABLE IF EXISTS cityinfo");
			onCreate(db);
		}
	}

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the notes database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DbAdapter open() throws SQLException {
		// Each open() builds a new helper, so every open() needs a matching close().
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		rDb = mDbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * 
	 * 关闭
	 * 
	 * @return void
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * 
	 * 创建一个表
	 * 
	 * @param sql
	 *            建表语句
	 * @return void
	 */
	public void createtable(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * 
	 * 创建表格
	 * 
	 * @return void
	 */
	public void createalltable() {
		mDb.execSQL(CITYINFO_CREATE);
	}

	/**
	 * 
	 * 
	 * 更新
	 * 
	 * @param tablename
	 *            表名
	 * @param colname
	 *            列名
	 * @param colvalues
	 *            列值
	 * @param whereclause
	 *            判断的字段列名
	 * @param wherestr
	 *            判断的字段值
	 * @return void
	 */
	public void updateRows(String tablename, String[] colname,
			String[] colvalues, String whereclause, String wherestr) {
		ContentValues args = new ContentValues();
		// Values pair with names by index, so colvalues must be at least as long as colname.
		for (int i = 0; i < colname.length; i++) {
			args.put(colname[i], colvalues[i]);
		}
		// Only wherestr is bound as a parameter, while whereclause is pasted in as a column name.
		// A null wherestr becomes the text "null" through String.valueOf and matches only that
		// text.
		mDb.update(tablename, args, whereclause + "=?",
				new String[] { String.valueOf(wherestr) });
	}

	/**
	 * 
	 * 执行SQL语句创建行
	 * 
	 * @param sql
	 *            插入语句
	 * @return void
	 */
	public void createRow2(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * 
	 * 删除某行
	 * 
	 * @param tablename
	 *            表名
	 * @param whereclause
	 *            判断的列
	 * @param wherestr
	 *            判断的列值
	 * @return void
	 */
	public void deleteRows(String tablename, String whereclause,
			String wherestr) {
		mDb.delete(tablename, whereclause + "=?",
				new String[] { String.valueOf(wherestr) });
	}

	/**
	 * 
	 * 获取全部信息
	 * 
	 * @return Cursor 游标
	 */
	public Cursor getAllRows(String tablename, String[] colname) {
		// A non-empty cursor comes back on its first row. An empty one reports isAfterLast() as
		// true, which callers use to test for no rows.
		Cursor mCursor = mDb.query(tablename, colname, null, null, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * 获取指定信息
	 * 
	 * @param tablename
	 * @param colname
	 * @param whereclause
	 * @param wherestr
	 * @return Cursor 游标
	 */
	public Cursor getRows(String tablename, String[] colname,
			String whereclause, String wherestr) {
		// With distinct set to true, duplicate rows collapse, and the rows come back in no fixed
		// order.
		Cursor mCursor = mDb.query(true, tablename, colname, whereclause + "=?",
				new String[] { String.valueOf(wherestr) }, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * 获取全部信息-根据某个数据大小排序
	 * 
	 * @param wherestr
	 *            降序排列的列
	 * 
	 * @return Cursor 游标
	 */
	public Cursor getAllRowsbydesc(String tablename, String[] colname,
			String wherestr) {
		// The table and column names are spliced into the SQL text, so they must be plain
		// identifiers.
		String sql = "select * from " + tablename + " order by " + wherestr
				+ " desc";
		Cursor mCursor = rDb.rawQuery(sql, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * 获取全部信息-根据某个数据大小排序
	 * 
	 * @param wheredstr
	 *            降序排列的列
	 * @param whereastr
	 *            升序排列的列
	 * 
	 * @return Cursor 游标
	 */
	public Cursor getAllRowsbydesc(String tablename, String[] colname,
			String wheredstr, String whereastr) {
		String sql = "select * from " + tablename + " order by " + wheredstr
				+ " desc," + whereastr + " asc";
		Cursor mCursor = rDb.rawQuery(sql, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * 获取具体信息
	 * 
	 * @param tablename
	 * @param whereclause
	 * @param wherestr
	 * @return
	 */

	public Cursor getInfo(String tablename, String whereclause, String wherestr) {
		String sql = "select * from " + tablename + " where " + whereclause
				+ "=?";
		Cursor cursor = rDb.rawQuery(sql,
				new String[] { String.valueOf(wherestr) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	
	/**
	 * 
	 * @param type
	 * @return
	 */
	public Cursor getInfo(String type) {
		String sql = "select * from caseinfo where c_casetype =?";
		
		Cursor cursor = rDb.rawQuery(sql, new String[] { String.valueOf(type) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 获得表行数
	 * 
	 * @param tablename
	 *            表名
	 * @return
	 */
	public int getCount(String tablename) {
		String sql = "SELECT count(*) FROM " + tablename;
		Cursor cursor = rDb.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst cannot fail here. The long result
		// is narrowed to int.
		cursor.moveToFirst();
		return (int) cursor.getLong(0);
	}

	/**
	 * 
	 * @param tablename
	 *            表名 创建某行数据
	 * 
	 * @param colname
	 * @param colvalues
	 */
	public void createRow(String tablename, String[] colname,
			String[] colvalues) {
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < colname.length; i++) {
			initialValues.put(colname[i], colvalues[i]);
		}
		mDb.insert(tablename, null, initialValues);
	}

	/**
	 * 
	 * @param tablename
	 *            表名 删除某个表的所有信息
	 */
	public void deleteAllRows(String tablename) {
		mDb.execSQL("delete from " + tablename);
	}

	/**
	 * 
	 * @param tablename
	 *            表名 获取某个表的某几个数据 增加一个whereclause
	 * @param typename
	 *            类型列名
	 * @param type
	 *            类型数据
	 * @param taskcodename
	 *            2个where时候用
	 * @param taskcode
	 *            2个where时候用
	 * @return
	 */
	public Cursor getInfo(String tablename, String typename, String type,
			String taskcodename, String taskcode) {
		String sql = "select * from " + tablename + " where " + typename
				+ " =? and " + taskcodename + " =?";
		Cursor cursor = rDb.rawQuery(sql, new String[] {
				String.valueOf(type), String.valueOf(taskcode) });
		// Unlike the methods above, this one moves without a count check. On an empty result
		// moveToFirst returns false and isAfterLast() stays true.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 
	 * @param tablename
	 *            表名 根据账号 类型 及 taskcode 获取不同的数据
	 * @param username
	 *            不同的账号
	 * @param user
	 * @param typename
	 * @param type
	 * @param taskcodename
	 * @param taskcode
	 * @return
	 */
	public Cursor getInfo(String tablename, String username, String user,
			String typename, String type, String taskcodename, String taskcode) {
		String sql = "select * from " + tablename + " where " + username
				+ " =? and " + typename + " =? and "
				+ taskcodename + " =?";
		Cursor cursor = rDb.rawQuery(sql, new String[] {
				String.valueOf(user), String.valueOf(type),
				String.valueOf(taskcode) });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 
	 * @param tablename
	 *            表名 事件 id 根据行数 获取某信息
	 * @param colname
	 * 
	 * @param eventid
	 * @param number
	 * @return
	 */
	public Cursor getInfomation(String tablename, String colname,
			String eventid, String number) {
		// number becomes the OFFSET text, and with limit 1 it picks the row after that many
		// matches. For example, "2" returns the third row for that c_eventid.
		String sql = "select " + colname + " from " + tablename
				+ " where  c_eventid =? limit 1 offset "
				+ number;
		Cursor cursor = rDb.rawQuery(sql,
				new String[] { String.valueOf(eventid) });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

}
