/*
 * Keeps the first source position and the latest target position of a drag, and passes each single
 * step to the adapter. In clearView it reports the whole move once and then resets both markers.
 */
package com.tormerel.mywallet.ui.transaction.mangerpart;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drags (after a long press) move rows through the adapter; when the row is let go the
 * adapter hears the whole move once. Swiping rows away is off.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapter;
    /**
     * -1 in both markers means no drag is in progress.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so this callback allows no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first onMove of a drag sets dragFrom; later steps only update dragTo. For
        // example, dragging row 2 down two places gives onMove(2,3), then onMove(3,4), and a final
        // report of (2,4).
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        adapter.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag that ends where it started, such as 2→3→2, reports nothing, and neither does a
        // press that never moved.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            adapter.onItemMoveFinished(dragFrom, dragTo);
        }
        // Reset for the next drag, whether or not anything was reported.
        dragFrom = -1;
        dragTo = -1;
    }
}
