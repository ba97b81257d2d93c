/*
 * Every method ends in PAanalytics.INSTANCE.logEvent with a new AnalyticsEvent. track, logEvent
 * and trackEvent are one call under three names, and trackGlyphSelected is the only one that adds
 * a parameter. The constants hold event name strings; when one is passed in, only its value
 * reaches AnalyticsEvent, never the field name.
 */
package garteto.analytics;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.event.AnalyticsEvent;

/**
 * The app's analytics calls: each becomes an AnalyticsEvent handed to PAanalytics.
 */
public final class Analytics {
    /**
     * Values are lower snake case, but not always the field name in lower case: EVENT_CREATE_FONT
     * is "create_font", SETTINGS_OK_EVENT is "settings_ok", and IMG2DRAW keeps its digit. Changing
     * a value changes the name logged for every use of that constant.
     */
    public static final String APP_EXIT = "app_exit";
    public static final String BACK = "back";
    public static final String BACK_PRESSED = "back_pressed";
    public static final String BRUSH_BAR = "brush_bar";
    public static final String BRUSH_CALLIGRAPHIC = "brush_calligraphic";
    public static final String BRUSH_NORMAL = "brush_normal";
    public static final String DATA_RESTORED = "data_restored";
    public static final String EDITOR_OPENED = "editor_opened";
    public static final String ERASER_BAR = "eraser_bar";
    public static final String ERASER_DELETE = "eraser_delete";
    public static final String EVENT_CREATE_FONT = "create_font";
    public static final String EVENT_FONT_INFO = "font_info";
    public static final String EVENT_GLYPH_GRID_EXPAND = "glyph_grid_expand";
    public static final String EVENT_NEW_FONT = "new_font";
    public static final String EVENT_PASTE_TO_MANY = "paste_to_many";
    public static final String EVENT_SELECT_ALL = "select_all";
    public static final String FILL_MODE = "fill_mode";
    public static final String FONT_DELETED = "font_deleted";
    public static final String FONT_DUPLICATED = "font_duplicated";
    public static final String GRID_CLOSE = "grid_close";
    public static final String GRID_COLLAPSE = "grid_collapse";
    public static final String GRID_EXPAND = "grid_expand";
    public static final String GRID_HIDE = "grid_hide";
    public static final String GRID_PREVIEW = "grid_preview";
    public static final String GRID_RESET = "grid_reset";
    public static final String GRID_SETTINGS = "grid_settings";
    public static final String HINT_VISIBILITY = "hint_visibility";
    public static final String IMG2DRAW = "img2draw";
    public static final String IMPORT_SVG = "import_svg";
    public static final String KEYBOARD_EVENT = "keyboard_event";
    public static final String NEXT_GLYPH = "next_glyph";
    public static final String OPEN_IN_RENLENEX = "open_in_renlenex";
    public static final String PASTE_TO_GLYPHS = "paste_to_glyphs";
    public static final String PREVIEW = "preview";
    public static final String PREVIEW_CLOSE = "preview_close";
    public static final String PREVIEW_OPENED = "preview_opened";
    public static final String PREVIOUS_GLYPH = "previous_glyph";
    public static final String REDO = "redo";
    public static final String RENLENEX_LAUNCH = "renlenex_launch";
    public static final String RESET_FONT = "reset_font";
    public static final String SCREENSHOT = "screenshot";
    public static final String SELECT_APPLY_HINT = "select_apply_hint";
    public static final String SELECT_COPY = "select_copy";
    public static final String SELECT_PASTE = "select_paste";
    public static final String SETTINGS_OK_EVENT = "settings_ok";
    public static final String SETTINGS_OPENED = "settings_opened";
    public static final String SHARE_FONT = "share_font";
    public static final String SHARE_MAIL = "share_mail";
    public static final String SHARE_OPENED = "share_opened";
    public static final String SIZE_CHANGED = "size_changed";
    public static final String SMOOTH = "smooth";
    public static final String STROKE_FILL = "stroke_fill";
    public static final String SVG_IMPORTED = "svg_imported";
    public static final String TEXT_SIZE_CHANGE = "text_size_change";
    public static final String UNDO = "undo";

    private Analytics() {
    }

    /**
     * Builds an event with no parameters. The name is passed through as given, since nothing here
     * checks it against the constants.
     */
    public static void track(String event) {
        PAanalytics.INSTANCE.logEvent(new AnalyticsEvent(event));
    }

    /**
     * Alias of track; an event logged through any of the three names is the same.
     */
    public static void logEvent(String event) {
        track(event);
    }

    /**
     * Second alias. It adds nothing, so a change in track applies here too.
     */
    public static void trackEvent(String event) {
        track(event);
    }

    /** Which glyph view the glyph was picked in ("classic_grid" or "linear"). */
    public static void trackGlyphSelected(String view) {
        AnalyticsEvent event = new AnalyticsEvent("glyph_selected");
        event.addParam("view", view);
        PAanalytics.INSTANCE.logEvent(event);
    }
}
