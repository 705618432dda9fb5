/*
 * Keeps one preloaded result per result-type key in a SQLCipher-encrypted table. The result is
 * stored as Base64 text of Java-serialized bytes, beside a state column that holds a PreLoadState
 * ordinal. Each data operation opens a fresh connection through getSecureDatabase and closes it
 * before returning. That method derives the key from the app's signing certificate and builds or
 * rebuilds the table by comparing the stored user version with DATABASE_VERSION. Both update
 * methods serialize on a shared lock. Most failures are logged and turned into null, INIT or false
 * instead of being thrown.
 */
package org.pelnolia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import org.pelnolia.app.network.PreLoadState;

/**
 * The sqlite database handler for preloader result.
 */
public class PreLoaderResultDBHelper extends SQLiteOpenHelper {
    private static final String TAG = PreLoaderResultDBHelper.class.getCanonicalName();
    private final Context context;

    /**
     * Inner class holding the preloader result table schema
     */
    private static class PreLoaderResult {
        /**
         * Columns for {@link PreLoaderResultDBHelper}
         */
        private static class DBSchema implements BaseColumns {
            public static final String TABLE_NAME = "preloader_result";
            public static final String COLUMN_NAME_RESULT_TYPE = "result_type";
            public static final String COLUMN_NAME_RESULT_OBJECT = "result_object";
            public static final String COLUMN_NAME_STATE = "state";

        }
    }

    /**
     * result_type is UNIQUE, so the CONFLICT_REPLACE inserts act as upserts keyed by type. A
     * replace deletes the old row and inserts a new one, so _ID is not stable across writes. state
     * defaults to 0, the first PreLoadState ordinal.
     */
    private static final String SQL_CREATE_PRELOADER_RESULT =
            "CREATE TABLE " + PreLoaderResult.DBSchema.TABLE_NAME + " (" +
                    PreLoaderResult.DBSchema._ID + " INTEGER PRIMARY KEY," +
                    PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE + " TEXT NOT NULL UNIQUE," +
                    PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_OBJECT + " TEXT," +
                    PreLoaderResult.DBSchema.COLUMN_NAME_STATE + " INTEGER NOT NULL DEFAULT 0)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PreLoaderResult.DBSchema.TABLE_NAME;

    private static final String DATABASE_NAME = "PreLoaderResult.db";
    /**
     * Compared with the file's stored user version in getSecureDatabase. Changing it drops every
     * stored result on the next open, because onUpgrade only recreates the table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The two update methods synchronize on this object, and every database open does too. The
     * read, delete and integrity methods take it only while opening.
     */
    private static final String Lock = "dblock";

