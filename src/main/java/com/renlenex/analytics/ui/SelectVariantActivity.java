/*
 * A picker for a single variant. It decodes the JSON variant list from the launching intent, shows
 * it as a single-choice list with the passed index checked, and on a tap returns the chosen
 * variant text with the original row index as RESULT_OK, then finishes. Leaving with Back sets no
 * OK result, so the caller ignores it.
 */
package com.renlenex.analytics.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.palabs.fonty.R;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.List;

public class SelectVariantActivity extends Activity {
    /**
     * Extra keys shared with ExperimentsActivity; EXTRA_INDEX goes out with the request and comes
     * back unchanged in the result.
     */
    public static final String EXTRA_VARIANTS = "variants";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_VARIANT = "variant";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_variant);
        if (getActionBar() != null) getActionBar().setTitle("Variants");
        final List<String>  variants = DefaultGsonBuilder.getDefaultGson().fromJson(getIntent().getStringExtra(EXTRA_VARIANTS), new TypeToken<List<String>>(){}.getType());
        int selectedIndex = getIntent().getIntExtra(EXTRA_SELECTED, 0);
        ListView listView = (ListView) findViewById(R.id.variants_list);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, variants));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A missing EXTRA_SELECTED defaults to 0, which is "none" in the lists ExperimentsActivity
        // builds.
        listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The result carries the variant's text, not its position in the list.
                intent.putExtra(EXTRA_VARIANT, variants.get(position));
                intent.putExtra(EXTRA_INDEX, getIntent().getIntExtra(EXTRA_INDEX, 0));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        listView.setItemsCanFocus(true);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
}
