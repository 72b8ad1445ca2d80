// Part of the small working replacement for DiscreteScrollView (not served by any registry): changes an item by its distance from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * position is 0 for the centred item and -1 / 1 for an item one width to the left / right.
     */
    void transformItem(View item, float position);
}
