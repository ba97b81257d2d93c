/*
 * Shows a share screen with a preview image plus a font's title, author and optional contact line.
 * onCreate reads the bitmap (as a Parcelable) and three strings from the arguments.
 * onActivityCreated runs once the layout from onCreateView exists; it binds these values to views
 * and sets up the toolbar through ToolbarHelper. An empty contact string hides the contact view
 * instead of showing a blank line.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.palabs.fonty.R;

import garteto.toolbar.ToolbarHelper;

public class ShareFragment extends Fragment {
    /**
     * Argument keys; whoever builds this fragment must use the same strings in its Bundle.
     */
    private static final String ARG_IMAGE = "bitmap";
    private static final String ARG_TITLE = "title";
    private static final String ARG_AUTHOR = "author";
    private static final String ARG_CONTACT = "contact";

    private Bitmap bitmap;
    private String title;
    private String author;
    private String contact;

    private ImageView previewImage;

    private TextView titleView;
    private TextView authorView;
    private TextView contactView;

    public ShareFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        previewImage = (ImageView) getView().findViewById(R.id.preview_image);

        titleView = (TextView) getView().findViewById(R.id.font_title);
        authorView = (TextView) getView().findViewById(R.id.font_author);
        contactView = (TextView) getView().findViewById(R.id.font_contact);

        previewImage.setImageBitmap(bitmap);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        titleView.setText(title);
        authorView.setText(author);

        // equals is called on contact directly, so the arguments must carry a non-null contact;
        // the empty string is the only value that hides the row.
        if (!contact.equals(""))
            contactView.setText(contact);
        else
            contactView.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.share_toolbar);
        // Toolbar navigation and styling are left to ToolbarHelper, which receives the host
        // activity.
        ToolbarHelper.setup(toolbar, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bitmap = getArguments().getParcelable(ARG_IMAGE);
            title = getArguments().getString(ARG_TITLE);
            author = getArguments().getString(ARG_AUTHOR);
            contact = getArguments().getString(ARG_CONTACT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ui_fragment_share, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
