/*
 * Handles a tap in the language list: it hides the list, sets the editor's current Unicode block
 * from the tapped name, writes that name on the language button, then rebuilds the glyph pager for
 * the new block. The adapter must hold the same names in the same order as the rows shown. The
 * rebuild keeps a fixed order: glyph count, page count, tables, removing the old pages, then a
 * fresh adapter. Every field reached goes through the fragment, which must have its views and
 * pager set.
 */
package com.calrefen.fontmaker.genui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sp.view.GridPagerAdapter;
import com.calrefen.fontmaker.sp.view.GridViewPager;

/** Выбор блока Unicode из списка языков
 *
 */
final class LangItemClickListener implements AdapterView.OnItemClickListener {
    private GenericUIFragment fragment;
    private ArrayAdapter adapter;

    LangItemClickListener(GenericUIFragment fragment, ArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 ("index") clears the current block. Any other row looks its name up with
        // forName, which throws for an unknown name.
        String name = (String) adapter.getItem(position);
        // Made invisible rather than gone, so it keeps its place in the layout.
        fragment.langList.setVisibility(View.INVISIBLE);
        fragment.mainActivity.fontEditor.setCurrentBlock(position > 0 ? Character.UnicodeBlock.forName(name) : null);
        final TextView langBtn = (TextView)fragment.rootLayout.findViewById(R.id.lang_btn);
        langBtn.setText(name);
        // Rebuild the pages for the selected block
        GridViewPager gridViewPager = fragment.gridViewPager;
        // Read after setCurrentBlock, so the count is taken with the new block already set.
        gridViewPager.glyphCount = gridViewPager.share.font.getGlyphNumber();
        // One page more than the integer quotient. For example, 100 glyphs at 30 per page give 4
        // pages, and exactly 90 also gives 4.
        gridViewPager.share.pageCount = gridViewPager.glyphCount / gridViewPager.share.itemsPerPage + 1;
        gridViewPager.updateTables();
        // Old pages are removed before the new adapter builds fresh ones.
        gridViewPager.removeAllViews();
        gridViewPager.pageAdapter = new GridPagerAdapter(gridViewPager);
        gridViewPager.setAdapter(gridViewPager.pageAdapter);
    }
}
