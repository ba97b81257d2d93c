package com.calrefen.fontmaker.sp.view;

/**
 * Mutable int holder; callers read and write value directly.
 */
public final class IntBox {

    public int value = 0;

    /**
     * The byte argument is ignored.
     */
    IntBox (int value, byte unused) {
        this (value);
    }

    private IntBox (int value) {
        this.value = value;
    }
}
