// Part of the small working replacement for DiscreteScrollView (not served by any registry): the point an item is scaled around.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT
    }

    public enum Y {
        TOP, CENTER, BOTTOM
    }

    static void setOn(View view, X x, Y y) {
        view.setPivotX(x == X.LEFT ? 0 : x == X.RIGHT ? view.getWidth() : view.getWidth() / 2f);
        view.setPivotY(y == Y.TOP ? 0 : y == Y.BOTTOM ? view.getHeight() : view.getHeight() / 2f);
    }
}
