package com.calrefen.fontmaker.sp.view;

/**
 * Receiver for a seek bar's progress: each change, and a value that is set.
 */
public interface ActionCallback {
     void onProgressSet ();
     void onProgressChanged ();
}
