/*
 * Bridges ItemTouchHelper gestures to an ItemTouchHelperAdapter. Dragging moves rows up and down,
 * and swiping a row sideways dismisses it. The helper asks getMovementFlags which gestures are
 * allowed, reports moves and swipes to the adapter, and tells the touched view holder when it
 * becomes active and when it is released.
 */
package com.bridaro.social.music;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag; a drag begins only when the owning code starts it on
        // the helper itself.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is limited to vertical moves. Swipe works in both horizontal directions, and
        // START/END follow the layout direction, so right-to-left layouts mirror them.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Passes the positions the adapter currently sees; the adapter's answer tells the helper
        // whether the move took place.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Either swipe direction dismisses the row; the direction is not passed on.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only an active drag or swipe highlights the row. The cast means every view holder in the
        // list must implement ItemTouchHelperViewHolder, or this throws ClassCastException.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper's own cleanup runs first, then the holder is told the gesture is over so it
        // can undo its highlight.
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
    }
}
