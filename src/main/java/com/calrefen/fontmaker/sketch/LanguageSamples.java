/*
 * Holds a static table of languages and their character sets, and uses it to describe what a font
 * covers and what text to show in it. The static block fills the language map and then calls
 * getLanguages. That call keeps only languages the platform has a locale for, writes display names
 * and codes onto the shared FontMetadata objects, and caches them in two parallel vectors.
 * getLanguageCoverage and getLanguageCodePoints test fonts or build code point lists from those
 * entries, and toLanguageKey and toDisplayName translate between display names and map keys. A
 * separate Unicode block table lives in three parallel vectors that stay null until loadBlocks
 * parses a block list, and getSampleText rotates through fixed sample lines per script.
 */
package com.calrefen.fontmaker.sketch;

import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Scanner;
import java.util.Vector;

import org.apache.batik.svggen.font.Font;
import org.apache.commons.lang3.ArrayUtils;

public final class LanguageSamples {
    /**
     * One shared digit string, reused as the digits set of every language entry.
     */
    private static String[] digits;
    /**
     * Keyed by the English language name, which is what Locale.getDisplayLanguage(Locale.US) must
     * return for getLanguages to pick an entry up. The values are the same objects that
     * getLanguages and getLanguage hand out, so fields written in one place are visible through
     * every path.
     */
    private static ArrayMap<String, FontMetadata> languages;
    /**
     * Fixed to English: getLanguages uses it for familyName and to choose which language moves to
     * the front of the list.
     */
    private static Locale locale;
    /**
     * languageList and languageKeys are parallel: the entry at index n of one belongs to the key
     * at index n of the other, and getLanguages rebuilds both when their sizes differ.
     */
    private static Vector<FontMetadata> languageList;
    private static Vector<String> languageKeys;
    /**
     * Parallel to blockStarts and blockEnds; a block's position here is the index of its range in
     * the other two.
     */
    private static Vector<Character.UnicodeBlock> blocks;
    private static Vector<Integer> blockStarts;
    private static Vector<Integer> blockEnds;
    /**
     * getSampleText relies on this layout: 0 Armenian, 1 Greek, 2 Georgian, 3 to 5 Latin, 6 to 8
     * Cyrillic.
     */
    private static String[] sampleTexts;
    /**
     * Rotation counters for getSampleText that persist across calls. Each holds the next offset, 0
     * to 2, within its script's three samples, and can sit at 3 until the next call wraps it.
     */
    private static byte latinIndex;
    private static byte cyrillicIndex;

