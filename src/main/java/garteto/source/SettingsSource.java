/*
 * Declares one method through which an implementer supplies an AppSettings instance.
 */
package garteto.source;

import garteto.settings.AppSettings;

public interface SettingsSource {
    AppSettings getSettings();
}
