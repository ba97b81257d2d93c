/*
 * Gson model of the settings reply: cross-promotion items, a market URL, two update feature flags
 * and a version number. SettingsRequestCallback stores it in AppSettings.
 */
package garteto.model;

import com.renlenex.common.request.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SettingsResponse extends BaseResponse {
    public static final SettingsResponse DEFAULT = new SettingsResponse();
    @SerializedName("crosspromo")
    public ArrayList<CrossPromotionItem> crossPromotionItems;
    @SerializedName("market_url")
    public String marketUrl = "";
    @SerializedName("use_feature_update_available")
    public Boolean useFeatureUpdateAvailable = false;
    @SerializedName("use_feature_update_required")
    public Boolean useFeatureUpdateRequired = false;
    @SerializedName("version")
    public int version = 1;

    @Override
    public String toString() {
        return "version: " + this.version + " , update_required: " + this.useFeatureUpdateRequired + " , update_available: " + this.useFeatureUpdateAvailable + " , market_url: " + this.marketUrl;
    }
}
