/*
 * Three integer edit-mode constants; values() hands out a clone, so changing the returned array
 * leaves VALUES intact.
 */
package com.calrefen.fontmaker.sp.view;

final class EditMode {

    public static final int IDLE = 1;
    public static final int DEFINE = 2;
    public static final int MOVE = 3;
    private static final int[] VALUES = {IDLE, DEFINE, MOVE};

    private EditMode() {
    }

    public static int[] values() {
        return VALUES.clone();
    }

}