    public PreLoaderResultDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // 加載 SQLCipher 的本地庫
        System.loadLibrary("sqlcipher");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PRELOADER_RESULT);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored version above DATABASE_VERSION is handled the same way: drop, then recreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Opens the file directly instead of through SQLiteOpenHelper's getters, so version handling
     * happens here by hand. The update methods already hold Lock when they call this and re-enter
     * it, since Java monitors are reentrant. The caller owns the returned connection and must
     * close it.
     */
    private SQLiteDatabase getSecureDatabase(boolean isNeedWrite) {
        String pwd = getPassword(context);
        synchronized (Lock) {
        try {
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            if (!dbFile.exists()) {
                dbFile.getParentFile().mkdirs();
            }

            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, pwd, null, null, null);
            // A brand-new file reports user version 0, gets the table, and is stamped so later
            // opens skip this branch. Any other mismatch, e.g. stored 2 against 1, goes to
            // onUpgrade.
            if (db.getVersion() == 0) {
                onCreate(db);
                db.setVersion(DATABASE_VERSION);
            } else if (db.getVersion() != DATABASE_VERSION) {
                onUpgrade(db, db.getVersion(), DATABASE_VERSION);
                db.setVersion(DATABASE_VERSION);
            }
            return db;
        } catch (Exception e) {
            Log.e(TAG, "Error opening database", e);
            // 如果出错,尝试删除并重新创建数据库
            context.deleteDatabase(DATABASE_NAME);
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            dbFile.getParentFile().mkdirs();
            // This second open is outside any try, so a failure here reaches the caller. Every
            // stored result is lost once this path runs.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, pwd, null, null, null);
            onCreate(db);
            db.setVersion(DATABASE_VERSION);
            return db;
        }
        }
    }

    /**
     * Only the state changes: a result already stored for this type is kept (it is what the home
     * tab shows again when a later request fails). A type with no row yet gets one.
     */
    public void updateOrCreatePreLoaderState(String preLoaderResultType, PreLoadState preLoadState) {
        synchronized (Lock) {
            SQLiteDatabase db = getSecureDatabase(true);
            try {
                ContentValues values = new ContentValues();
                values.put(PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE, preLoaderResultType);
                values.put(PreLoaderResult.DBSchema.COLUMN_NAME_STATE, preLoadState.ordinal());
                // update returns the number of matched rows, and only 0 leads to an insert. That
                // inserted row has a null result_object, so getObject returns null for it until a
                // result is written.
                if (db.update(PreLoaderResult.DBSchema.TABLE_NAME, values,
                        PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE + " = ?",
                        new String[]{preLoaderResultType}) == 0) {
                    db.insertWithOnConflict(
                            PreLoaderResult.DBSchema.TABLE_NAME,
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Exception e) {
                // Errors, including a null preLoadState, are only logged, so callers cannot tell
                // that the write failed.
                Log.e(TAG, "Error updating preloader state", e);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Replaces the whole row for the type, so the object and the state change together.
     * Serialization runs inside the try, so an object that cannot be serialized is logged and
     * nothing is written.
     */
    public void updateOrCreatePreLoaderResult(String preLoaderResultType, Serializable obj, PreLoadState preLoadState) throws IOException {
        synchronized (Lock) {
            SQLiteDatabase db = getSecureDatabase(true);
            try {
                ContentValues values = new ContentValues();
                values.put(PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE, preLoaderResultType);
                values.put(PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_OBJECT, toString(obj));
                values.put(PreLoaderResult.DBSchema.COLUMN_NAME_STATE, preLoadState.ordinal());
                db.insertWithOnConflict(
                        PreLoaderResult.DBSchema.TABLE_NAME,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e(TAG, "Error updating preloader result", e);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Returns null when there is no row, when the row has no object, or when decoding or
     * deserializing fails. The declared checked exceptions are caught here, and the caller must
     * cast to the type it stored.
     */
    public Object getObject(String preLoaderResultType) throws IOException, ClassNotFoundException {
        SQLiteDatabase db = getSecureDatabase(false);
        try {
            String[] projection = {
                    PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_OBJECT
            };
            String selection = PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE + " = ?";
            String[] selectionArgs = { preLoaderResultType };

            Cursor cursor = db.query(
                    PreLoaderResult.DBSchema.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            String stringObj = null;
            if (cursor.moveToFirst()) {
                stringObj = cursor.getString(cursor.getColumnIndex(PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_OBJECT));
            }
            cursor.close();

            return stringObj != null ? fromString(stringObj) : null;
        } catch (Exception e) {
            Log.e(TAG, "Error getting object", e);
            return null;
        } finally {
            db.close();
        }
    }

    public PreLoadState getState(String preLoaderResultType) {
        SQLiteDatabase db = getSecureDatabase(false);
        try {
            String[] projection = {
                    PreLoaderResult.DBSchema.COLUMN_NAME_STATE
            };
            String selection = PreLoaderResult.DBSchema.COLUMN_NAME_RESULT_TYPE + " = ?";
            String[] selectionArgs = { preLoaderResultType };

            Cursor cursor = db.query(
                    PreLoaderResult.DBSchema.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            int stateOrdinal = -1;
            if (cursor.moveToFirst()) {
                stateOrdinal = cursor.getInt(cursor.getColumnIndex(PreLoaderResult.DBSchema.COLUMN_NAME_STATE));
            }
            cursor.close();

            // The stored ordinal indexes PreLoadState.values(), so reordering or removing
            // constants changes what stored rows mean. A missing row gives INIT. An out-of-range
            // ordinal, e.g. 7 with three constants, throws ArrayIndexOutOfBoundsException, and the
            // catch turns that into INIT too.
            return stateOrdinal != -1 ? PreLoadState.values()[stateOrdinal] : PreLoadState.INIT;
        } catch (Exception e) {
            Log.e(TAG, "Error getting state", e);
            return PreLoadState.INIT;
        } finally {
            db.close();
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = getSecureDatabase(true);
        try {
            // The where clause "1" matches every row; the table itself stays, unlike in onUpgrade.
            db.delete(PreLoaderResult.DBSchema.TABLE_NAME, "1", null);
        } catch (Exception e) {
            Log.e(TAG, "Error deleting all entries", e);
        } finally {
            db.close();
        }
    }

    // 用於序列化和反序列化對象的輔助方法
    static private Object fromString(String s) throws IOException, ClassNotFoundException {
        // Reverses toString: Base64 text to bytes, then a single readObject. The stored class must
        // still be loadable and serialization-compatible, otherwise the exception becomes null in
        // getObject.
        byte[] data = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    static private String toString(Serializable o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        // DEFAULT flags wrap the Base64 output with line breaks, and decoding with the same flags
        // accepts them.
        return android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
    }

    /**
     * The key is the first signature's hashCode written as decimal digits and then Base64-encoded,
     * so the same signing certificate gives the same key on every launch. Returns null when the
     * package lookup fails or no signature is listed.
     */
    private static String getPassword(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // 使用签名的哈希值作为密钥
                return android.util.Base64.encodeToString(String.valueOf(signature.hashCode()).getBytes(), android.util.Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting package signature", e);
        }
        return null;
    }

    // 记录数据库信息的辅助方法
    public void logDatabaseInfo() {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        Log.d(TAG, "Database file exists: " + dbFile.exists());
        Log.d(TAG, "Database file size: " + dbFile.length() + " bytes");
        Log.d(TAG, "Database file path: " + dbFile.getAbsolutePath());
    }

    // 检查数据库完整性
    public boolean isDatabaseIntact() {
        SQLiteDatabase db = null;
        try {
            // Opening goes through getSecureDatabase, which rebuilds an unreadable file instead of
            // failing, so a damaged file can be replaced by an empty database and still report
            // true. false comes only when that rebuild or the query throws.
            db = getSecureDatabase(false);
            Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master", null);
            if (cursor != null) {
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Database integrity check failed", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }
}
