/*
 * Static file helpers: reading a file's bytes, unwrapping a first zip entry named SKF when
 * present, writing bytes back, taking an extension, and ordering files with directories before
 * files.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

	/**
	 * Every exception is swallowed, so any failure returns the empty array; a zip whose first
	 * entry is SKF yields that entry's bytes, any other file its raw bytes.
	 */
	public static byte[] readFileBytes(String path) {
		byte[] bytes = new byte[0];
		ZipInputStream zs;

		try {
			FileInputStream inputStream = new FileInputStream((path));
			zs = new ZipInputStream(inputStream);
			InputStream is = zs;
			ZipEntry ze = zs.getNextEntry();
			// Not a zipped sketch: read the raw file instead
			if (ze == null || !ze.getName().equals("SKF")) {
				inputStream.close();
				is = new FileInputStream(path);
			}

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			bytes = byteArrayOutputStream.toByteArray();
			is.close();
			inputStream.close();

		} catch (Exception e) {
		}
		return bytes;
	}

	public static boolean saveFile(String path, byte[] sketchData) {
		return writeBytes(path, sketchData);
	}

	/**
	 * Returns false and logs the message if opening or writing throws, true otherwise.
	 */
	public static boolean writeBytes(String path, byte[] data) {
		try {
			OutputStream os = new FileOutputStream(path);
			os.write(data);
			os.close();
		} catch (Exception e) {
			Log.i("SMAIN", e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Keeps the dot: "a.b.svg" gives ".svg", a name with no dot gives an empty string, null gives
	 * null.
	 */
	public static String getExtension(String fileName) {
		String ext = null;
		if(fileName == null)
			return null;
		int i = fileName.lastIndexOf(".");
		if (i >= 0)
			ext = fileName.substring(i);
		else ext = "";
		return ext;
	}

	public static Comparator<File> fileComparator = new Comparator<File>() {
		@Override
		public int compare(final File o1, final File o2) {
			// Unless both are directories or both are files, the directory comes first (o1 gets -1
			// if it is one, else 1); otherwise names compare lower-cased, so "Beta" follows
			// "alpha".
			if (!(o1.isDirectory() & o2.isDirectory()) && !(o1.isFile() & o2.isFile()))
				return o1.isDirectory() ? -1 : 1;
			else
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
		}
	};

	// Filters for visible files and directories; created but never stored
	static {
		new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName();
				return f.isFile() && !name.startsWith(".");
			}
		};
		new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName();
				return f.isDirectory() && !name.startsWith(".");
			}
		};
	}
}
