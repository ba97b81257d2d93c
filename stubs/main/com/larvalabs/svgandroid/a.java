package com.larvalabs.svgandroid;

/**
 * Stands in for svg-android's path-data ParserHelper (under the name the app calls it by), which
 * is not on any package registry. It walks an SVG path-data string: field a is the position,
 * a() skips whitespace, b() steps one character, c() reads the next number and the separators
 * after it.
 */
public class a {
    private final CharSequence s;
    private final int n;
    public int a;

    public a(CharSequence s) {
        this.s = s;
        this.n = s.length();
        this.a = 0;
    }

    public void a() {
        while (a < n && Character.isWhitespace(s.charAt(a)))
            a++;
    }

    public void b() {
        if (a < n)
            a++;
    }

    /**
     * Reads a number such as "-1.5e3"; a second '.' or a sign ends it, so "1.5.5" and "1-2" give
     * two numbers. Returns NaN where no number starts.
     */
    public float c() {
        a();
        int start = a;
        if (a < n && (s.charAt(a) == '-' || s.charAt(a) == '+'))
            a++;
        boolean digits = false;
        while (a < n && Character.isDigit(s.charAt(a))) {
            a++;
            digits = true;
        }
        if (a < n && s.charAt(a) == '.') {
            a++;
            while (a < n && Character.isDigit(s.charAt(a))) {
                a++;
                digits = true;
            }
        }
        if (digits && a < n && (s.charAt(a) == 'e' || s.charAt(a) == 'E')) {
            int mark = a++;
            if (a < n && (s.charAt(a) == '-' || s.charAt(a) == '+'))
                a++;
            if (a < n && Character.isDigit(s.charAt(a))) {
                while (a < n && Character.isDigit(s.charAt(a)))
                    a++;
            } else {
                a = mark;
            }
        }
        float value = digits ? Float.parseFloat(s.subSequence(start, a).toString()) : Float.NaN;
        while (a < n && (s.charAt(a) == ',' || Character.isWhitespace(s.charAt(a))))
            a++;
        return value;
    }
}
