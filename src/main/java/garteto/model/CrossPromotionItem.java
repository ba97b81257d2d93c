/*
 * Gson model for one cross-promotion entry that maps snake_case JSON keys to fields. Every string
 * starts as "", so a key missing from the JSON leaves an empty string rather than null.
 */
package garteto.model;

import com.renlenex.common.request.BaseResponse;
import com.google.gson.annotations.SerializedName;

public final class CrossPromotionItem extends BaseResponse {
    @SerializedName("action_url")
    public String actionUrl = "";
    @SerializedName("bundle_id")
    public String bundleId = "";
    @SerializedName("button_text")
    public String buttonText = "";
    @SerializedName("icon_url")
    public String iconUrl = "";
    @SerializedName("text")
    public String text = "";
    @SerializedName("title")
    public String title = "";

    static {
        new CrossPromotionItem();
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
