package com.telvarix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyStorage {

	/**
	 * get full path of file with name filename in directory on Folder
	 * 
	 * @param filename
	 *            name (can include the path)
	 * @return absolute path of the file
	 */
	public static String getAbsolutePath(String filename, Context context) {
		// Resolves the name against the app's own directory on external storage, so callers can
		// pass a relative path such as "a/b.txt".
		File f = new File(context.getExternalFilesDir(null), filename);
		return f.getAbsolutePath();
	}

	/**
	 * checks existence of file on folder
	 * 
	 * @param filename
	 *            name of the file (can include the path)
	 * @return
	 */
	public static boolean IsExists(String filename, Context context) {
		// exists() is true for directories too, so this also serves as the folder check before
		// MakeDirectory.
		File file = new File(context.getExternalFilesDir(null), filename);
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * checks existence of file directly in Root
	 * 
	 * @param filename
	 *            name of the file (can include the path)
	 * @return
	 */
	public static boolean IsExistsRoot(String filename) {
		File file = new File(Environment.getExternalStorageDirectory(),
				filename);
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * Writes only the count returned by each read, because the last read usually fills the buffer
	 * partly. Neither stream is closed here; the caller owns both.
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * make directory under Folder
	 * 
	 * @param folderName
	 *            directory name and path
	 * @param context
	 * @return
	 */
	public static String MakeDirectory(String folderName, Context context) {
		// mkdirs also creates missing parent folders. Its result is not checked, so the returned
		// path is given whether or not creation succeeded.
		File f = new File(context.getExternalFilesDir(null), folderName);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * make directory under Root
	 * 
	 * @param folderName
	 *            directory name and path
	 * @return
	 */
	public static String MakeDirectoryInRoot(String folderName) {
		File f = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * create file on folder
	 * 
	 * @param filename
	 *            filename (can include path)
	 * @return the absolute path of file
	 * @throws IOException
	 */
	public static String CreateFile(String path, String filename)
			throws IOException {
		// Any existing file is deleted and recreated, so the returned file is always empty.
		// Callers then open it in append mode and still get only their new data.
		File file = new File(path, filename);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file.getAbsolutePath();
	}

	/**
	 * create file on Root
	 * 
	 * @param folderName
	 *            directory
	 * @param filename
	 *            filename (name only)
	 * @return the absolute path of file
	 * @throws IOException
	 */
	public static String CreateFileRoot(String folderName, String filename)
			throws IOException {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + folderName, filename);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file.getAbsolutePath();
	}

	/**
	 * create directory (if needed) and file under Root
	 * 
	 * @param folderName
	 *            directory
	 * @param filename
	 *            filename (name only)
	 * @return the created file, or null if external storage is unavailable
	 * @throws IOException
	 */
	public static File CreateDirAndFileRoot(String folderName, String filename)
			throws IOException {
		File file;
		// The folder must exist before createNewFile, which does not create parent directories and
		// throws IOException without them. Returns null when storage is not mounted.
		if (CheckSDCardStatus()) {
			if (!IsExistsRoot(folderName)) {
				MakeDirectoryInRoot(folderName);
			}
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + folderName, filename);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * delete file on folder
	 * 
	 * @param fileName
	 *            filename (can include path)
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static boolean DeleteFile(String fileName, Context context)
			throws IOException {
		File file = new File(context.getExternalFilesDir(null), fileName);
		// delete() returns false when the file is missing or is a non-empty directory.
		return file.delete();
	}

	/**
	 * delete file on Root
	 * 
	 * @param filePath
	 *            filename (can include path)
	 * @return
	 * @throws IOException
	 */
	public static boolean DeleteFile(String filePath) throws IOException {
		File file = new File(filePath);
		return file.delete();
	}

	/**
	 * copy the files of a directory in the /asset folder of application to
	 * the same path under the external files directory
	 * 
	 * @param assetName
	 *            directory name and path
	 * @param context
	 */
	public static void copyAssets(String assetName, Context context) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(assetName);
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
			return;
		}
		// Each file goes to the same relative path under the external files directory. That folder
		// must already exist, since FileOutputStream does not create parents. A failed file is
		// logged and the loop goes on to the next one.
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(assetName + "/" + filename);
				File outFile = new File(context.getExternalFilesDir(null),
						assetName + "/" + filename);
				out = new FileOutputStream(outFile);
				// copy files
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + assetName + "/"
						+ filename, e);
			}
		}
	}

	/**
	 * check whether external storage is mounted (read-write or read-only)
	 * 
	 * @return
	 */
	public static boolean CheckSDCardStatus() {
		String status = Environment.getExternalStorageState();
		// A read-only mount also counts as available here.
		return Environment.MEDIA_MOUNTED.equals(status)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
	}

	/**
	 * create folderName for save content under Root
	 * 
	 * @param folder
	 * @param filename
	 * @param extension
	 * @param data
	 * @return
	 */
	public static String CreateDirAndSaveToRoot(String folder, String filename,
			String extension, byte[] data) {
		if (CheckSDCardStatus()) {
			if (!IsExistsRoot(folder)) {
				MakeDirectoryInRoot(folder);
			}
		}

		String address;
		try {
			// CreateFileRoot has just emptied the file, so the append-mode stream below leaves it
			// holding exactly data. Any IOException returns null.
			address = CreateFileRoot(folder, filename + extension);

			FileOutputStream out = new FileOutputStream(address, true);
			out.write(data);
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return address;
	}

	/**
	 * create/save data in internal memory
	 * 
	 * @param filename
	 *            filename (name only)
	 * @param data
	 *            binary data
	 * @param context
	 * @return
	 */
	public static String CreateDirAndSave(String filename, byte[] data,
			Context context) {
		// This is internal app storage, so no mount check is needed here.
		String path = context.getFilesDir().getPath();
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();

		try {
			File fs = new File(path, filename);
			if (fs.exists())
				fs.delete();
			fs.createNewFile();

			FileOutputStream out = new FileOutputStream(fs.getAbsolutePath(),
					true);
			out.write(data);
			out.flush();
			out.close();
			return fs.getAbsolutePath();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * create directory and save data in directory
	 * 
	 * @param folderName
	 *            folder name (can include path)
	 * @param filename
	 *            name of the file
	 * @param data
	 * @param context
	 * @return
	 */
	public static String CreateDirAndSave(String folderName, String filename,
			byte[] data, Context context) {
		if (CheckSDCardStatus()) {
			if (!IsExists(folderName, context))
				MakeDirectory(folderName, context);
		}

		String address;
		try {
			// The folder path and the file name are resolved separately, so folderName may be
			// nested while filename stays a plain name.
			address = CreateFile(getAbsolutePath(folderName, context), filename);
			FileOutputStream out = new FileOutputStream(address, true);
			out.write(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			return null;
		}

		return address;

	}

	/**
	 * delete a directory
	 * 
	 * @param folderName
	 *            folder name (can include path)
	 */
	public static void DeleteDir(String folderName, Context context) // delete
																		// a
																		// directory
	{
		// Only direct children are removed. File.delete() leaves a non-empty subdirectory in
		// place, and then the final dir.delete() also leaves the folder.
		File dir = new File(getAbsolutePath(folderName, context));
		if (dir.isDirectory()) {
			String[] children = dir.list();
			int nums = children.length;
			for (int i = 0; i < nums; i++) {
				File child = new File(dir, children[i]);
				child.delete();
			}
			dir.delete();
		}
	}
}
