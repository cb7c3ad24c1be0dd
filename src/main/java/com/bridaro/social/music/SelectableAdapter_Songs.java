/*
 * Keeps a set of selected adapter positions for a RecyclerView adapter and redraws each row whose
 * selection changes.
 */
package com.bridaro.social.music;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

public abstract class SelectableAdapter_Songs<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds only positions that are selected: deselecting deletes the key rather than storing
     * false. This keeps size() equal to the number of selected rows. Keys are positions, so they
     * do not move when items are inserted or removed.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * The keys are copied before clear() because afterwards there would be nothing left to tell
     * which rows need redrawing.
     */
    public void clearSelection() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = selectedItems.keyAt(i);
        }
        selectedItems.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }
}
