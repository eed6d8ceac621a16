package com.telvarix.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    /** Checking the availability the state of the External Storage. */
    private boolean mExternalStorageAvailable = false;
    /** Checking the availability the state of the External Storage. */
    private boolean mExternalStorageWriteable = false;
    /** Context */
    private Context mContext;
    /**
     * Constructor
     */
    public FileManager(Context context) {
        mContext = context;
        checkExternalMedia();
    }
    /**
     * Check whether is support external storage
     * @return True if is support external storage
     */
    public boolean isExternalStorageAvailable(){
        return mExternalStorageAvailable;
    }
    /**
     * Check whether is support external storage writeable
     * @return True if is support external storage writeable
     */
    public boolean isExternalStorageWriteable(){
        return mExternalStorageWriteable;
    }

    public boolean IsExists(String fileName){
        File file = new File(mContext.getExternalFilesDir(null), fileName);
        if(file.exists())
            return true;
        return false;
    }


    private void checkExternalMedia() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }
    /**
     * Copy Asset File to External Storage
     * @param dirname dir name
     */
    public void copyAssets(String dirname){
        AssetManager assetManager = mContext.getAssets();
        String [] files = null;
        try {files = assetManager.list(dirname); }
        catch (IOException e){ Log.e("alton", "Failed to get asset file list.", e); }
        for (String filename : files) {
            try {
                InputStream in = assetManager.open(dirname+filename);
                File outFile = new File(mContext.getExternalFilesDir(null), filename);
                OutputStream out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            }
            catch (IOException e) {
                Log.e("alton", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public static Intent openFileFromRoot(String path){
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path);

        String ext = FileManager.getMimeType(path);

        //Parsing the file path into a URI object
        Uri uri = Uri.fromFile(f);

        //Intent to open the file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, ext);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        //Give the user a choice of application to open the file
        Intent chooserIntent = Intent.createChooser(intent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631");

        return chooserIntent;

    }

    public static Intent openFile(String path,String ext,Context context){
        File f = new File(MyStorage.getAbsolutePath(path,context));

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(context, "hamamooz1234", f);

        intent.setDataAndType(uri, ext);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //Give the user a choice of application to open the file
        Intent chooserIntent = Intent.createChooser(intent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631");

        return chooserIntent;

    }
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url.replace(" ",""));
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


}
