/*
 * Turns a list of plain strings or FontMetadata objects into popup rows, each inflated from
 * ui_popup_item with its label set from the item.
 */
package garteto.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontMetadata;

import java.util.ArrayList;

public final class PopupListAdapter extends ArrayAdapter {
    public int gravity;
    public boolean showLanguageCode = false;
    private ArrayList<?> items;
    private Context context;

    public PopupListAdapter(ArrayList<?> arrayList, Context context) {
        // The resource id -1 is not used by getView, which inflates its own layout.
        super(context, -1, arrayList);
        this.items = arrayList;
        this.context = context;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.ui_popup_item, viewGroup, false);
        TextView textView = inflate.findViewById(R.id.label);
        if (items.get(i) instanceof String) {
            textView.setText((String) items.get(i));
        } else {
            FontMetadata fontMetadata = (FontMetadata) items.get(i);
            // A style that differs from the family is added in parentheses; for example, family
            // "Sans" and style "Bold" give "Sans ( Bold ) ", while equal names show the family
            // alone.
            if (!fontMetadata.styleName.equals(fontMetadata.familyName)) {
                textView.setText(fontMetadata.familyName + " ( " + fontMetadata.styleName + " ) ");
            } else {
                textView.setText(fontMetadata.familyName);
            }
        }
        textView.setGravity(gravity);
        // This branch casts the item to FontMetadata, so the list must hold FontMetadata whenever
        // the flag is set; the row then also shows the full name.
        if (showLanguageCode) {
            inflate.findViewById(R.id.lang_code_container).setVisibility(View.VISIBLE);
            ((TextView) inflate.findViewById(R.id.language_id)).setText(((FontMetadata) items.get(i)).fullName);
        }
        return inflate;
    }
}