    static {
        digits = new String[]{"0123456789"};
        languages = new ArrayMap();
        // Each entry is built from several character strings, the shared digit string and, as the
        // last argument, a script name. That name uses the same words as the cases of
        // getSampleText and getLanguageForScript.
        languages.put("Armenian", new FontMetadata("", "\u0561\u0562\u0563\u0564\u0565\u0566\u0567\u0568\u0569\u056a\u056b\u056c\u056d\u056e\u056f\u0570\u0571\u0572\u0573\u0574\u0575\u0576\u0577\u0578\u0579\u057a\u057b\u057c\u057d\u057e\u057f\u0580\u0581\u0582\u0583\u0584\u0587\u0585\u0586\u0531\u0532\u0533\u0534\u0535\u0536\u0537\u0538\u0539\u053a\u053b\u053c\u053d\u053e\u053f\u0540\u0541\u0542\u0543\u0544\u0545\u0546\u0547\u0548\u0549\u054a\u054b\u054c\u054d\u054e\u054f\u0550\u0551\u0552\u0553\u0554\u0555\u0556", "", digits[0], ",.:\u00ab\u00bb\u055a\u055b\u055c\u055d\u055e\u055f\u058a", "Armenian"));
        languages.put("English", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz" + "abcdefghijklmnopqrstuvwxyz".toUpperCase(), "", digits[0], "!\"#&\'()*,-./:;?@[]\u00a7\u2010\u2013\u2014\u2018\u2019\u201c\u201d\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("German", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00df\u00e4\u00f6\u00fcABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc", "\u00e0\u00e1\u00e2\u00e3\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f8\u00f9\u00fa\u00fb\u00ff\u0101\u0103\u0113\u0115\u011f\u012b\u012d\u0130\u0131\u014d\u014f\u0153\u015f\u016b\u016d", digits[0], "!\"#&\'()*,-./:;?@[]{}\u00a7\u00ab\u00bb\u2010\u2013\u2014\u2018\u201a\u201c\u201e\u2026", "Latin"));
        languages.put("French", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e0\u00e2\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00f4\u00f9\u00fb\u00fc\u00ff\u0153ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c2\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00ce\u00cf\u00d4\u00d9\u00db\u00dc\u0178\u0152", "\u00e1\u00e3\u00e4\u00e5\u00ec\u00ed\u00f1\u00f2\u00f3\u00f6\u00f8\u00fa\u0101\u0113\u012b\u01d4", digits[0], "!\"#&()*,-./:;?@[]\u00a7\u00ab\u00bb\u2010\u2013\u2014\u2019\u201c\u201d\u2020\u2021\u2026", "Latin"));
        languages.put("Italian", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e0\u00e8\u00e9\u00ec\u00f2\u00f3\u00f9ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c8\u00c9\u00cc\u00d2\u00d3\u00d9", "\u00aa\u00ba\u00df\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00ea\u00eb\u00ed\u00ee\u00ef\u00f1\u00f4\u00f5\u00f6\u00f8\u00fa\u00fb\u00fc\u00ff\u0153", digits[0], "!\"\'(),-./:;?@[]{}\u00ab\u00bb\u2014\u2019\u201c\u201d\u2026", "Latin"));
        languages.put("Spanish", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e1\u00e9\u00ed\u00ef\u00f1\u00f3\u00fa\u00fc\u00fdABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c1\u00c9\u00cd\u00cf\u00d1\u00d3\u00da\u00dc\u00dd", "\u00aa\u00ba\u00e0\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00ea\u00eb\u00ec\u00ee\u00f2\u00f4\u00f6\u00f8\u00f9\u00fb\u00ff\u0101\u0103\u0113\u0115\u012b\u012d\u014d\u014f\u0153\u016b\u016d", digits[0], "!\"#&\'()*,-./:;?@[\\]\u00a1\u00a7\u00ab\u00bb\u00bf\u2010\u2013\u2014\u2018\u2019\u201c\u201d\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("Polish", new FontMetadata("", "abcdefghijklmnoprstuwyz\u00f3\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017cABCDEFGHIJKLMNOPRSTUWYZ\u00d3\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b", "qvx\u00df\u00e0\u00e2\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00f4\u00f6\u00f9\u00fb\u00fc\u00ff\u0153", digits[0], "!\"#%&\'()*,-./:;?@[]{}~\u00a7\u00ab\u00b0\u00bb\u2010\u2013\u2014\u201d\u201e\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("Romanian", new FontMetadata("", "abcdefghijklmnoprstuvxz\u00e2\u00ee\u0103\u0219\u021bABCDEFGHIJKLMNOPRSTUVXZ\u00c2\u00ce\u0102\u0218\u021a", "qwy\u00e0\u00e1\u00e4\u00e5\u00e7\u00e8\u00e9\u00ea\u00eb\u00f1\u00f6\u00fc\u015f\u0163", digits[0], "!\"\'()*,-./:;?@[]\u00ab\u00bb\u2010\u2013\u2014\u2018\u201c\u201d\u201e\u2026", "Latin"));
        languages.put("Dutch", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e1\u00e4\u00e9\u00eb\u00ed\u00ef\u00f3\u00f6\u00fa\u00fcij\u00edjABCDEFGHIJKLMNOPQRSTUVWXYZ", "\u00e0\u00e2\u00e3\u00e5\u00e6\u00e7\u00e8\u00ea\u00ee\u00f1\u00f4\u00f8\u00f9\u00fb\u00ff\u0153", digits[0], "!\"#&\'()*,-./:;?@[]\u00a7\u2010\u2013\u2014\u2018\u2019\u201c\u201d\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("Czech", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e1\u00e9\u00ed\u00f3\u00fa\u00fd\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u017echABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u017dCH", "\u00e0\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00ea\u00eb\u00ec\u00ee\u00ef\u00f1\u00f2\u00f4\u00f6\u00f8\u00f9\u00fb\u00fc\u00ff\u0101\u0103\u0113\u0115\u012b\u012d\u013e\u0142\u014d\u014f\u0153\u0155\u016b\u016d", digits[0], "!&()*,-./:;?@[]\u00a7\u2010\u2013\u2018\u201a\u201c\u201e\u2026", "Latin"));
        languages.put("Danish", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e5\u00e6\u00f8ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c5\u00c6\u00d8", "\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ed\u00ee\u00ef\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc\u00ff\u0153\u01ff", digits[0], "!\"#&\'()*,-./:;?@[]\u00a7\u2010\u2013\u2018\u2019\u201c\u201d\u2020\u2026\u2032\u2033", "Latin"));
        languages.put("Portuguese", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e0\u00e1\u00e2\u00e3\u00e7\u00e9\u00ea\u00ed\u00f2\u00f3\u00f4\u00f5\u00faABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c1\u00c2\u00c3\u00c7\u00c9\u00ca\u00cd\u00d2\u00d3\u00d4\u00d5\u00da", "\u00aa\u00ba\u00e4\u00e5\u00e6\u00e8\u00eb\u00ec\u00ee\u00ef\u00f1\u00f6\u00f8\u00f9\u00fb\u00fc\u00ff\u0101\u0103\u0113\u0115\u012b\u012d\u014d\u014f\u0153\u016b\u016d", digits[0], "!\"#&\'()*,-./:;?@[]\u00a7\u2010\u2013\u2014\u2018\u2019\u201c\u201d\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("Swedish", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e0\u00e4\u00e5\u00e9\u00f6ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c4\u00c5\u00c9\u00d6", "\u00e1\u00e2\u00e3\u00e6\u00e7\u00eb\u00ed\u00ee\u00ef\u00f1\u00f3\u00f8\u00fa\u00fc\u00ff\u0101\u012b", digits[0], "!\"#&\'()*,-./:;?@[]\u00a7\u2010\u2013\u2014\u2018\u2019\u201c\u201d\u2020\u2021\u2026\u2032\u2033", "Latin"));
        languages.put("Finnish", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e4\u00e5\u00f6\u0161\u017eABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00c5\u00d6\u0160\u017d", "\u00df\u00e0\u00e1\u00e2\u00e3\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0101\u0103\u0105\u0107\u010b\u010d\u010f\u0111\u0113\u0117\u0119\u011b\u011f\u0123\u0127\u012b\u012f\u0130\u0131\u0137\u013a\u013c\u013e\u0142\u0144\u0146\u0148\u014b\u0151\u0153\u0155\u0159\u015b\u015d\u015f\u0163\u0165\u0167\u016b\u016f\u0171\u0173\u017a\u017c\u01e5\u01e7\u01e9\u01ef\u021f\u0292", digits[0], "!#&()*,./:;?@[\\]\u00a7\u00bb\u2010\u2013\u2019\u201d\u2026", "Latin"));
        languages.put("Norwegian Bokm\u00e5l", new FontMetadata("", "abcdefghijklmnopqrstuvwxyz\u00e0\u00e5\u00e6\u00e9\u00f2\u00f3\u00f4\u00f8ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c5\u00c6\u00c9\u00d2\u00d3\u00d4\u00d8", "\u00e1\u00e3\u00e4\u00e7\u00e8\u00ea\u00ed\u00f1\u00f6\u00fa\u00fc\u010d\u0111\u0144\u014b\u0161\u0167\u017e\u01ce", digits[0], "!\"\'()*,-./:;?@[\\]{}\u00a7\u00ab\u00bb\u2013", "Latin"));
        languages.put("Russian", new FontMetadata("", "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f", "", digits[0], "!\"#&\'()*,-./:;?@[]{}\u00a7\u00ab\u00bb\u2010\u2013\u2014\u2018\u201a\u201c\u201e\u2026", "Cyrillic"));
        languages.put("Belarusian", new FontMetadata("", "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u044b\u044c\u044d\u044e\u044f\u0451\u0456\u045e\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u042b\u042c\u042d\u042e\u042f\u0401\u0406\u040e", "", digits[0], "!(),-.:;?[]{}", "Cyrillic"));
        languages.put("Bulgarian", new FontMetadata("", "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044c\u044e\u044f\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042e\u042f", "\u044b\u044d\u0450\u0451\u045d\u0463\u046b", digits[0], "!\"\'()*,-./:;?[]\u00a7\u2010\u2013\u2014\u2018\u201a\u201c\u201e\u2026\u2033\u2116", "Cyrillic"));
        languages.put("Ukrainian", new FontMetadata("", "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044c\u044e\u044f\u0454\u0456\u0457\u0491\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042e\u042f\u0404\u0406\u0407\u0490\u02bc", "\u044a\u044b\u044d\u0451\u0430", digits[0], "!\"\'()*,-./:;?@[\\]{}\u00a7\u00ab\u00bb\u2013\u201c\u201e\u2116", "Cyrillic"));
        languages.put("Greek", new FontMetadata("", "\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c2\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u03ca\u03cb\u03cc\u03cd\u03ce\u0390\u03ac\u03ad\u03ae\u03af\u03b0\u0391\u0392\u0393\u0394\u0395\u0396\u0397\u0398\u0399\u039a\u039b\u039c\u039d\u039e\u039f\u03a0\u03a1\u03a3\u03a4\u03a5\u03a6\u03a7\u03a8\u03a9\u03aa\u03ab\u038c\u038e\u038f\u0386\u0388\u0389\u0301", "\u1f00\u1f01\u1f02\u1f03\u1f04\u1f05\u1f06\u1f07\u1f10\u1f11\u1f12\u1f13\u1f14\u1f15\u1f20\u1f21\u1f22\u1f23\u1f24\u1f25\u1f26\u1f27\u1f30\u1f31\u1f32\u1f33\u1f34\u1f35\u1f36\u1f37\u1f42\u1f43\u1f44\u1f50\u1f51\u1f52\u1f53\u1f54\u1f55\u1f56\u1f57\u1f62\u1f63\u1f64\u1f65\u1f66\u1f67\u1f70\u1f72\u1f74\u1f76\u1f78\u1f7a\u1f7c\u1fb6\u1fc6\u1fd2\u1fd6\u1fd7\u1fe2\u1fe6\u1fe7\u1ff6", digits[0], "!\"&()*,-./:;@[\\]\u00a7\u00ab\u00bb\u2010\u2013\u2014\u2026", "Greek"));
        languages.put("Georgian", new FontMetadata("", "\u10d0\u10d1\u10d2\u10d3\u10d4\u10d5\u10d6\u10d7\u10d8\u10d9\u10da\u10db\u10dc\u10dd\u10de\u10df\u10e0\u10e1\u10e2\u10e3\u10e4\u10e5\u10e6\u10e7\u10e8\u10e9\u10ea\u10eb\u10ec\u10ed\u10ee\u10ef\u10f0", "\u10f1\u10f2\u10f3\u10f4\u10f5\u10f6\u10f7\u10f8\u10f9\u10fa\u2d00\u2d01\u2d02\u2d03\u2d04\u2d05\u2d06\u2d07\u2d08\u2d09\u2d0a\u2d0b\u2d0c\u2d0d\u2d0e\u2d0f\u2d10\u2d11\u2d12\u2d13\u2d14\u2d15\u2d16\u2d17\u2d18\u2d19\u2d1a\u2d1b\u2d1c\u2d1d\u2d1e\u2d1f\u2d20\u2d21\u2d22\u2d23\u2d24\u2d25", digits[0], "!#&\'()*,-./:;?@[]{}\u00a7\u00ab\u00bb\u10fb\u2010\u2013\u2014\u2018\u201a\u201c\u201e\u2020\u2021\u2026\u2032\u2033\u2116", "Georgian"));
        locale = new Locale("en");
        languageList = new Vector();
        languageKeys = new Vector();
        // This must run after the map is filled and both vectors exist, because getLanguages reads
        // the map and fills the vectors; this first call is the one that scans the locales.
        getLanguages();
        sampleTexts = new String[]{
                "\u0540\u0561\u0575\u0565\u0580\u0565\u0576\u0568\u055d \u0570\u0576\u0564\u0565\u057e\u0580\u0578\u057a\u0561\u056f\u0561\u0576 \u056c\u0565\u0566\u057e\u0561\u0568\u0576\u057f\u0561\u0576\u056b\u0584\u056b \u056b\u0576\u0584\u0576\u0578\u0582\u0580\u0578\u0582\u0575\u0576 \u0573\u0575\u0578\u0582\u0572 \u0567",
                "\u0396\u03b1\u03c6\u03b5\u03af\u03c1\u03b9 \u03b4\u03ad\u03be\u03bf\u03c5 \u03c0\u03ac\u03b3\u03ba\u03b1\u03bb\u03bf, \u03b2\u03b1\u03b8\u1ff6\u03bd \u03c8\u03c5\u03c7\u1fc6\u03c2 \u03c4\u1f78 \u03c3\u1fc6\u03bc\u03b1",
                "\u10e5\u10d0\u10e0\u10d7\u10e3\u10da\u10d8 \u10d4\u10dc\u10d0 \u10d9\u10d0\u10d5\u10d9\u10d0\u10e1\u10d8\u10e3\u10e0 \u10d4\u10dc\u10d0\u10d7\u10d0 \u10dd\u10ef\u10d0\u10ee\u10d8\u10e1, \u10e5\u10d0\u10e0\u10d7\u10d5\u10d4\u10da\u10e3\u10e0 \u10d4\u10dc\u10d0\u10d7\u10d0 \u10ef\u10d2\u10e3\u10e4\u10e1 \u10db\u10d8\u10d4\u10d9\u10e3\u10d7\u10d5\u10dc\u10d4\u10d1\u10d0",
                "The public was amazed to view the quickness and dexterity of the juggler",
                "Amazingly few discotheques provide jukeboxes",
                "The quick brown fox jumps over a lazy dog",
                "\u0421\u044a\u0435\u0448\u044c \u0436\u0435 \u0435\u0449\u0451 \u044d\u0442\u0438\u0445 \u043c\u044f\u0433\u043a\u0438\u0445 \u0444\u0440\u0430\u043d\u0446\u0443\u0437\u0441\u043a\u0438\u0445 \u0431\u0443\u043b\u043e\u043a, \u0434\u0430 \u0432\u044b\u043f\u0435\u0439 \u0447\u0430\u044e",
                "\u0412 \u0447\u0430\u0449\u0430\u0445 \u044e\u0433\u0430 \u0436\u0438\u043b \u0431\u044b \u0446\u0438\u0442\u0440\u0443\u0441? \u0414\u0430, \u043d\u043e \u0444\u0430\u043b\u044c\u0448\u0438\u0432\u044b\u0439 \u044d\u043a\u0437\u0435\u043c\u043f\u043b\u044f\u0440!",
                "\u0414\u0440\u0443\u0433 \u043c\u043e\u0439 \u044d\u043b\u044c\u0444! \u042f\u0448\u043a\u0435 \u0431 \u0441\u0432\u0451\u0437 \u043f\u0442\u0438\u0446 \u044e\u0436\u043d\u044b\u0445 \u0447\u0430\u0449!"
        };
        latinIndex = 0;
        cyrillicIndex = 0;
    }

    /**
     * Builds the block table from a text block list and replaces any earlier table. Until this
     * runs the block getters have no table to read, because the three vectors are still null.
     */
    public static void loadBlocks(String content) {
        int i = 0;
        // Read through the block list and collect each block's name and range
        blocks = new Vector();
        blockStarts = new Vector();
        blockEnds = new Vector();
        Scanner s = new Scanner(content);
        String line;

        while (s.hasNextLine()) {
            line = s.nextLine();

            // Data lines look like "start..end; name"; comments and blank lines are skipped
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                // Example line "0000..007F; Basic Latin": pos is 4 and pos1 is 10, so the start
                // parses from hex "0000" to 0, the end from "007F" to 127, and "BASIC LATIN" is
                // the name looked up.
                int pos = line.indexOf("..");
                int pos1 = line.indexOf("; ");
                // forName runs first, and Character.UnicodeBlock.forName throws for names the
                // runtime does not know, so such a line is skipped before anything is added.
                try {
                    blocks.add(Character.UnicodeBlock.forName(line.substring(pos1 + 2).toUpperCase()));
                    blockStarts.add(Integer.parseInt(line.substring(0, pos), 16));
                    blockEnds.add(Integer.parseInt(line.substring(pos + 2, pos1), 16));
                } catch (Exception | Error ignored) {
                }

                // Counts every data line, including lines whose block was rejected, so the logged
                // total can exceed getBlockCount.
                i++;
            }
        }
        Log.i("SMAIN", "LINE NUMBER = " + i);
    }

    /**
     * Finds the block's position in blocks and reads the same position in blockStarts; returns -1
     * when the block was not loaded.
     */
    public static int getBlockStart(Character.UnicodeBlock block) {
        return blocks.contains(block) ? blockStarts.elementAt(blocks.indexOf(block)) : -1;
    }

    public static int getBlockEnd(Character.UnicodeBlock block) {
        return blocks.contains(block) ? blockEnds.elementAt(blocks.indexOf(block)) : -1;
    }

    /**
     * Inclusive range size: for Basic Latin, 0 to 127 gives 127 - 0 + 1 = 128.
     */
    public static int getBlockSize(Character.UnicodeBlock name) {
        int start = getBlockStart(name);
        int end = getBlockEnd(name);
        return end - start + 1;
    }

    /**
     * Writes block names from index 1 onward and leaves index 0 to the caller, so names needs at
     * least getBlockCount() + 1 slots or an ArrayIndexOutOfBoundsException is thrown. The names
     * come from UnicodeBlock.toString, the constant-style form such as BASIC_LATIN.
     */
    public static void fillBlockNames(String[] names) {
        int i = 1;
        for (Character.UnicodeBlock block : blocks) {
            names[i] = block.toString();
            i++;
        }
    }

    public static int getBlockCount() {
        return blocks.size();
    }

    /**
     * Matches on familyName, the display name set by getLanguages, not on the map key. Returns an
     * empty array when no language matches. The sample is letters + digits + punctuation, with
     * one int per code point, so a surrogate pair gives one element.
     */
    public static int[] getLanguageCodePoints(String language) {
        int[] codePoints = {};
        for (FontMetadata metaData : languages.values()) {
            if (metaData.familyName.equals(language)) {
                String sample = metaData.letters + metaData.digits + metaData.punctuation;
                if (sample != null) {
                    int count = sample.codePointCount(0, sample.length());
                    codePoints = new int[count];
                    for (int i = 0; i < codePoints.length; i++) {
                        // offsetByCodePoints turns code point index i into a char index, so the
                        // two chars of a surrogate pair are read as one value and never split.
                        codePoints[i] = sample.codePointAt(sample.offsetByCodePoints(0, i));
                    }
                }
                // Stops at the first match, and ArrayMap iterates in its own internal order, not
                // in the order of the puts above.
                break;
            }
        }
        return codePoints;
    }

    /**
     * The scan over Locale.getAvailableLocales runs only when the cache is empty or out of step;
     * later calls only redo the reordering. Each call returns a fresh copy, so callers can change
     * the returned list without touching the cache. Which languages appear depends on the locales
     * the device offers, and their order follows that array.
     */
    public static ArrayList<FontMetadata> getLanguages() {
        Locale systemLocale = locale;
        if (languageList.isEmpty() || languageList.size() != languageKeys.size()) {
            Locale[] array = Locale.getAvailableLocales();
            languageList.clear();
            languageKeys.clear();
            for (Locale itemLocale :
                    array) {
                // Many locales share a language, such as en_US and en_GB, so the contains check
                // keeps only the first one.
                String key = itemLocale.getDisplayLanguage(Locale.US);
                if (!languageKeys.contains(key) && languages.containsKey(key)) {
                    // Writes into the shared map value. familyName is the language name in locale,
                    // styleName is its name in its own language, fullName is the three-letter ISO
                    // 639 code, and uniqueId is the map key that toLanguageKey hands back.
                    FontMetadata m = languages.get(key);
                    m.familyName = itemLocale.getDisplayLanguage(systemLocale);
                    m.styleName = itemLocale.getDisplayLanguage(itemLocale);
                    m.fullName = itemLocale.getISO3Language();
                    m.uniqueId = key;
                    languageList.add(m);
                    languageKeys.add(key);
                }
            }
        }
        // Moves the language of locale to the front. If English sits at index 3, it is removed
        // there and reinserted at 0, shifting the first three entries down. Index 0 needs no move,
        // and -1 means the language is absent.
        int index = languageKeys.indexOf(systemLocale.getDisplayLanguage(Locale.US));
        if (index > 0) {
            languageKeys.removeElementAt(index);
            FontMetadata m = languageList.remove(index);
            languageKeys.insertElementAt(systemLocale.getDisplayLanguage(Locale.US), 0);
            languageList.insertElementAt(m, 0);
        }
        return new ArrayList<>(languageList);
    }

    /**
     * Reverse of toDisplayName: maps a familyName to its map key, or returns null when nothing
     * matches. Both methods depend on fields that getLanguages writes.
     */
    public static String toLanguageKey(String value) {
        for (FontMetadata m :
                languages.values()) {
            if (m.familyName.equals(value)) {
                return m.uniqueId;
            }
        }
        return null;
    }

    /**
     * Maps a map key back to its familyName; returns null when no entry has that uniqueId.
     */
    public static String toDisplayName(String value) {
        for (FontMetadata m :
                languages.values()) {
            if (m.uniqueId.equals(value)) {
                return m.familyName;
            }
        }
        return null;
    }

    /**
     * With a null path no code points are read, so every result has empty letters and a
     * coverage of 0.
     */
    public static FontMetadata[] getLanguageCoverage(String path) {
        int[] codePoints = new int[0];
        if (path != null) {
            codePoints = Font.getCodes(path);
        }
        ArrayList<FontMetadata> array = getLanguages();
        FontMetadata[] coverage = new FontMetadata[array.size()];
        int i = 0;
        // One buffer serves all languages and is emptied at the end of each pass, so each result
        // holds only its own matches.
        StringBuffer buffer = new StringBuffer();
        for (FontMetadata metaData : array) {
            String languageSample = metaData.letters + metaData.digits + metaData.punctuation;
            if (codePoints != null && codePoints.length != 0) {
                int count = languageSample.codePointCount(0, languageSample.length());
                for (int ii = 0; ii < count; ii++) {
                    // ii is used as a char index. This matches the code point index as long as
                    // every character in the sample is a single char, which holds for every entry
                    // in the table above.
                    int k = languageSample.codePointAt(ii);
                    // ArrayUtils.contains scans the whole code point array for each character, so
                    // cost grows with sample length times the number of font code points.
                    if (ArrayUtils.contains(codePoints, k)) {
                        buffer.append(Character.toChars(k));
                    }
                }
            }
            // Builds a separate result object instead of changing the shared map entry, and copies
            // only the naming fields and url. letters now holds only the covered characters, not
            // the full set.
            coverage[i] = new FontMetadata((byte) 0);
            coverage[i].familyName = metaData.familyName;
            coverage[i].styleName = metaData.styleName;
            coverage[i].fullName = metaData.fullName;
            coverage[i].letters = buffer.toString();
            // Share of covered chars, truncated toward zero: 60 found in an 80-char sample gives
            // 60 / 80 * 100 = 75, and 79 of 80 gives 98.
            coverage[i].coverage = (int) ((float) coverage[i].letters.length() / languageSample.length() * 100);
            coverage[i].url = metaData.url;
            buffer.delete(0, buffer.length());
            i++;
        }
        // Best covered languages first
        Arrays.sort(coverage, new Comparator<FontMetadata>() {
            @Override
            public int compare(FontMetadata fontMetadata, FontMetadata fontMetadata1) {
                // Sorts descending by coverage. Values lie in 0..100, so the subtraction cannot
                // overflow.
                return fontMetadata1.coverage - fontMetadata.coverage;
            }
        });
        return coverage;
    }

    /**
     * Looks up by English map key, as returned by getLanguageForScript or toLanguageKey. It
     * returns the shared instance, so changes to it show up in later getLanguages results.
     */
    public static FontMetadata getLanguage(String key) {
        return languages.containsKey(key) ? languages.get(key) : null;
    }

    /**
     * Unknown scripts get the first Latin sample without advancing the Latin rotation. The script
     * is compared after toUpperCase, so "Latin" and "LATIN" match alike; a null script throws
     * NullPointerException.
     */
    public static String getSampleText(String script) {
        String result = sampleTexts[3];
        switch (script.toUpperCase()) {
            case "ARMENIAN":
                result = sampleTexts[0];
                break;
            case "LATIN":
                // Successive Latin calls return samples 3, 4, 5, 3 and so on. After the third call
                // latinIndex is 3, which fails the <= 2 test and wraps to 0 before use.
                latinIndex = latinIndex <= 2 ? latinIndex : 0;
                result = sampleTexts[3 + latinIndex];
                latinIndex++;
                break;
            case "CYRILLIC":
                // Same rotation over samples 6 to 8.
                cyrillicIndex = cyrillicIndex <= 2 ? cyrillicIndex : 0;
                result = sampleTexts[6 + cyrillicIndex];
                cyrillicIndex++;
                break;
            case "GREEK":
                result = sampleTexts[1];
                break;
            case "GEORGIAN":
                result = sampleTexts[2];
                break;
        }
        return result;
    }

    /**
     * Gives the map key of one representative language per script, for use with getLanguage; the
     * case words match the script names in the entries above. Unknown scripts give null.
     */
    public static String getLanguageForScript(String script) {
        String result = null;
        switch (script.toUpperCase()) {
            case "ARMENIAN":
                result = "Armenian";
                break;
            case "LATIN":
                result = "English";
                break;
            case "CYRILLIC":
                result = "Russian";
                break;
            case "GREEK":
                result = "Greek";
                break;
            case "GEORGIAN":
                result = "Georgian";
                break;
        }
        return result;
    }

}
