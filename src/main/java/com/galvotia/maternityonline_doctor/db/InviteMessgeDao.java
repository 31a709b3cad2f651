/*
 * Stores InviteMessage objects in an SQLite table and reads them back. saveMessage inserts a row
 * and writes the generated id into the message; getMessagesList rebuilds every row, newest first;
 * deleteMessage drops rows by sender. All instances share one static DbOpenHelper, built on the
 * application context under a class lock, and the nested helper creates the table the first time
 * the database is opened.
 */
package com.galvotia.maternityonline_doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvotia.maternityonline_doctor.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组申请与通知消息的数据库操作
 */
public class InviteMessgeDao {
    private static final String TABLE_NAME = "invite_message";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_FROM = "username";
    private static final String COLUMN_GROUP_ID = "groupid";
    private static final String COLUMN_GROUP_NAME = "groupname";
    private static final String COLUMN_REASON = "reason";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_TIME = "time";

    private static DbOpenHelper dbHelper; // 整个应用共用一个，避免多线程同时建表
    private DbOpenHelper helper;

    public InviteMessgeDao(Context context) {
        synchronized (InviteMessgeDao.class) {
            // The helper is rebuilt only when the application context differs from the one it was
            // built on. Because application contexts are compared, passing an Activity context
            // still reuses the shared helper.
            if (dbHelper == null || dbHelper.context != context.getApplicationContext()) {
                dbHelper = new DbOpenHelper(context.getApplicationContext());
            }
            helper = dbHelper;
        }
    }

    /**
     * 保存一条消息
     */
    public void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FROM, message.getFrom());
        values.put(COLUMN_GROUP_ID, message.getGroupId());
        values.put(COLUMN_GROUP_NAME, message.getGroupName());
        values.put(COLUMN_REASON, message.getReason());
        // Status is saved as the enum's ordinal and read back with values()[n]. Reordering or
        // inserting constants in InviteMesageStatus would therefore give rows already stored a
        // different status.
        values.put(COLUMN_STATUS, message.getStatus().ordinal());
        values.put(COLUMN_TIME, message.getTime());
        // insert returns the new row id, or -1 on failure, and that value is written into the
        // message unchanged.
        long id = helper.getWritableDatabase().insert(TABLE_NAME, null, values);
        message.setId((int) id);
    }

    /**
     * 获取所有消息，最新的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> list = new ArrayList<InviteMessage>();
        // Null arguments select every column and row; ordering by time desc puts the largest
        // timestamp first.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                COLUMN_TIME + " desc");
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_FROM)));
            msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ID)));
            msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME)));
            msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_REASON)));
            msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS))]);
            msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
            list.add(msg);
        }
        cursor.close();
        return list;
    }

    /**
     * 删除某个用户的消息
     */
    public void deleteMessage(String from) {
        // Removes every row whose username equals from, not just a single message.
        helper.getWritableDatabase().delete(TABLE_NAME, COLUMN_FROM + " = ?", new String[]{from});
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "invite_message.db";
        /**
         * SQLiteOpenHelper calls onUpgrade only when this number is higher than the one stored in
         * an existing database file.
         */
        private static final int DATABASE_VERSION = 1;

        private final Context context;

        DbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. AUTOINCREMENT keeps ids of
            // deleted rows from being reused.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_FROM + " TEXT, "
                    + COLUMN_GROUP_ID + " TEXT, "
                    + COLUMN_GROUP_NAME + " TEXT, "
                    + COLUMN_REASON + " TEXT, "
                    + COLUMN_STATUS + " INTEGER, "
                    + COLUMN_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
