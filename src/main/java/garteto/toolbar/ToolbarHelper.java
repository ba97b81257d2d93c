/*
 * setup hands UiUtils.setBackButton a listener that calls the activity's onBackPressed, so the
 * navigation icon does whatever the activity does on Back.
 */
package garteto.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Toolbar set-up shared by screens: the back arrow as navigation icon, acting like Back.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
    }

    public static void setup(Toolbar toolbar, final Activity activity) {
        android.support.constraint.UiUtils.setBackButton(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
