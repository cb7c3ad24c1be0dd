/*
 * Shows shortcuts in a RecyclerView grid, each cell with a title and a circular icon. Binding
 * looks for a .jpg named after the shortcut's image value in a folder read from a string resource.
 * If that file is missing, it shows a poster image instead, and on API 21+ first sets a randomly
 * colored layer drawable. Tapping a cell sends the shortcut's name, type and category to
 * Services_Media_Controller as a PLAY_SHORTCUTS action. The delete methods remove the entry
 * through Song_Repo_Helper and from the list, then notify the view.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class GridAdapter_Startup_Grid
        extends RecyclerView.Adapter<GridAdapter_Startup_Grid.ViewHolder>
{


    private ItemClickListenerGrids clickListener;
    /**
     * The caller's list object is stored without copying, so the removals done here also change
     * the caller's list.
     */
    private ArrayList<Model_Shortcut> modelShortcutArrayList;
    /**
     * Each ViewHolder constructor replaces this with its item view's context, and Glide, resource
     * lookups and startService all use it.
     */
    private Context                   context;

    public GridAdapter_Startup_Grid(Context pContext, final ArrayList<Model_Shortcut> modelShortcutArrayList)
    {
        this.modelShortcutArrayList = modelShortcutArrayList;
        this.context = pContext;
    }


    @Override
    public GridAdapter_Startup_Grid.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.grid_item_startup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        holder.bannerTitle.setText(modelShortcutArrayList.get(position)
                                                         .getShortcutName());

        // The folder string and file name are joined with no separator, so the folder resource
        // must end with one; for example, folder "/x/" and value "a" give "/x/a.jpg".
        String shortcutIcon = modelShortcutArrayList.get(position)
                                                    .getShortcutImageValue() + ".jpg";
        String folder = context.getString(R.string.folder);
        String completePath = folder + shortcutIcon;
        File f = new File(completePath);


        if (f.exists())
        {
            Uri uriShortcutIcon = Uri.fromFile(f);
            // Glide decodes the file as a bitmap center-cropped to 150x150, and the overridden
            // setResource wraps it in a circular RoundedBitmapDrawable before showing it.
            Glide.with(context)
                 .load(uriShortcutIcon)
                 .asBitmap()
                 .override(150, 150)
                 .centerCrop()
                 .into(new BitmapImageViewTarget(holder.bannerImage)
                 {
                     @Override
                     protected void setResource(Bitmap resource)
                     {
                         RoundedBitmapDrawable circularBitmapDrawable =
                                 RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                         circularBitmapDrawable.setCircular(true);
                         holder.bannerImage.setImageDrawable(circularBitmapDrawable);
                     }
                 });
        }
        else
        {
            // Context.getDrawable needs API 21, so older devices skip the colored layer and show
            // only the poster once it loads.
            if (Build.VERSION.SDK_INT >= 21)
            {
                Drawable tempDrawable = context.getDrawable(R.drawable.color_drawable);
                LayerDrawable layerDrawable = (LayerDrawable) tempDrawable;
                // The cast assumes the layer with id outerRectangle is a GradientDrawable, and it
                // throws ClassCastException otherwise.
                GradientDrawable solidColor = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.outerRectangle);
                solidColor.setColor(getMatColor());
                holder.bannerImage.setImageDrawable(tempDrawable);
            }
            // The poster load runs on every API level and replaces the colored drawable when the
            // bitmap arrives.
            Glide.with(context)
                 .load(R.drawable.poster)
                 .asBitmap()
                 .override(150, 150)
                 .centerCrop()
                 .into(new BitmapImageViewTarget(holder.bannerImage)
                 {
                     @Override
                     protected void setResource(Bitmap resource)
                     {
                         RoundedBitmapDrawable circularBitmapDrawable =
                                 RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                         circularBitmapDrawable.setCircular(true);
                         holder.bannerImage.setImageDrawable(circularBitmapDrawable);
                     }
                 });
        }
    }

    @Override
    public int getItemCount()
    {
        return modelShortcutArrayList.size();
    }

    public void clearData()
    {
        // The count is taken before the loop because each remove shrinks the list.
        int size = modelShortcutArrayList.size();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                // Removing index 0 size times empties the list, and one range notification covers
                // every removed row.
                modelShortcutArrayList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * The index must be valid, or the first get throws IndexOutOfBoundsException before anything
     * is deleted.
     */
    public void deleteItem(int index)
    {
        Log.e("DELETING INDEX", index + ">>>>>>>>>>>>");
        Log.e("DELETING INDEX", modelShortcutArrayList.get(index).getShortcutName() + ">>>>>>>>>>>>");
        Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
        // The repository entry is deleted by shortcut name, and the list row is removed only after
        // that call returns.
        repo_helper.deleteShortcut(modelShortcutArrayList.get(index).getShortcutName());
        modelShortcutArrayList.remove(index);
        notifyItemRemoved(index);
    }

    public void deleteShortcut(String pShortcutName)
    {
        // An unknown name gives -1, so the method changes neither the repository nor the list.
        int index = getIndexByName(pShortcutName);
        if (index != -1)
        {
            Log.e("DELETING INDEX", index + ">>>>>>>>>>>>");
            Log.e("DELETING INDEX", modelShortcutArrayList.get(index).getShortcutName() + ">>>>>>>>>>>>");
            Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
            repo_helper.deleteShortcut(modelShortcutArrayList.get(index).getShortcutName());
            modelShortcutArrayList.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns the position of the first shortcut whose name equals pName, or -1 if none does; for
     * example, names ["Rock","Jazz"] with "Jazz" give 1.
     */
    public int getIndexByName(String pName)
    {
        int index = -1;
        for (Model_Shortcut model : modelShortcutArrayList)
        {
            if (model.getShortcutName()
                     .equals(pName))
            {
                index = modelShortcutArrayList.indexOf(model);
                return index;

            }
        }
        return index;
    }


    public void addData(ArrayList<Model_Shortcut> modelShortcutArrayList)
    {
        int newSize = modelShortcutArrayList.size();
        // The old count is reported as removed before the reference swap, so the view sees every
        // old row go and newSize new rows arrive.
        notifyItemRangeRemoved(0, this.modelShortcutArrayList.size());
        // The adapter now holds the passed list itself, so later removals here change that list.
        this.modelShortcutArrayList = modelShortcutArrayList;
        notifyItemRangeInserted(0, newSize);
    }


    public void setClickListener(ItemClickListenerGrids itemClickListener)
    {
        this.clickListener = itemClickListener;
    }


    /**
     * An inner class, so it reads the adapter's current list and its shared context field.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder implements View
            .OnClickListener
    {
        private ImageView bannerImage;
        private TextView  bannerTitle;

        public ViewHolder(final View itemView)
        {
            super(itemView);
            // This overwrites the adapter-wide context, so the last holder created decides which
            // context the adapter uses.
            context = itemView.getContext();
            bannerImage = (ImageView) itemView.findViewById(R.id.shortcutIcon);
            bannerTitle = (TextView) itemView.findViewById(R.id.shortcutText);
            itemView.setOnClickListener(this);
            itemView.setClickable(true);
            itemView.setLongClickable(true);
        }


        @Override
        public void onClick(final View view)
        {
            Intent intent = new Intent(context, Services_Media_Controller.class);
            // The position is read when the click happens, so the extras match the row that was
            // tapped even after earlier rows were removed.
            intent.putExtra("SHORTCUT_NAME", modelShortcutArrayList.get(getAdapterPosition())
                                                                   .getShortcutName());
            intent.putExtra("SHORTCUT_TYPE", modelShortcutArrayList.get(getAdapterPosition())
                                                                   .getShortcutType());
            intent.putExtra("SHORTCUT_CATEGORY", modelShortcutArrayList.get(getAdapterPosition())
                                                                       .getShortcutCategoryType());
            // The service gets the shortcut through the action string and the three extra keys,
            // and it has to use the same keys to read them.
            intent.setAction("PLAY_SHORTCUTS");
            context.startService(intent);
        }
    }

    private int getMatColor()
    {
        int returnColor = Color.BLACK;
        // The color array is looked up by name at runtime, and a result of 0 means there is no
        // "mdcolor" array, so the color stays black.
        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());
        if (arrayId != 0)
        {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            // Math.random is in [0,1), so the index is always in range; for example, length 10 and
            // 0.57 give index 5.
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // Recycling frees the TypedArray for reuse, so it must come after the color is read.
            colors.recycle();
        }
        return returnColor;
    }
}
