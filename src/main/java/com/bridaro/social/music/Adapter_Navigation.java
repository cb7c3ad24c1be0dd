/*
 * Adapts a list of NavigationCategory parents, each with NavigationCategoryChild children, to an
 * expandable RecyclerView through the expandable-recyclerview library. Parent and child rows
 * inflate separate layouts, and only the child holder receives the context. Binding casts each
 * item, so the list given to the constructor must hold only those two types, in their parent and
 * child roles.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class Adapter_Navigation extends ExpandableRecyclerAdapter<NavigationCategoryViewHolder, NavigationCategoryChildViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    public Adapter_Navigation(Context context, List<NavigationCategory> categories) {
        super(categories);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public NavigationCategoryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = inflater.inflate(R.layout.list_item_navigation_parent, parentViewGroup, false);
        return new NavigationCategoryViewHolder(view);
    }

    @Override
    public NavigationCategoryChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = inflater.inflate(R.layout.list_item_navigation_child, childViewGroup, false);
        return new NavigationCategoryChildViewHolder(view, context);
    }

    @Override
    public void onBindParentViewHolder(NavigationCategoryViewHolder holder, int position, ParentListItem parentListItem) {
        // The library passes parents as ParentListItem and children as Object, so any other item
        // type fails this cast at bind time.
        holder.bind((NavigationCategory) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(NavigationCategoryChildViewHolder holder, int position, Object childListItem) {
        holder.bind((NavigationCategoryChild) childListItem);
    }
}
