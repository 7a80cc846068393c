/*
 * Stores synced records in the record table of the database that AccountDao.DbHelper opens, one
 * row per record under the owning user's id. getLastSyncMark reads MAX(mark) for one user and
 * type. saveRecords appends a batch in one transaction, so the highest mark only rises once the
 * whole batch is stored. Both methods are synchronized on the single instance and skip a null
 * account.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SyncRecord;
import com.google.gson.Gson;

import java.util.List;

/**
 * Records synced from the server, kept whole as JSON per account with their type and mark; the next
 * sync asks for what follows the highest mark of each type.
 */
public class RecordDao {
    /**
     * Package-visible so that DbHelper can create the table and AccountDao.deleteAccount can clear
     * a user's rows.
     */
    static final String TABLE = "record";
    private static RecordDao sInstance;

    private final AccountDao.DbHelper mHelper;
    private final Gson mGson = new Gson();

    private RecordDao(Context context) {
        mHelper = AccountDao.DbHelper.get(context);
    }

    public static synchronized RecordDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecordDao(context);
        }
        return sInstance;
    }

    /**
     * The highest sync mark saved for the account and type, 0 when none.
     */
    public synchronized long getLastSyncMark(Account account, int type) {
        if (account == null) {
            return 0L;
        }
        // MAX over no rows still gives one row, holding NULL, hence the isNull check. Marks 5 and
        // 9 for the type return 9.
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT MAX(mark) FROM " + TABLE
                + " WHERE user_id = ? AND type = ?", new String[]{String.valueOf(account.getUserId()), String.valueOf(type)});
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /**
     * Appends each record as a new row under the account's user id. All the rows share one
     * transaction, so an exception on any record rolls back the whole batch, and an empty list
     * writes nothing.
     */
    public synchronized void saveRecords(Account account, List<SyncRecord> records) {
        if (account == null || records == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SyncRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("user_id", account.getUserId());
                values.put("type", record.getType());
                values.put("mark", record.getMark());
                values.put("json", mGson.toJson(record));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
