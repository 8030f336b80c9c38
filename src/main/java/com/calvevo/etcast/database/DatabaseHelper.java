/*
 * Opens the local etcast.db SQLite database at schema version 5, creating the videoInfo upload
 * table and the channel table on first use. On upgrade it adds the vgType column to videoInfo when
 * that column is missing and ensures the channel table exists. Both steps run inside one
 * transaction whose errors are logged and not rethrown.
 */
package com.calvevo.etcast.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 */

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "etcast" + ".db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, while new
     * installs get only onCreate.
     */
    private static final int DATABASE_VERSION = 5;

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS videoInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR, fxRadio VARCHAR,"
                + "userGroup VARCHAR, lpName TEXT,lpDescribe TEXT,isRec VARCHAR,VideoPath VARCHAR,VideoCreateTime VARCHAR,VideoType INTEGER,vgType VARCHAR)");
        //创建频道表
        String sql = "create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , orderId INTEGER , selected SELECTED)";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBHelper",
                "Destroying all old data.");
        if (newVersion > oldVersion) {
            db.beginTransaction();
            try {
                // vgType is added only where the table lacks it; adding it twice would throw and
                // roll back the whole transaction, including the channel table.
                Cursor columns = db.rawQuery("SELECT * FROM videoInfo LIMIT 0", null);
                boolean hasVgType = columns.getColumnIndex("vgType") >= 0;
                columns.close();
                if (!hasVgType) {
                    db.execSQL("ALTER TABLE videoInfo ADD COLUMN vgType VARCHAR");
                }
                //创建频道表
                String sql = "create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , orderId INTEGER , selected SELECTED)";
                db.execSQL(sql);
                // This line is reached only if every statement succeeded. Otherwise the catch logs
                // the error and endTransaction rolls back every change made here. Because the
                // exception is swallowed, opening the database still succeeds.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Log.e("DBHelper", e.getMessage(),
                        e);
            } finally {
                db.endTransaction();
            }
            Log.e("DBHelper",
                    "Destroying all old data.");
        }
    }
}
