/*
 * Groups a title view with its matching description view.
 */
package com.calrefen.fontmaker.service;

import android.widget.TextView;

final class TextPair {
    public TextView titleText;
    public TextView descriptionText;
}
