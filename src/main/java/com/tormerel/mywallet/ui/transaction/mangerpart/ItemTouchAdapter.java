package com.tormerel.mywallet.ui.transaction.mangerpart;

/**
 * An adapter whose rows ItemTouchCallback can drag: each step of a drag moves one row, and the end
 * of the drag reports where it started and where it stopped.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemMoveFinished(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
