package com.larvalabs.svgandroid;

/**
 * Stands in for svg-android's path-data parser helper, which is not on any package registry. It
 * walks an SVG path-data string: pos is the position, skipWhitespace() skips whitespace, advance()
 * steps one character, nextFloat() reads the next number and the separators after it.
 */
public class ParserHelper {
    private final CharSequence s;
    private final int n;
    public int pos;

    public ParserHelper(CharSequence s) {
        this.s = s;
        this.n = s.length();
        this.pos = 0;
    }

    public void skipWhitespace() {
        while (pos < n && Character.isWhitespace(s.charAt(pos)))
            pos++;
    }

    public void advance() {
        if (pos < n)
            pos++;
    }

    /**
     * Reads a number such as "-1.5e3"; a second '.' or a sign ends it, so "1.5.5" and "1-2" give
     * two numbers. Returns NaN where no number starts.
     */
    public float nextFloat() {
        skipWhitespace();
        int start = pos;
        if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+'))
            pos++;
        boolean digits = false;
        while (pos < n && Character.isDigit(s.charAt(pos))) {
            pos++;
            digits = true;
        }
        if (pos < n && s.charAt(pos) == '.') {
            pos++;
            while (pos < n && Character.isDigit(s.charAt(pos))) {
                pos++;
                digits = true;
            }
        }
        if (digits && pos < n && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+'))
                pos++;
            if (pos < n && Character.isDigit(s.charAt(pos))) {
                while (pos < n && Character.isDigit(s.charAt(pos)))
                    pos++;
            } else {
                pos = mark;
            }
        }
        float value = digits ? Float.parseFloat(s.subSequence(start, pos).toString()) : Float.NaN;
        while (pos < n && (s.charAt(pos) == ',' || Character.isWhitespace(s.charAt(pos))))
            pos++;
        return value;
    }
}
