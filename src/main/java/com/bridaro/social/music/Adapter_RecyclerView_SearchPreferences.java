/*
 * Lists preference categories that can be added; each row shows a category name, a category and an
 * add icon. Tapping the add icon reports the row's position to the click listener. The row view
 * itself gets only a long-press handler, which returns false. clearData empties the held list in
 * place, and addData swaps in a new list with an insertion notice.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_RecyclerView_SearchPreferences extends RecyclerView.Adapter<Adapter_RecyclerView_SearchPreferences.MyViewHolder> {

    private ItemClickListenerSearchSongs clickListener;
    private ArrayList<Social_Music_Preferences> preferences;
    private Context context;

    public void setClickListener(ItemClickListenerSearchSongs itemClickListener){
        clickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView categoryName;
        public TextView category;
        public ImageView addCategory;


        public MyViewHolder(View view) {
            super(view);
            categoryName = (TextView)view.findViewById(R.id.categoryName);
            category = (TextView)view.findViewById(R.id.category);
            addCategory = (ImageView)view.findViewById(R.id.addCategory);
            // Only the long-press listener is attached to the row view, so taps are reported
            // through the add icon.
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (clickListener!= null){
                clickListener.onClickItemSearch(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public Adapter_RecyclerView_SearchPreferences(ArrayList<Social_Music_Preferences> preferences, Context context){
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_add_preference, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Social_Music_Preferences model = preferences.get(position);

        holder.categoryName.setText(model.getCategoryName());
        holder.category.setText(model.getCategory());

        // The position passed is the one this row was bound with, captured through the final
        // parameter. Nothing happens while the click listener is null.
        holder.addCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!= null){
                    clickListener.onClickItemSearch(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    /**
     * clear all elements of the recycler
     */
    public void clearData() {
        // clear the data
        int size = preferences.size();
        // Removing index 0 once per original item empties the list. For four items that means four
        // removals, then a single notifyItemRangeRemoved(0, 4).
        if (size > 0) {
            for (int i = 0; i < size; i++)
                preferences.remove(0);
            notifyItemRangeRemoved(0, size);

        }
    }

    /** add a list of items */
    public void addData(ArrayList<Social_Music_Preferences> entry) {
        // add the data
        int size = entry.size();
        // The reference is replaced, not merged. The insertion of entry.size() rows at 0 matches
        // the new count only when the adapter was empty before, as it is after clearData.
        preferences = entry;
        notifyItemRangeInserted(0, size);
    }

}
