/*
 * Stand-in for the SQLCipher library (net.zetetic, sqlcipher-android), which hands on to
 * Android's SQLite (android.database.sqlite) because the real library's native code does not
 * load on the JVM host. This type exists only so that SQLiteDatabase.openOrCreateDatabase keeps
 * the library's parameter list; the app passes null and the stand-in ignores it.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
}
