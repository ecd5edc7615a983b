// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (no encryption): hands on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public interface CursorFactory {
    }

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        // The password and factory are ignored, so the file is plain unencrypted SQLite, unlike
        // SQLCipher, which encrypts it with the password.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    /** The database this stand-in hands on to (for ORMLite's AndroidConnectionSource). */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }
}
