/*
 * Mutable holder pairing a name with an integer index starting at zero.
 */
package com.calrefen.fontmaker.filechooser.utils;

public final class ItemInfo {
	public String name = null;
	public int index = 0;

	public ItemInfo(String name) {
		this.name = name;
	}
}
