/*
 * OK handler of the settings screen. It checks the title and author fields, offers a unique title
 * when the entered one is taken, stores author and contact in the shared preferences, and then
 * writes the values either into the live font editor or into a copied sketch file. The initial
 * values given to the constructor decide whether the title lookup runs and whether a sketch
 * outside the editor needs rewriting at all. A valid click ends with back navigation unless a
 * different title was offered.
 */
package com.calrefen.fontmaker.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import garteto.analytics.Analytics;

import java.io.File;
import java.util.Hashtable;

/**
 * Handles OK: validates, saves or renames the sketch, then leaves the screen.
 */
final class SettingsOkClickListener implements View.OnClickListener {
    /**
     * Values the fields held when the screen opened, compared with the trimmed entries to detect
     * changes.
     */
    private String initialTitle;
    private String initialAuthor;
    private String initialContact;
    private SettingsFragment fragment;

    SettingsOkClickListener(SettingsFragment fragment, String initialTitle, String initialAuthor, String initialContact) {
        this.fragment = fragment;
        this.initialTitle = initialTitle;
        this.initialAuthor = initialAuthor;
        this.initialContact = initialContact;
    }

    @Override
    public final void onClick(View view) {
        // Title and author must have no validator error and must not be blank. Otherwise the click
        // does nothing, not even the analytics event.
        if (this.fragment.titleEdit.getError() == null && this.fragment.authorEdit.getError() == null && !this.fragment.titleEdit.getText().toString().trim().equals("") && !this.fragment.authorEdit.getText().toString().trim().equals("")) {
            // Trimmed, so " Font " and "Font" count as the same title.
            String enteredTitle = this.fragment.titleEdit.getText().toString().trim();
            String tempTitle;
            // An unchanged title skips the uniqueness lookup. A different returned name is offered
            // in the field, and nothing is saved.
            if (!this.initialTitle.equals(enteredTitle)) {
                // If the returned name differs from the entry, the else branch below offers it
                // instead of saving.
                tempTitle = ((MainActivity) this.fragment.getActivity()).uniqueSketchName(enteredTitle);
            } else {
                tempTitle = enteredTitle;
            }

            if (enteredTitle.equals(tempTitle)) {
                // Author and contact are trimmed like the title.
                String tempAuthor = this.fragment.authorEdit.getText().toString().trim();
                String tempContact = this.fragment.contactEdit.getText().toString().trim();
                if (!tempContact.isEmpty() && !tempContact.startsWith("http")) {
                    tempContact = "http://" + tempContact;
                }

                // Author and contact go to the fragment's preferences whichever branch follows.
                SharedPreferences.Editor editor = this.fragment.sharedPreferences.edit();
                editor.putString("author", tempAuthor);
                editor.putString("contact", tempContact);
                editor.apply();
                // For the editor, values always go to the live FontEditorJS. Elsewhere the sketch
                // is rewritten only when a value changed.
                if (this.fragment.targetFragment instanceof EditorFragment) {
                    FontEditorJS fontEditor = ((MainActivity) this.fragment.getActivity()).fontEditor;
                    fontEditor.setOutFontName(tempTitle);
                    fontEditor.setAuthorName(tempAuthor);
                    fontEditor.setContactInfo(tempContact);
                    // edited records that this screen changed the font's details.
                    this.fragment.edited = true;
                } else if (!this.initialTitle.equals(tempTitle) || !this.initialAuthor.equals(tempAuthor) || !this.initialContact.equals(tempContact)) {
                    // Keys mirror the sketch fields; the title is used both as Name and as
                    // OutPath.
                    Hashtable<String, Object> newSketchInfo = new Hashtable<>();
                    newSketchInfo.put("Name", tempTitle);
                    newSketchInfo.put("OutPath", tempTitle);
                    newSketchInfo.put("author", tempAuthor);
                    newSketchInfo.put("Contact", tempContact);
                    newSketchInfo.put("FontCheckSum", 0L);
                    String filePath = this.fragment.project.filePath;
                    // Keeps the directory and swaps the file name: "/d/Old.skf" with title "New"
                    // becomes "/d/New.skf".
                    String outSkPath = filePath.substring(0, filePath.lastIndexOf('/') + 1) + tempTitle + ".skf";
                    // If copySketch throws, the old file below is never deleted.
                    FontEditorJS.copySketch(this.fragment.project.filePath, outSkPath, newSketchInfo);
                    // The sketch was saved under a new file name, so the old file is removed
                    if (!this.fragment.project.filePath.equals(outSkPath)) {
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(this.fragment.project.filePath));
                        // Later reads of project use the new file.
                        this.fragment.project.filePath = outSkPath;
                        // The old title leaves the shared list so it is free for reuse.
                        FontEditorJS.getNameList().remove(this.initialTitle);
                    }

                    // Set only when something changed, so an unchanged sketch is not reported as
                    // edited.
                    this.fragment.edited = true;
                }

                // Leaving the screen destroys the fragment, which triggers the onDestroy update.
                this.fragment.getActivity().onBackPressed();
            } else {
                // The field gets the offered name, and OK must be pressed again to accept it.
                Toast.makeText(this.fragment.getActivity(), "You can use following name instead !", Toast.LENGTH_SHORT).show();
                this.fragment.titleEdit.setText(tempTitle);
            }

            // This is logged for every valid click, including one that only suggests another name.
            Analytics.logEvent(Analytics.SETTINGS_OK_EVENT);
        }

    }
}
