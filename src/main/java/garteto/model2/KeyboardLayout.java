/*
 * Keeps a fixed table of on-screen keyboard layouts, one per language name, which is built once in
 * the static initializer when the class loads and read through forLanguage. Each layout holds its
 * letter and symbol rows as newline-separated strings, the XML keyboard resource picked from its
 * script type, and a map from a base key to its long-press variants. Every entry uses the same
 * symbol rows except Armenian, which has its own.
 */
package garteto.model2;

import android.util.ArrayMap;

import com.palabs.fonty.R;

import java.util.ArrayList;

public final class KeyboardLayout {
    /**
     * Keyed by the display language name; ArrayMap replaces the entry on a repeated key, so each
     * name maps to the last layout put for it.
     */
    private static ArrayMap<String, KeyboardLayout> layouts = new ArrayMap<>();
    public String languageName;
    /**
     * Rows of letter keys separated by newlines, top row first; for example,
     * "qwertyuiop\nasdfghjkl\nzxcvbnm" gives three rows.
     */
    public String letterRows;
    /**
     * Maps a one-character key to the string of characters offered as its variants.
     */
    public ArrayMap<String, String> accents;
    public String symbolRows;
    /**
     * Stays 0 when the type passed to the constructor matches none of the switch cases.
     */
    public int xmlResource;

    static {
        // After the two row strings, every argument becomes an accent entry, so the shared
        // punctuation groups such as "?¿!" map "?" to "¿!" just as letter groups like German's
        // "aä" map "a" to "ä".
        layouts.put("English", new KeyboardLayout("latin", "English", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\"));
        layouts.put("German",new KeyboardLayout("latin", "German", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "aä", "sß", "oö", "uü"));
        layouts.put("French", new KeyboardLayout("latin", "French", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "aàâæ", "cç", "eèéêë", "iîï", "yÿ", "oôœ", "uùûü"));
        layouts.put("Italian", new KeyboardLayout("latin", "Italian", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aà", "eèé", "iì", "oòó", "uù"));
        layouts.put("Spanish", new KeyboardLayout("latin", "Spanish", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aà", "nñ", "eè", "iíï", "yý", "oó", "uúü"));
        layouts.put("Polish", new KeyboardLayout("latin", "Polish", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aą", "cć", "eę", "lł", "iîï", "nń", "oó", "sś", "zźż"));
        layouts.put("Romanian", new KeyboardLayout("latin", "Romanian", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aâă", "iî", "sș", "tț"));
        layouts.put("Dutch", new KeyboardLayout("latin", "Dutch", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aáä", "eéë", "ií", "oóö", "uúü"));
        layouts.put("Czech", new KeyboardLayout("latin", "Czech", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aá", "cč", "dď", "eéě", "ií", "nň", "oó", "rř", "sš", "tť", "uúů", "yý", "zž"));
        layouts.put("Danish", new KeyboardLayout("latin", "Danish", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "aåæ", "oø"));
        layouts.put("Portuguese", new KeyboardLayout("latin", "Portuguese", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aàáâã", "cç", "eéê", "ií", "oòóôõ", "uú"));
        layouts.put("Swedish", new KeyboardLayout("latin", "Swedish", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aàäå", "eé", "oö"));
        layouts.put("Finnish", new KeyboardLayout("latin", "Finnish", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aäå", "oö", "sš", "zž"));
        layouts.put("Norwegian Bokmål", new KeyboardLayout("latin", "Norwegian Bokmål", "qwertyuiop\nasdfghjkl\nzxcvbnm", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\","aàåæ", "oòóôø", "eé"));
        layouts.put("Greek", new KeyboardLayout("greek", "Greek", ";ςερτυθιοπ\nασδφγηξκλ\nζχψωβδφνμ", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "ιϊΐί", "υϋύΰ", "ωώ", "οό", "αά", "ηή", "εέ"));
        layouts.put("Russian", new KeyboardLayout("cyrillic", "Russian", "йцукенгшщзх\nфывапролджэ\nячсмитьбю", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "ьъ", "её"));
        layouts.put("Belarusian", new KeyboardLayout("cyrillic", "Belarusian", "йцукенгшщзх\nфывапролджэ\nячсмітьбю", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "её", "уў"));
        // Bulgarian and Georgian pass only the shared punctuation groups, so their letters get no
        // variants.
        layouts.put("Bulgarian", new KeyboardLayout("cyrillic", "Bulgarian", "йцукенгшщзх\nфъвапролджэ\nячсмитьбю", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\"));
        layouts.put("Ukrainian", new KeyboardLayout("cyrillic", "Ukrainian", "йцукенгшщзх\nфівапролджэ\nячсмитьбю", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\", "ьъ", "ії", "гґ"));
        // Armenian has a single accent group and none of the punctuation groups that the other
        // layouts share.
        layouts.put("Armenian", new KeyboardLayout("armenian", "Armenian", "էթփձջրչճժծ\nքոեռտըւիօպ\nասդֆգհյկլխ\nզղցվբնմշ", "1234567890\n@[]()-՟֊.:\n,«»՚՛՜՝՞", "եև"));
        layouts.put("Georgian", new KeyboardLayout("georgian", "Georgian", "ღჯუკენგშწზხც\nფძვთაპროლდჟ\nჭჩყსმიტქბჰ", "1234567890\n@#-&“”\'()/\n*\",:;§…?", "?¿!", "-‐–—_~", "“‘", "”’„‚", "([{«", ")]}»", "*†‡°%№", "\"′″", "/\\"));
        new ArrayList<>();
    }

    /**
     * Takes the script type, display name, letter rows, symbol rows and then any number of accent
     * groups; each group must be non-empty, since its first character is cut off as the key.
     */
    private KeyboardLayout(String type_, String languageName_, String letterRows_, String symbolRows_, String... accents_) {
        switch (type_) {
            case "latin": xmlResource = R.xml.keyboard_latin; break;
            case "armenian": xmlResource = R.xml.keyboard_armenian; break;
            case "cyrillic": xmlResource = R.xml.keyboard_cyrillic; break;
            case "greek": xmlResource = R.xml.keyboard_greek; break;
            case "georgian": xmlResource = R.xml.keyboard_georgian; break;
        }
        languageName = languageName_;
        letterRows = letterRows_;
        symbolRows = symbolRows_;

        // Each entry maps its first character to the accented variants that follow it
        this.accents = new ArrayMap<>();
        // A later group with the same first character replaces the earlier one, and substring(0,
        // 1) takes one UTF-16 unit, so each key is a single char.
        for (String accent : accents_) this.accents.put(accent.substring(0, 1), accent.substring(1));
    }

    /**
     * Returns null for a name not in the table; the lookup needs the exact key, such as "Norwegian
     * Bokmål".
     */
    public static KeyboardLayout forLanguage(String language) {
        return layouts.get(language);
    }
}
