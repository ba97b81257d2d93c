package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One tab of the SVG picker: a title, an icon (-1 for none) and the SVG items it shows. Each load
 * replaces the items, so a section kept across dialogs does not grow when reloaded.
 */
public class SvgSection {
	public String title;
	public int iconRes;
	public ArrayList<String> items = new ArrayList<>();

	public SvgSection(String title) {
		this(title, -1);
	}

	public SvgSection(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}

	/**
	 * Items become "file:///android_asset/<folder>/<name>.svg". A missing folder gives no items.
	 */
	public void loadFromAssets(Context context, String folder) {
		items.clear();
		try {
			// If listing throws, the exception is only printed and the section stays empty,
			// because items was cleared first.
			String[] names = context.getAssets().list(folder);
			if (names == null)
				return;
			Arrays.sort(names);
			for (String name : names) {
				if (name.toLowerCase().endsWith(".svg"))
					items.add("file:///android_asset/" + folder + "/" + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Items become the absolute paths of the folder's *.svg files, by name.
	 */
	public void loadFromFolder(File folder) {
		items.clear();
		// listFiles returns null when folder is not a readable directory, which leaves the section
		// empty.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		// File sorts by its path, so entries of one folder come out in name order.
		Arrays.sort(files);
		for (File file : files) {
			// isFile keeps out directories whose names end in .svg.
			if (file.isFile() && file.getName().toLowerCase().endsWith(".svg"))
				items.add(file.getAbsolutePath());
		}
	}
}
