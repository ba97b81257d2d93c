/*
 * Renders each row of a FileSelectionAndSaveFrg list, reading files, icons, root names, selection
 * and callback straight from that fragment rather than through getItem. getView picks the row's
 * icon and label, toggles a details button for FileClickListener callbacks and marks the selected
 * row.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.io.File;
import java.util.List;

final class FileListAdapter extends ArrayAdapter<File> {
	final FileSelectionAndSaveFrg fragment;

	public FileListAdapter(FileSelectionAndSaveFrg fragment, Context context, List<File> files) {
		super(context, R.layout.ui_simple_list_item, files);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		View row;
		int drawable = fragment.iconFile;

		// Reuses a recycled row when given one, otherwise inflates the item layout with no parent.
		if (convertView == null)
			row = inflater.inflate(R.layout.ui_simple_list_item, null);
		else row = convertView;

		TextView textView = (TextView)row.findViewById(R.id.text_view);
		textView.setHorizontallyScrolling(true);
		textView.setSingleLine(true);
		textView.setHorizontalScrollBarEnabled(true);
		textView.setSelected(true);
		ImageButton imageButton = (ImageButton)row.findViewById(R.id.show_details);

		// The file is looked up by the captured position when pressed, and the cast assumes the
		// callback is a FileClickListener.
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FileClickListener)fragment.callback).onFileClicked(fragment.files.get(position)
						.getAbsolutePath(), fragment.files.get(position).getName());
			}
		});
		// Kept unfocusable so the list row itself still receives clicks.
		imageButton.setFocusable(false);

		// Only recycled rows get their background reset: selection colour at selectedIndex,
		// transparent elsewhere.
		if (convertView != null) {
			RelativeLayout itemContainer = (RelativeLayout)convertView.findViewById(R.id
					.item_container);

			if (position != fragment.selectedIndex)
				itemContainer.setBackgroundColor(fragment.getResources().
						getColor(android.R.color.transparent));
			else
				itemContainer.setBackgroundColor(fragment.getResources().
						getColor(R.color.dialogSelection));
		}

		// A directory gets a root icon only when its index is within rootPaths and its path equals
		// the root path at that index, otherwise the directory icon; files keep iconFile.
		if (fragment.files.get(position).isDirectory()) {
			if (position < fragment.rootPaths.length
					&& fragment.files.get(position).getAbsolutePath()
							.equals(fragment.rootPaths[position]))
				drawable  = fragment.rootIcons[position];
			else
				drawable = fragment.iconDirectory;
		}

		if (fragment.files.get(position) != null) {
			// At depth 0 the label comes from rootNames by position instead of the file name.
			textView.setText(fragment.navigationDepth > 0 ? fragment.files.get(position).getName()
					: fragment.rootNames[position]);
			if (fragment.callback instanceof FileClickListener) {
				if (fragment.files.get(position).isDirectory())
					imageButton.setVisibility(View.GONE);
				else
					imageButton.setVisibility(View.VISIBLE);
			}

			Resources res = fragment.getActivity().getResources();
			textView.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(drawable), null,
					null, null);
			// The selected row swaps in the selected-file icon and a scrolling movement method;
			// other rows have it cleared, since recycled rows may carry it over.
			if (position == fragment.selectedIndex && fragment.selectedFile != null) {
				textView.setCompoundDrawablesWithIntrinsicBounds
						(fragment.getActivity().getResources().getDrawable(R.drawable
								.ic_dialog_file_selected), null, null, null);
				textView.setMovementMethod(new ScrollingMovementMethod());
			} else
				textView.setMovementMethod(null);
		}

		return row;
	}
}
