/*
 * Mutable int holder whose value field is changed in place.
 */
package com.calrefen.fontmaker.sp.view;

public final class IntBox {

    public int value = 0;

    IntBox (int value) {
        this.value = value;
    }
}
