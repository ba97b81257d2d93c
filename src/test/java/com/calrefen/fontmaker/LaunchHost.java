package com.calrefen.fontmaker;

import android.app.Service;
import android.inputmethodservice.InputMethodService;
import android.view.View;

/** What the launcher needs of a started service: its window's view, where it has one. */
final class LaunchHost {
    private LaunchHost() {
    }

    static View windowOf(Service service) {
        if (service instanceof InputMethodService) {
            android.app.Dialog window = ((InputMethodService) service).getWindow();
            return window == null || window.getWindow() == null ? null : window.getWindow().getDecorView();
        }
        return null;
    }
}
