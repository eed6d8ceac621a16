package com.telvarix.data.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database shipped in the assets as telvarix.db, copying it into the app's database
 * folder the first time it is needed.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    //The Android's default system path of your application database.
    private static  String DATABASE_PATH =Environment.getDataDirectory()
            + "/data/" +DatabaseHelper.PackageName+ "/databases/";
    private static     String PackageName;
    private static String DATABASE_NAME = "telvarix.db";

    private static final int DATABASE_VERSION = 1;

    private final Context context;

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        PackageName =context.getPackageName();
        // The package name is only known here, so the path is rebuilt with it
        DATABASE_PATH = Environment.getDataDirectory() + "/data/" + PackageName + "/databases/";
    }


    /**
     * Copies the bundled database only when no database file exists yet, so existing data is not
     * overwritten on later starts. A failed copy is rethrown as an unchecked Error.
     */
    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            // Creating and closing an empty database first makes sure the databases folder exists,
            // so the file stream in copyDatabase has somewhere to write.
            this.getReadableDatabase().close();
            try {
                copyDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    /**
     * Overwrites the file at DATABASE_PATH with the asset's bytes, 1024 at a time.
     */
    private void copyDatabase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);



        //Open the empty db as the output stream
        String path = DATABASE_PATH+DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(path);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Left empty because the schema comes from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only reached once DATABASE_VERSION is raised above the stored version. createDatabase still
     * copies only when the file is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper's own connection and then the one opened by openDatabase.
     */
    public synchronized void close() {

        super.close();
        if(db != null)
            db.close();

    }

    /**
     * Throws SQLException if the file is not there yet, so createDatabase must run first.
     */
    public void openDatabase() throws SQLException {
        //Open the database
        String myPath = DATABASE_PATH + DATABASE_NAME;
        db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
