package com.telvarix.data.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.telvarix.ui.TelvarixApplication;
import com.telvarix.util.MyStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Database {
    private static final String DATABASE_NAME = "telvarix.db";
    private static final String TAG = "telvarix";
    private static final String DATABASE_DIR = "db/";
    /**
     * One relative path serves two roles: the asset name read by copyDatabaseFromAssets and the
     * file under getExternalFilesDir that Create checks.
     */
    private static final String DATABASE_FULL_OLD_PATH = DATABASE_DIR + DATABASE_NAME;
    /**
     * Environment.getDataDirectory() is normally /data, giving /data/data/<package>/databases/.
     * The path is built from TelvarixApplication.PackageName when the class loads.
     */
    private static String DATABASE_NEW_PATH = Environment.getDataDirectory() + "/data/" + TelvarixApplication.PackageName + "/databases/";
    private static final String DATABASE_FULL_NEW_PATH = DATABASE_NEW_PATH + DATABASE_NAME;
    public transient SQLiteDatabase database;
    public transient Context mContext;
    private int DATABASE_VERSION;
    private transient String dbFullOldPath = null;

    public Database(Context context) {
        this.mContext = context;
    }

    public Database(Context context, int version) {
        this.mContext = context;
        this.DATABASE_VERSION = version;
    }

    /**
     * Returns false without opening when the storage check fails. If the file is missing,
     * openDatabase throws instead of returning false.
     */
    public boolean open() throws SQLException {
        if (MyStorage.CheckSDCardStatus()) {
            // Read-write without create-if-necessary, so the file must already exist; Create()
            // puts it there.
            database = SQLiteDatabase.openDatabase(DATABASE_FULL_NEW_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        }
        return false;
    }

    public int Create() {
        if (!MyStorage.CheckSDCardStatus()) return -1;
        try {

            // When the external copy exists, it overwrites the internal file. The db directory is
            // then deleted, so this branch is not taken on the next call.
            if (MyStorage.IsExists(DATABASE_FULL_OLD_PATH, mContext)) {
                File sourceFile = new File(mContext.getExternalFilesDir(null), DATABASE_FULL_OLD_PATH);
                File destinationFile = new File(DATABASE_NEW_PATH, DATABASE_NAME);
                if (!destinationFile.exists()) {
                    destinationFile.getParentFile().mkdirs();
                    destinationFile.createNewFile();
                }
                copyDatabaseFromStorage(sourceFile, DATABASE_FULL_NEW_PATH);
                MyStorage.DeleteDir(DATABASE_DIR, mContext);
            } else {
                // checkDatabase looks at mContext.getDatabasePath, while the copy writes to
                // DATABASE_FULL_NEW_PATH. The asset is copied only when the former reports no
                // file.
                if (!this.checkDatabase()) {
                    File file = new File(DATABASE_NEW_PATH, DATABASE_NAME);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    this.copyDatabaseFromAssets();
                }
            }

            // The upgrade runs on every Create that gets this far, whether or not a copy happened.
            // An IOException from either copy skips the upgrade and returns -1.
            return UpgradeDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int UpgradeDatabase() {
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[24])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[24], "boolean", "false");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[25])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[25], "int", "0");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[26])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[26], "boolean", "false");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[27])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[27], "boolean", "false");
        }
        if (!isColumnExists(Session.TABLE_NAME, Session.TABLE_Columns[11])) {
            // The Session column at index 11 defaults to true, unlike the boolean Course columns
            // added here, which default to false.
            addColumn(Session.TABLE_NAME, Session.TABLE_Columns[11], "boolean", "true");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[28])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[28], "float", "0");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[29])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[29], "int", "0");
        }
        if (!isColumnExists(Course.TABLE_NAME, Course.TABLE_Columns[30])) {
            addColumn(Course.TABLE_NAME, Course.TABLE_Columns[30], "int", "0");
        }
        setVersion();
        return 1;
    }

    private boolean checkDatabase() {
        return mContext.getDatabasePath(DATABASE_NAME).exists();
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream mInput = mContext.getAssets().open(DATABASE_FULL_OLD_PATH);
        OutputStream mOutput = new FileOutputStream(DATABASE_FULL_NEW_PATH);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at end of stream, which ends the loop, and data moves in chunks of up to
        // 1024 bytes.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    private void copyDatabaseFromStorage(File file, String DATABASE_PATH) throws IOException {
        InputStream mInput = new FileInputStream(file);
        OutputStream mOutput = new FileOutputStream(DATABASE_PATH);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public void close() {
        // Does nothing when open() never assigned a handle.
        if (this.database != null) this.database.close();
    }

    /**
     * Check if the column exists in table
     *
     * @param tableName  Table Name in DB
     * @param columnName Column Name in Table
     * @return bool
     */
    private boolean isColumnExists(String tableName, String columnName) {
        Cursor cursor = null;
        boolean isColumnExist = false;
        if (open()) {
            cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (name.equals(columnName)) {
                        isColumnExist = true;
                        break;
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return isColumnExist;
    }

    /**
     * Get DB SQLite Version
     *
     * @return db version
     */
    protected int getVersion() {
        Cursor cursor = null;
        int ver = 0;
        if (open()) {
            // user_version is an integer in the database header and is 0 until set.
            cursor = database.rawQuery("PRAGMA user_version", null);
            if (cursor.moveToFirst()) {
                ver = cursor.getInt(0);
            }
            cursor.close();
        }
        return ver;
    }

    /**
     * Set DB SQLite Version
     *
     * @return 0 for Success
     */
    private int setVersion() {
        if (open()) {
            // Writes DATABASE_VERSION. The method returns 0 whether or not open() succeeded.
            Cursor c = this.database.rawQuery("PRAGMA user_version = " + DATABASE_VERSION, null);
            c.close();
        }
        return 0;
    }

    private boolean addColumn(String tableName, String columnName, String columnType, String defaultValue) {
        Cursor cursor = null;
        boolean addedColumn = false;
        if (open()) {
            // A null or empty default omits the DEFAULT clause. Any other value is pasted as
            // literal SQL, such as false or 0.
            if (defaultValue == null || defaultValue.equals("")) {
                cursor = database.rawQuery("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType, null);
            } else {
                cursor = database.rawQuery("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT " + defaultValue, null);
            }
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (name.equals(columnName)) {
                        addedColumn = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            close();
        }
        return addedColumn;
    }

}
