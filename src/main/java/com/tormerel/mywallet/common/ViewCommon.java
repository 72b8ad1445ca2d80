package com.tormerel.mywallet.common;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Small view helpers shared by the screens.
 */
public class ViewCommon {

    /**
     * Tints the icon of the image view with the given colour.
     */
    public static void changeColorIcon(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shakes a view whose value was refused.
     */
    public static void playAnimError(View view) {
        if (view == null) {
            return;
        }
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }
}
