/*
 * Describes one intro slide. setSlideValues stores the background and text colors plus the image
 * and text resource ids, and a() and b() return the two colors. The view builder inflates the
 * slide layout, applies a font from the app's assets, loads the image through Glide and sets the
 * text. setSlideValues has to run before the view is built, because the builder reads those
 * fields.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsalor.tools.xHomeBar.R;

public final class IntroFragment extends agency.tango.materialintroscreen.d {

    /**
     * This slide's own views, set when its view is built.
     */
    private ImageView introImage;
    private TextView introText;
    /**
     * Colors and resource ids stay 0 until setSlideValues runs.
     */
    private int bgColor;
    private int textColor;
    private int imageResource;
    private int textResource;

    @Override
    public final int a() {
        return bgColor;
    }

    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_intro, viewGroup, false);
        introImage = (ImageView) view.findViewById(R.id.intro_img);
        introText = (TextView) view.findViewById(R.id.intro_txt);

        // The font file is read from assets again each time the view is built.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/UVNThayGiaoNang_R.TTF");
        introText.setTypeface(myTypeface);

        // The int id goes to Glide's Integer overload, so the image is loaded as a resource id.
        Glide.with(getActivity()).load(this.imageResource).into(introImage);
        introText.setText(this.textResource);
        return view;
    }

    public final void setSlideValues(int bgColor, int textColor, int imageId, int textId) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.imageResource = imageId;
        this.textResource = textId;
    }

    @Override
    public final int b() {
        return textColor;
    }
}
