package com.calrefen.fontmaker.sp.view;

/**
 * Receiver for an action and for its cancellation.
 */
public interface ActionCallback {
     void onAction ();
     void onCancel ();
}
