package com.tormerel.mywallet.ui.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;

public class IntroImageFragment extends Fragment {

    private int position;
    private ImageView imageView;

    /**
     * Call this before the view is created. Otherwise position stays 0 and the first intro image
     * is shown. The position is saved with the fragment's state, so a recreated page keeps it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_intro_premium_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.ivImage);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }

        // Drawables are looked up by name and numbered from one, so position 0 loads
        // "pay_intro_1". If no drawable has that name, getIdentifier returns 0.
        int resId = getContext().getResources().getIdentifier("pay_intro_" + (position + 1), "drawable", getContext().getPackageName());
        Glide.with(getContext()).load(resId).into(imageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }
}
