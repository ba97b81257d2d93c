/*
 * Holds the metadata of one font sketch file, read from the keyed table that
 * FontEditorJS.readSketchHeader returns for the file. The public constructor copies its arguments,
 * then replaces name, author and contact with the header's values and adds language, image and
 * checksum from it. fromSketchFile builds an instance from the header alone and returns null when
 * no header is read.
 */
package garteto.model2;

import android.graphics.Bitmap;

import com.calrefen.fontmaker.sketch.FontEditorJS;

import java.util.Hashtable;

public final class FontInfo {
    public String name;
    public String author;
    public String contact;
    public long checksum;
    /**
     * Volatile, so a write from one thread is seen by readers on other threads; it stays null
     * until a header supplies an image.
     */
    public volatile byte[] imageBytes = null;
    public volatile Bitmap preview = null;
    public String website;
    public String version;
    public String license;
    public String language;
    public String filePath;
    public String charList;

    /**
     * Used only by fromSketchFile, which fills the fields itself.
     */
    private FontInfo() {
    }

    public FontInfo(String name, String author, String version, String contact, String website, String license, String charList, String sketchFile) {
        this.name = name;
        this.author = author;
        this.version = version;
        this.contact = contact;
        this.website = website;
        this.license = license;
        this.filePath = sketchFile;
        this.charList = charList;

        Hashtable<String, Object> ret = FontEditorJS.readSketchHeader(filePath);
        this.name = (String) ret.get("Name");
        this.author = (String) ret.get("author");
        this.contact = (String) ret.get("Contact");
        this.language = (String) ret.get("lang");

        this.imageBytes = (byte[]) ret.get("IMG");
        // The checksum stays 0 when the header has no FontCheckSum entry, and any Number type is
        // accepted.
        Number n = (Number) ret.get("FontCheckSum");
        if (n != null)
            this.checksum = n.longValue();
    }

    public static FontInfo fromSketchFile(String file) {
        FontInfo ret = null;
        Hashtable<String, Object> s = FontEditorJS.readSketchHeader(file);
        if (s != null) {
            ret = new FontInfo();
            ret.name = (String) s.get("Name");
            ret.author = (String) s.get("author");
            ret.contact = (String) s.get("Contact");
            ret.language = (String) s.get("lang");
            ret.imageBytes = (byte[]) s.get("IMG");

            ret.filePath = file;
            Number n = (Number) s.get("FontCheckSum");
            if (n != null)
                ret.checksum = n.longValue();

            ret.charList = (String) s.get("CList");
        }

        return ret;
    }
}
