/*
 * Shows each mood as a grid cell with its name, eight song cover thumbnails and a play button,
 * backed by a song repository helper. On each bind, getIds asks the repository for the mood's song
 * ids and pads or trims them to eight, which become the thumbnail file names. An empty mood yields
 * a ninth placeholder entry that turns on an empty-folder overlay. Tapping the play button fetches
 * the ids again and sends them to the media controller service. Tapping the cell opens the mood's
 * song list only after the repository confirms the mood has songs. The context field is shared by
 * the adapter and every ViewHolder, and each new holder overwrites it.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

public class GridAdapter_Moods extends RecyclerView.Adapter<GridAdapter_Moods.ViewHolder> {

    private ArrayList<NewFolderGridData> folderGridData;
    private Context context;
    /**
     * One helper per adapter, built from the constructor's context; it serves the thumbnail query
     * on bind, the play query and the size check on tap.
     */
    private Song_Repo_Helper repo;

    public GridAdapter_Moods(Context context, ArrayList<NewFolderGridData> folderGridData) {
        this.folderGridData = folderGridData;
        this.context = context;
        this.repo = new Song_Repo_Helper(context);
    }

    @Override
    public GridAdapter_Moods.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_folders_playlists_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridAdapter_Moods.ViewHolder viewHolder, int i) {
        viewHolder.gridPlay.setImageResource(R.drawable.ic_play_arrow_light_24dp);
        viewHolder.bannerTitle.setText(folderGridData.get(i).getFolderGridName());

        // The repository is queried on every bind. The returned list always has at least eight
        // entries, so indices 0 to 7 below are in range.
        ArrayList<Integer> iconImages = getIds(folderGridData.get(i).getFolderGridName());

        // Each thumbnail uses the same path pattern: folder string prefix, then the song id, then
        // ".jpg", with the poster drawable as Glide's fallback. With ids [a, b, c] the eight icons
        // show a, b, c, a, b, c, a, b.
        String imageName = String.valueOf(iconImages.get(0)) + ".jpg";
        String completePath = context.getString(R.string.folder) + imageName;
        File imgFile = new File(completePath);
        Uri imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon1);

        imageName = String.valueOf(iconImages.get(1)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon2);

        imageName = String.valueOf(iconImages.get(2)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon3);

        imageName = String.valueOf(iconImages.get(3)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon4);

        imageName = String.valueOf(iconImages.get(4)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon5);

        imageName = String.valueOf(iconImages.get(5)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon6);

        imageName = String.valueOf(iconImages.get(6)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon7);

        imageName = String.valueOf(iconImages.get(7)) + ".jpg";
        completePath = context.getString(R.string.folder) + imageName;
        imgFile = new File(completePath);
        imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon8);

        // A ninth entry marks an empty mood list
        viewHolder.emptyFolder.setVisibility(iconImages.size()>8 ? View.VISIBLE : View.GONE);

        // Each icon draws its colour separately, so two icons in one cell can get the same colour,
        // and colours change on every rebind.
        viewHolder.icon1.setBackgroundColor(getMatColor());
        viewHolder.icon2.setBackgroundColor(getMatColor());
        viewHolder.icon3.setBackgroundColor(getMatColor());
        viewHolder.icon4.setBackgroundColor(getMatColor());
        viewHolder.icon5.setBackgroundColor(getMatColor());
        viewHolder.icon6.setBackgroundColor(getMatColor());
        viewHolder.icon7.setBackgroundColor(getMatColor());
        viewHolder.icon8.setBackgroundColor(getMatColor());

        // A new listener replaces the previous one on every bind. It captures the holder rather
        // than the index, so it looks up the item through getAdapterPosition when tapped.
        viewHolder.gridPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a separate query from the one behind the thumbnails. It uses the
                // "CATEGORY" and "MOOD" keys and passes the name as shown, without upper-casing.
                final ArrayList<Integer> songIds = repo.getShortcutSongIds(
                        folderGridData.get(viewHolder.getAdapterPosition()).getFolderGridName(),
                        "CATEGORY", "MOOD"
                );
                if (songIds.size() != 0) {
                    // Flashes the title as feedback, then passes the whole id list to the media
                    // controller service under action "PLAY_CATEGORY" and extra "SONG_IDS". An
                    // empty list starts nothing and shows a snackbar instead.
                    YoYo.with(Techniques.Flash).playOn(viewHolder.itemView.findViewById(R.id.overviewFolderText));
                    Intent serviceIntent = new Intent(context, Services_Media_Controller.class);
                    serviceIntent.setAction("PLAY_CATEGORY");
                    serviceIntent.putIntegerArrayListExtra("SONG_IDS", songIds);
                    context.startService(serviceIntent);
                } else
                    Custom_Toast.showSnackBar(v, context, folderGridData.get(viewHolder.getAdapterPosition()).getFolderGridName() + " mood list empty");
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderGridData.size();
    }

    // Fills eight icon ids by repeating the available song ids; an empty list yields nine placeholder ids
    private ArrayList<Integer> getIds(String arrayName){
        // The name is upper-cased before the query. The branches run from most ids to fewest, and
        // any count of eight or more keeps only the first eight. For one to seven ids the list
        // wraps back to index 0, so five ids [a, b, c, d, e] give a, b, c, d, e, a, b, c, and one
        // id fills all eight slots.
        ArrayList<Integer> songIdsFromRepoHelper = repo.getCategorySongIds(arrayName.toUpperCase(), "MOOD");
        ArrayList<Integer> iconIds = new ArrayList<>();

        if(songIdsFromRepoHelper.size() > 7) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
            iconIds.add(songIdsFromRepoHelper.get(4));
            iconIds.add(songIdsFromRepoHelper.get(5));
            iconIds.add(songIdsFromRepoHelper.get(6));
            iconIds.add(songIdsFromRepoHelper.get(7));
        }
        else if(songIdsFromRepoHelper.size() == 7) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
            iconIds.add(songIdsFromRepoHelper.get(4));
            iconIds.add(songIdsFromRepoHelper.get(5));
            iconIds.add(songIdsFromRepoHelper.get(6));
            iconIds.add(songIdsFromRepoHelper.get(0));
        }
        else if(songIdsFromRepoHelper.size() == 6) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
            iconIds.add(songIdsFromRepoHelper.get(4));
            iconIds.add(songIdsFromRepoHelper.get(5));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
        }
        else if(songIdsFromRepoHelper.size() == 5) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
            iconIds.add(songIdsFromRepoHelper.get(4));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
        }
        else if(songIdsFromRepoHelper.size() == 4) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(3));
        }
        else if(songIdsFromRepoHelper.size() == 3) {
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(2));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
        }
        else if(songIdsFromRepoHelper.size() == 2){
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(1));
        }
        else if(songIdsFromRepoHelper.size() == 1){
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
            iconIds.add(songIdsFromRepoHelper.get(0));
        }
        else if(songIdsFromRepoHelper.size() == 0){
            // Nine entries, not eight: onBindViewHolder turns only the first eight into file
            // paths, and the extra one is what its size check tests. The placeholder id is used as
            // a file name like any other, so Glide falls back to the poster drawable unless such a
            // file exists.
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
        }

        // A list size is never negative, so exactly one branch runs, and the result has eight
        // entries, or nine when the query is empty.
        return iconIds;
    }

    /**
     * Works the same way as in the genre adapter. It returns black when the "mdcolor" array is
     * absent; otherwise it picks an index in [0, length), so four colours and a draw of 0.9 give
     * index 3. It is called eight times per bind.
     */
    private int getMatColor() {
        int returnColor = Color.BLACK;
        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView bannerTitle;
        private ImageView gridPlay,icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8;
        private RelativeLayout emptyFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter-wide context with this item view's context. Later binds, colour
            // lookups, repository-free intents and snackbars use whichever context was stored
            // last.
            context = itemView.getContext();
            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            gridPlay = (ImageView) itemView.findViewById(R.id.gridOption);

            icon1 = (ImageView) itemView.findViewById(R.id.icon1);
            icon2 = (ImageView) itemView.findViewById(R.id.icon2);
            icon3 = (ImageView) itemView.findViewById(R.id.icon3);
            icon4 = (ImageView) itemView.findViewById(R.id.icon4);
            icon5 = (ImageView) itemView.findViewById(R.id.icon5);
            icon6 = (ImageView) itemView.findViewById(R.id.icon6);
            icon7 = (ImageView) itemView.findViewById(R.id.icon7);
            icon8 = (ImageView) itemView.findViewById(R.id.icon8);
            // This overlay is shown or hidden on each bind from the size of the getIds result.
            emptyFolder = (RelativeLayout) itemView.findViewById(R.id.emptyFolder);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check uses the upper-cased name, as getIds does, while the intent carries the
            // name as shown under the "MOOD" extra with action "MOOD". When the check fails, the
            // same "mood list empty" snackbar appears as for the play button.
            if (repo.checkCategorySize(folderGridData.get(getAdapterPosition()).getFolderGridName().toUpperCase(), "MOOD")) {
                Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
                allSongsIntent.putExtra("MOOD", folderGridData.get(getAdapterPosition()).getFolderGridName());
                allSongsIntent.setAction("MOOD");
                context.startActivity(allSongsIntent);
            } else
                Custom_Toast.showSnackBar(v, context, folderGridData.get(getAdapterPosition()).getFolderGridName() + " mood list empty");
        }
    }
}
