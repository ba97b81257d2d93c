/*
 * A Gson model whose variants default to an empty list, so an answer without that key still gives
 * a list. The selected index is set from a variant name, not from a number.
 */
package com.renlenex.analytics.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment from the experiments server, with the variant picked for it on the screen.
 */
public class SettingsExperiment {
    @SerializedName("id")
    private String id;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("variants")
    private List<String> variants = new ArrayList<>();
    @SerializedName("selected_variant_index")
    private int selectedVariantIndex;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getVariants() {
        return variants;
    }

    public int getSelectedVariantIndex() {
        return selectedVariantIndex;
    }

    /** Selects the given variant; an unknown one selects the first entry. */
    public void setSelectedVariantIndex(String variant) {
        // indexOf gives -1 for an absent or null name, and max turns that into 0. With variants
        // ["a", "b", "c"], "c" gives 2 and "z" gives 0; an empty list also gives 0.
        selectedVariantIndex = Math.max(0, variants.indexOf(variant));
    }
}
