/*
 * Opens the local SQLite file db_ekaoren.db through one shared SQLiteOpenHelper and builds the
 * category and ordercourse tables when the file is first created. Callers get the helper only
 * through getDBHelper, and the framework calls onCreate on first open.
 */
package com.selrito.ekaoren.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理类
 *
 *<br><br>注意：修改数据库结构的时候记得修改 <b>dbVersion </b><br><br>
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    //note 数据库名
    private static final String DBNAME = "db_ekaoren.db";

    //note 单例
    private static DatabaseHelper instance;
    //note 数据库版本号
    private static int dbVersion = 1;
    //定义数据表
    private static final String TABLENAME_CATEGORY = "category";
    private static final String TABLENAME_COURSEORDER = "ordercourse";
    private static final String TABLENAME_COURSE="course";
    private static final String CREATETABLE_CATEGORY = "create table " + TABLENAME_CATEGORY + "(" +
            "id INTEGER primary key," +
            "name varchar(100))";
    /**
     * Both tables key on an INTEGER primary key id, which SQLite treats as the rowid; ordercourse
     * adds order_num.
     */
    private static final String CREATETABLE_COURSEORDER = "create table " + TABLENAME_COURSEORDER + "(" +
            "id INTEGER primary key, " +
            "name varchar(100)," +
            "order_num int)";

	/**
	 * 私有构造，通过getDBHelper()获取实例
	 */
	private DatabaseHelper(Context context) {
		// dbVersion goes to the framework, which compares it with the stored version to choose
		// between onCreate and onUpgrade.
		super(context, DBNAME, null, dbVersion);
	}


	public static DatabaseHelper getDBHelper(Context context) {
		// Created on the first call; the Context passed then is the one the helper keeps, and
		// later arguments are ignored.
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 创建数据库时建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//建表
		db.execSQL(CREATETABLE_CATEGORY);
		// onCreate runs only when the file does not exist yet, so a table added here reaches
		// existing installs only through a version change.
		db.execSQL(CREATETABLE_COURSEORDER);
	}

	/**
	 * 版本升级时调用，目前不做处理
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
