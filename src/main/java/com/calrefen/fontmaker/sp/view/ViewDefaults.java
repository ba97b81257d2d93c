/*
 * Empty class with a package-private constructor and no members.
 */
package com.calrefen.fontmaker.sp.view;

public class ViewDefaults {

    ViewDefaults () {
    }

}
