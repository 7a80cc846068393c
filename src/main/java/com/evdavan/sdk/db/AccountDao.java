/*
 * Keeps the saved accounts in an SQLite table opened by the shared DbHelper, which also creates
 * the record table that RecordDao uses. Reads parse each row's json column back into an Account.
 * saveAccount clears every current flag and inserts or replaces the row in one transaction.
 * removeAccount and clearToken only lower the flag, while deleteAccount removes the row and the
 * user's records. Every public method is synchronized on the single instance, so calls from
 * different threads run one at a time.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts. Each is kept whole as JSON (its last login time set when saved), with its
 * user id, token, platform, last login time and whether it is the current (logged-in) account in
 * columns of their own. At most one account is current.
 */
public class AccountDao {
    private static final String TABLE = "account";
    /**
     * The first getInstance call builds it, and later calls ignore their context.
     */
    private static AccountDao sInstance;

    private final DbHelper mHelper;
    private final Gson mGson = new Gson();

    private AccountDao(Context context) {
        mHelper = DbHelper.get(context);
    }

    public static synchronized AccountDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountDao(context);
        }
        return sInstance;
    }

    /**
     * The current account, or null when none is logged in.
     */
    public synchronized Account getCurrentAccount() {
        // Selects rows with is_current = 1. saveAccount leaves at most one such row, so the first
        // row is the only one, and no row gives null.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"json"}, "is_current = ?",
                new String[]{"1"}, null, null, null);
        try {
            return c.moveToFirst() ? mGson.fromJson(c.getString(0), Account.class) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every saved account, the latest login first. The list is the caller's to change.
     */
    public synchronized List<Account> getAllAccounts() {
        List<Account> accounts = new ArrayList<>();
        // Ordered by the last_login column, which saveAccount fills from the same value it puts
        // into the JSON, so the column and the parsed account agree.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"json"}, null, null, null, null,
                "last_login DESC");
        try {
            while (c.moveToNext()) {
                accounts.add(mGson.fromJson(c.getString(0), Account.class));
            }
        } finally {
            c.close();
        }
        return accounts;
    }

    /**
     * Inserts or replaces the account, makes it the current one and sets its last login to now.
     */
    public synchronized void saveAccount(Account account) {
        if (account == null) {
            return;
        }
        // The login time is set on the object newAccount returns, and that object fills both the
        // columns and the JSON.
        Account saved = Account.newAccount(account);
        saved.setLastLoginTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("user_id", saved.getUserId());
        values.put("token", saved.getToken());
        values.put("platform", saved.getPlatform());
        values.put("last_login", saved.getLastLoginTime());
        values.put("is_current", 1);
        values.put("json", mGson.toJson(saved));
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Clearing every flag and inserting share one transaction: if the insert throws,
        // endTransaction rolls the clear back too, and the previous current account stays current.
        db.beginTransaction();
        try {
            ContentValues notCurrent = new ContentValues();
            notCurrent.put("is_current", 0);
            db.update(TABLE, notCurrent, null, null);
            // user_id is the primary key, so CONFLICT_REPLACE drops an existing row of the same
            // user before inserting. Saving user 42 twice leaves one row for 42: current, with the
            // later login time.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Logs the account out of storage: it is no longer current, but stays in the saved list.
     */
    public synchronized void removeAccount(Account account) {
        if (account == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_current", 0);
        // Only is_current changes, and the token and JSON stay as they were. A user id with no row
        // changes nothing.
        mHelper.getWritableDatabase().update(TABLE, values, "user_id = ?",
                new String[]{String.valueOf(account.getUserId())});
    }

    /**
     * Drops the account from the saved list, with its synced records.
     */
    public synchronized void deleteAccount(long userId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String[] args = new String[]{String.valueOf(userId)};
        db.delete(TABLE, "user_id = ?", args);
        // Record rows are matched only by user_id, so every type and mark of that user goes.
        db.delete(RecordDao.TABLE, "user_id = ?", args);
    }

    /**
     * Forgets the account's token (the server refused it) and makes it not current; it stays in
     * the saved list and must log in again.
     */
    public synchronized void clearToken(long userId) {
        String[] args = new String[]{String.valueOf(userId)};
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Reads the JSON first so that the token is cleared inside the stored JSON as well as in
        // its column. A user with no row returns without writing.
        Cursor c = db.query(TABLE, new String[]{"json"}, "user_id = ?", args, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return;
            }
            Account account = mGson.fromJson(c.getString(0), Account.class);
            account.setToken(null);
            ContentValues values = new ContentValues();
            // putNull writes SQL NULL, which the token column accepts because it has no NOT NULL.
            values.putNull("token");
            values.put("is_current", 0);
            values.put("json", mGson.toJson(account));
            db.update(TABLE, values, "user_id = ?", args);
        } finally {
            c.close();
        }
    }

    /**
     * The SDK's one database: saved accounts and synced records.
     */
    static final class DbHelper extends SQLiteOpenHelper {
        /**
         * One helper per process, shared by AccountDao and RecordDao, so both work on the same
         * database.
         */
        private static DbHelper sHelper;

        private DbHelper(Context context) {
            super(context, "evdavan_sdk.db", null, 1);
        }

        static synchronized DbHelper get(Context context) {
            if (sHelper == null) {
                // Keeps the application context when there is one, so the helper held for the
                // process does not hold on to an activity.
                sHelper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return sHelper;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // user_id as primary key is what the replace in saveAccount relies on. The record
            // table has no key, so its rows are only ever appended.
            db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER PRIMARY KEY, token TEXT, platform INTEGER,"
                    + " last_login INTEGER NOT NULL, is_current INTEGER NOT NULL DEFAULT 0, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE " + RecordDao.TABLE + " (user_id INTEGER NOT NULL, type INTEGER NOT NULL,"
                    + " mark INTEGER NOT NULL, json TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
