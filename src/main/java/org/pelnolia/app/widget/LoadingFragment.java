/*
 * A loading screen: the background animation of its image starts as soon as the view is built, and
 * every key press is reported as handled.
 */
package org.pelnolia.app.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.pelnolia.app.R;

public class LoadingFragment extends Fragment implements LoadingFragmentOnKeyListener {
    private AnimationDrawable loadingAnimation;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.loading);
        // The cast requires the background of the loading image in the layout to be an
        // AnimationDrawable; any other drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) img.getBackground();
        loadingAnimation.start();
        return view;
    }

    /**
     * Returns true for every key code, so any caller that forwards keys here treats them all as
     * consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
