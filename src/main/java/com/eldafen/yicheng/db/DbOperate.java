/*
 * Wraps DbAdapter so that each public method opens the database, runs one query or write, and
 * closes it again before returning, so no connection is held between calls. The existence checks
 * by id, the city list reader, the city insert and the row delete all work on the cityinfo table
 * through the names in colname. The generic insert and update pass their table and column names
 * straight through.
 */
package com.eldafen.yicheng.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.eldafen.yicheng.bean.CityUpdateListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 数据库查询封装
 * 
 */
public class DbOperate {

	private DbAdapter db = null;
	/**
	 * Order matches the cityinfo table's columns. insertCityRow relies on it by pairing values
	 * with these names by index, and getData reads the columns back by these names.
	 */
	public static final String[] colname = { "id", "cityname", "citymark" };// 城市表的列名

	public DbOperate(Context context) {
		db = new DbAdapter(context);
	}

	/**
	 * 
	 * 判断该记录是否存在
	 * 
	 * @param whereclause
	 * @param wherestr
	 * @return Boolean
	 */
	public Boolean getBoolenExist(String table, String whereclause,
			String wherestr) {
		db.open();
		Cursor cr = db.getInfo(table, whereclause, wherestr);
		// getInfo only moves to the first row when there is one; on an empty cursor isAfterLast()
		// is true, so no match yields false.
		Boolean exist = cr.isAfterLast() ? false : true;
		cr.close();
		db.close();
		return exist;
	}

	public Boolean getBoolenExist(String table, String typename, String type,
			String taskcodename, String taskcode) {
		db.open();
		Cursor cr = db.getInfo(table, typename, type, taskcodename, taskcode);
		Boolean exist = cr.isAfterLast() ? false : true;
		cr.close();
		db.close();
		return exist;
	}

	public Boolean getBoolenCityInfoExist(String id) {
		db.open();
		Cursor cr = db.getInfo(DbAdapter.CITYINFO_TABLE, "id", id);
		Boolean exist = cr.isAfterLast() ? false : true;
		cr.close();
		db.close();
		return exist;
	}

	/**
	 * 
	 * 获得城市
	 * 
	 * @return List<CityUpdateListBean>
	 */
	public List<CityUpdateListBean> getData() {
		List<CityUpdateListBean> list = new ArrayList<CityUpdateListBean>();
		list.clear();
		if (db != null) {
			db.open();
			Cursor cr = db.getAllRows(DbAdapter.CITYINFO_TABLE, colname);
			// For an empty table the cursor was never moved and isAfterLast() is already true, so
			// the loop is skipped and an empty list is returned.
			while (cr.isAfterLast() == false) {
				CityUpdateListBean city = new CityUpdateListBean();
				int index = cr.getColumnIndex(colname[0]);
				// A column missing from the result gives -1 and leaves that bean field unset
				// instead of throwing.
				if (index != -1) {
					city.setId(cr.getString(index));

				}

				index = cr.getColumnIndex(colname[1]);
				if (index != -1) {
					city.setCityName(cr.getString(index));
				}

				index = cr.getColumnIndex(colname[2]);
				if (index != -1) {
					city.setCityMark(cr.getString(index));
				}
				list.add(city);
				cr.moveToNext();
			}
			cr.close();
			db.close();

		}
		return list;
	}

	/**
	 * 
	 * 公用插入行
	 * 
	 * @param tablename
	 *            表名
	 * @param colname
	 *            根据数据循环 列名
	 * @param colvalues
	 * 
	 *            顺序一样, 列值
	 * @return void
	 */
	public void insertRow(String tablename, String[] colname,
			String[] colvalues) {
		db.open();
		db.createRow(tablename, colname, colvalues);
		db.close();
	}

	/**
	 * 
	 * 
	 * @param city
	 * @return void
	 */
	public void insertCityRow(CityUpdateListBean city) {
		String[] colvalues = new String[] { city.getId(),
				city.getCityName(),
				city.getCityMark() };
		db.open();
		db.createRow(DbAdapter.CITYINFO_TABLE, colname, colvalues);
		db.close();
	}

	/**
	 * 
	 * 更新
	 * 
	 * @param table
	 * @param setname
	 * @param setvalues
	 * @param whereclause
	 * @param wherestr
	 * @return void
	 */
	public void updataTable(String table, String[] setname, String[] setvalues,
			String whereclause, String wherestr) {

		if (db != null) {

			db.open();
			// setvalues is read by each index of setname, so it needs at least as many entries;
			// only rows whose whereclause column equals wherestr change.
			db.updateRows(table, setname, setvalues, whereclause, wherestr);
			db.close();
		}

	}

	/**
	 * 
	 * 删除某行
	 * 
	 * @param wherestr
	 * @return void
	 */
	public void deleteRow(String wherestr) {
		if (db != null) {
			db.open();
			Log.i("---------------------------",
					"------------delete------------------" + wherestr);
			db.deleteRows(DbAdapter.CITYINFO_TABLE, "id", wherestr);
			db.close();
		}
	}

}
