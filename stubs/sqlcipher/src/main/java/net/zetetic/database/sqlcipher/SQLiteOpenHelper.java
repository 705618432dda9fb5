/*
 * Stand-in for the SQLCipher library (net.zetetic, sqlcipher-android), which hands on to
 * Android's SQLite (android.database.sqlite) because the real library's native code does not
 * load on the JVM host. No password or encryption is involved.
 * Only the members that the app uses are here: the constructor, the onCreate/onUpgrade/onDowngrade
 * callbacks (org.pelnolia.app.db.PreLoaderResultDBHelper) and close() (org.pelnolia.app.PreLoaderResult).
 * PreLoaderResultDBHelper opens its database itself through SQLiteDatabase.openOrCreateDatabase and
 * calls these callbacks by hand.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.sqlite.SQLiteException;

public abstract class SQLiteOpenHelper {

    /**
     * The arguments are accepted for the library's signature. Nothing is opened here: the subclass
     * opens its file itself, so name, factory and version are not kept.
     */
    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Same default as Android's SQLiteOpenHelper: a downgrade is refused unless overridden.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Android's SQLiteOpenHelper.close() closes the database that getWritableDatabase /
     * getReadableDatabase opened. This stand-in opens none (the subclass opens and closes its own
     * handles), so there is nothing to close.
     */
    public void close() {
    }
}
