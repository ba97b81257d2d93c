/*
 * A bare View that adds only a context constructor and draws nothing of its own.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.view.View;

public class FontInfoView extends View {

    public FontInfoView(Context context)
    {
        super(context);
    }

}
