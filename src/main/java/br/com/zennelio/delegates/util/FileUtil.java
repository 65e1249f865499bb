/*
 * Helpers for the files the camera, gallery and crop flows pass around: temp files by name in a
 * cache folder, a Uri into the pictures folder, and stream copying that closes what it copies.
 */
package br.com.zennelio.delegates.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Temp files live in the app's external cache folder, so the camera and the crop screen can write
 * them, or in the internal cache folder when no external storage is mounted. The boolean arguments
 * never change the folder: a name given to createTempFile and to deleteTempFile is the same file.
 */
public class FileUtil {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Creates the temp file if it does not exist yet.
	 * 
	 * @param replace
	 *            true deletes an earlier file of that name first, so the new one starts empty.
	 */
	public static File createTempFile(String name, Context context, boolean replace) {
		File file = new File(getTempFolder(context), name);
		if (replace) {
			// Without replace, an existing file keeps its content, because createNewFile does
			// nothing when the file is already there.
			file.delete();
		}
		try {
			// Failures here are only logged, so the returned File may not exist on disk.
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			SystemLog.log(e);
		}
		return file;
	}

	/**
	 * @param onExit
	 *            true only marks the file to be deleted when the VM exits; false deletes it now.
	 */
	public static void deleteTempFile(String name, Context context, boolean onExit) {
		File file = new File(getTempFolder(context), name);
		if (onExit) {
			file.deleteOnExit();
		} else {
			file.delete();
		}
	}

	/**
	 * Replaces the file's content with the content behind the Uri (e.g. a gallery pick). Failures
	 * are only logged.
	 */
	public static void fillFileWithUriContent(File file, Uri uri, Context context) {
		try {
			// A null stream from the resolver leaves the file untouched.
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			if (inputStream != null) {
				// Passing false truncates the file first, so a shorter image leaves no tail of the
				// old one; copyStream then closes both streams.
				copyStream(inputStream, new FileOutputStream(file, false));
			}
		} catch (IOException e) {
			SystemLog.log(e);
		}
	}

	/**
	 * Copies everything from in to out, then closes both, so callers need not close them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Uri of a file in the app's external pictures folder (internal files folder when no external
	 * storage is mounted), for another app such as the camera to write into.
	 */
	public static Uri createExternalFileURI(Context context, String name) {
		// Null when external storage is unavailable, hence the fallback; mkdirs makes sure the
		// folder exists before another app writes there.
		File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (folder == null) {
			folder = context.getFilesDir();
		}
		folder.mkdirs();
		return Uri.fromFile(new File(folder, name));
	}

	private static File getTempFolder(Context context) {
		File folder = context.getExternalCacheDir();
		// getExternalCacheDir returns null when no external storage is mounted.
		return folder != null ? folder : context.getCacheDir();
	}
}
