/*
 * Stand-in for the SQLCipher library (net.zetetic, sqlcipher-android). It hands every call on to
 * Android's own SQLite (android.database.sqlite), because the real library's native code
 * (libsqlcipher) does not load on the JVM host. The password is accepted and NOT used: the
 * database file is written unencrypted.
 * Only the members that org.pelnolia.app.db.PreLoaderResultDBHelper calls are here.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

import java.io.File;

public final class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens or creates the database file with Android's SQLite.
     *
     * @param password     accepted and ignored (no encryption in this stand-in)
     * @param factory      handed on to Android's SQLite; may be null
     * @param errorHandler handed on to Android's SQLite; may be null
     * @param databaseHook accepted and ignored (there is no key step to hook into)
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
                                                      android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                                      DatabaseErrorHandler errorHandler,
                                                      SQLiteDatabaseHook databaseHook) {
        return new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file.getPath(), factory, errorHandler));
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }
}
