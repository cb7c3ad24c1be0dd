/*
 * Binds a list of playlists to grid tiles, each showing the playlist name and eight thumbnail
 * images whose file names come from song ids parsed out of the playlist blob. Binding also paints
 * each thumbnail a random color from the mdcolor array and wires an options button to a popup
 * menu. The options click stores the tile's position in clickedPosition, which the menu listener
 * later reads to play the playlist through the media controller service or to delete it and reopen
 * the user grid. Tapping the tile itself opens the song list for that playlist, or shows a snack
 * bar when the blob holds no ids.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class GridAdapter_Users extends RecyclerView.Adapter<GridAdapter_Users.ViewHolder> {

    /**
     * Backing list read by position in every bind and click; the adapter keeps the reference it is
     * given rather than a copy.
     */
    private ArrayList<Model_Playlist> folderGridData;
    /**
     * Starts as the constructor argument, but each ViewHolder constructor replaces it with its
     * item view's context, so later image loads, intents and color lookups use that one.
     */
    private Context context;
    /**
     * Repository used by the delete action for the shortcut check and the deletion; it is closed
     * right after a playlist is deleted.
     */
    private Song_Repo_Helper repo;
    /**
     * Adapter position of the tile whose options button was pressed last; it is written before the
     * popup shows and read by the menu listener, so only one position is held at a time.
     */
    private int clickedPosition;

    public GridAdapter_Users(Context context, ArrayList<Model_Playlist> gridData) {
        this.folderGridData = gridData;
        this.context = context;
        repo = new Song_Repo_Helper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_folders_playlists_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        viewHolder.bannerTitle.setText(folderGridData.get(position).getPlaylistName());
        // get the id string and split it
        ArrayList<Integer> iconImages = getIdFromBlob(folderGridData.get(position).getPlaylistBlob());

        // Each thumbnail path is the folder string resource followed by the song id and .jpg; with
        // ids 12 and 34 the first two slots load <folder>12.jpg and <folder>34.jpg.
        String folderImageName = String.valueOf(iconImages.get(0)) + ".jpg";
        String fileCompletePath = context.getString(R.string.folder) + folderImageName;
        File source = new File(fileCompletePath);
        Uri uri = Uri.fromFile(source);
        // Glide caches the result on disk and shows the poster drawable when the file cannot be
        // loaded.
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon1);

        // The same steps repeat for slots two to eight; getIdFromBlob always returns eight ids, so
        // get(7) stays in range.
        folderImageName = String.valueOf(iconImages.get(1)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon2);

        folderImageName = String.valueOf(iconImages.get(2)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon3);

        folderImageName = String.valueOf(iconImages.get(3)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon4);

        folderImageName = String.valueOf(iconImages.get(4)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon5);

        folderImageName = String.valueOf(iconImages.get(5)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon6);

        folderImageName = String.valueOf(iconImages.get(6)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon7);

        folderImageName = String.valueOf(iconImages.get(7)) + ".jpg";
        fileCompletePath = context.getString(R.string.folder) + folderImageName;
        source = new File(fileCompletePath);
        uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.icon8);

        // A fresh random color is picked per thumbnail on every bind, so a tile rebound while
        // scrolling gets new background colors.
        viewHolder.icon1.setBackgroundColor(getMatColor());
        viewHolder.icon2.setBackgroundColor(getMatColor());
        viewHolder.icon3.setBackgroundColor(getMatColor());
        viewHolder.icon4.setBackgroundColor(getMatColor());
        viewHolder.icon5.setBackgroundColor(getMatColor());
        viewHolder.icon6.setBackgroundColor(getMatColor());
        viewHolder.icon7.setBackgroundColor(getMatColor());
        viewHolder.icon8.setBackgroundColor(getMatColor());

        // The listener is set on every bind, replacing the one from this holder's previous
        // binding.
        viewHolder.gridOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from the bind, since
                // items may have moved since then.
                clickedPosition = viewHolder.getAdapterPosition();
                // The popup is built on a themed wrapper so it takes the PopupMenu style instead
                // of the item's theme.
                Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.playlist_menu);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderGridData.size();
    }

    /**
     * This method gets the id of songs from the string
     *
     * @param blob The id of songs as a string
     * @return arraylist of separated ids
     */
    private ArrayList<Integer> getSongIds(String blob) {
        // Collects each integer found between a pair of bar characters; each id needs its own
        // pair, so |12||34| yields 12 and 34, while |12|34| yields only 12 because the first match
        // consumes the bar after 12. A non-numeric value between bars makes Integer.parseInt throw
        // NumberFormatException, and a blob without bars yields an empty list.
        ArrayList<Integer> songIds = new ArrayList<>();
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(blob);
        while (m.find()) {
            songIds.add(Integer.parseInt(m.group(1)));
        }
        return songIds;
    }

    /**
     * This method gets eight song ids from the string, repeating them when
     * there are fewer and using a placeholder id when there are none
     *
     * @param blob The id of songs as a string
     * @return arraylist of eight ids
     */
    private ArrayList<Integer> getIdFromBlob(String blob) {
        // The blob is parsed the same way as in getSongIds.
        ArrayList<Integer> songId = new ArrayList<>();
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(blob);
        while (m.find()) {
            songId.add(Integer.parseInt(m.group(1)));
        }

        // Exactly eight slots are always filled: with eight or more ids the first eight are taken,
        // with one to seven the ids repeat from the start, and with none the fixed id 999999 fills
        // every slot. For example, three ids a, b, c give a, b, c, a, b, c, a, b.
        ArrayList<Integer> iconIds = new ArrayList<>();
        if (songId.size() > 7) {
            iconIds.add(songId.get(0));
            iconIds.add(songId.get(1));
            iconIds.add(songId.get(2));
            iconIds.add(songId.get(3));
            iconIds.add(songId.get(4));
            iconIds.add(songId.get(5));
            iconIds.add(songId.get(6));
            iconIds.add(songId.get(7));
        } else {
            switch (songId.size()) {
                // Each case lists the ids in order and wraps back to index 0 until eight entries
                // exist.
                case 7:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(3));
                    iconIds.add(songId.get(4));
                    iconIds.add(songId.get(5));
                    iconIds.add(songId.get(6));
                    iconIds.add(songId.get(0));
                    break;
                case 6:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(3));
                    iconIds.add(songId.get(4));
                    iconIds.add(songId.get(5));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    break;
                case 5:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(3));
                    iconIds.add(songId.get(4));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    break;
                case 4:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(3));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(3));
                    break;
                case 3:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(2));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    break;
                case 2:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(1));
                    break;
                case 1:
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    iconIds.add(songId.get(0));
                    break;
                case 0:
                    // The path for 999999 is built like any other id's, so the poster drawable
                    // shows if no such file loads.
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    iconIds.add(999999);
                    break;
            }
        }

        return iconIds;
    }

    /**
     * This method gets a random material color
     *
     * @return material color
     */
    private int getMatColor() {

        // Black is the result when no array named mdcolor exists in this package's resources.
        int returnColor = Color.BLACK;
        // getIdentifier looks the array up by name at run time and returns 0 when it is not found.
        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            // Math.random is in [0, 1), so the index runs from 0 to length minus 1; with ten
            // colors and a random value of 0.37 the index is 3.
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // The TypedArray is recycled once the color has been read out, so the resources system
            // can reuse it.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * onItemClickListener for the popup menu
     */
    private class OnMenuItemClickListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // clickedPosition, set when the popup opened, picks the playlist that both branches
            // act on.
            switch (item.getItemId()) {
                case R.id.playlist_play:
                    ArrayList<Integer> songIds = getSongIds(folderGridData.get(clickedPosition).getPlaylistBlob());

                    // Play hands the parsed ids to the media controller service as an integer list
                    // extra under SONG_IDS, with action PLAY_CATEGORY.
                    Intent intent = new Intent(context, Services_Media_Controller.class);
                    intent.setAction("PLAY_CATEGORY");
                    intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                    context.startService(intent);
                    return true;
                case R.id.playlist_delete:
                    // check if shortcut present
                    if (repo.isShortcut(folderGridData.get(clickedPosition).getPlaylistName())) {
                        // The service is asked to remove the shortcut named after this playlist,
                        // and only when the repository reports that one exists.
                        Intent intentShortCut = new Intent(context, Services_Media_Controller.class);
                        intentShortCut.putExtra("SHORTCUT_NAME", folderGridData.get(clickedPosition).getPlaylistName());
                        intentShortCut.setAction("DELETE_SHORTCUTS");
                        context.startService(intentShortCut);
                    }
                    // Deletion goes by playlist name, the same key the shortcut check used.
                    repo.deletePlaylist(folderGridData.get(clickedPosition).getPlaylistName());
                    repo.close();
                    // Posting on the default EventBus leaves showing the message to whichever
                    // subscriber listens for SnackBarMessage.
                    EventBus.getDefault().post(new Events.SnackBarMessage("Playlist deleted"));
                    Intent intentPlaylist = new Intent(context, Activity_UserGrid.class);
                    // a new grid in place of this one, which still holds the deleted playlist
                    intentPlaylist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intentPlaylist);
                    return true;
            }

            // Returning false for any other item leaves it unhandled by this listener.
            return false;
        }
    }


    /**
     * Dismiss listener
     */
    private class OnDismissListener implements android.support.v7.widget.PopupMenu.OnDismissListener {

        /**
         * Method called when the menu is dismissed.
         *
         * @param menu Menu View.
         */
        @Override
        public void onDismiss(android.support.v7.widget.PopupMenu menu) {

        }
    }


    /**
     * ViewHolder.
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView bannerTitle;
        /**
         * The eight thumbnail views, filled in order from the eight ids of getIdFromBlob.
         */
        private ImageView icon1;
        private ImageView icon2;
        private ImageView icon3;
        private ImageView icon4;
        private ImageView icon5;
        private ImageView icon6;
        private ImageView icon7;
        private ImageView icon8;
        /**
         * Button that opens the play and delete popup.
         */
        private ImageView gridOption;

        /**
         * Public constructor.
         *
         * @param view Current view.
         */
        public ViewHolder(View view) {
            super(view);

            // Overwrites the adapter's shared context field with this item's context; every holder
            // created does this, so the field ends up holding the context of the most recent one.
            context = itemView.getContext();
            bannerTitle = (TextView) view.findViewById(R.id.overviewFolderText);
            icon1 = (ImageView) view.findViewById(R.id.icon1);
            icon2 = (ImageView) view.findViewById(R.id.icon2);
            icon3 = (ImageView) view.findViewById(R.id.icon3);
            icon4 = (ImageView) view.findViewById(R.id.icon4);
            icon5 = (ImageView) view.findViewById(R.id.icon5);
            icon6 = (ImageView) view.findViewById(R.id.icon6);
            icon7 = (ImageView) view.findViewById(R.id.icon7);
            icon8 = (ImageView) view.findViewById(R.id.icon8);

            gridOption = (ImageView) view.findViewById(R.id.gridOption);

            // A tap on the whole tile goes to onClick below, while the options button keeps its
            // own listener set in onBindViewHolder.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The blob is parsed only to count ids; the raw blob, not the list, is what the song
            // list screen receives.
            ArrayList<Integer> songIds = getSongIds(folderGridData.get(getAdapterPosition()).getPlaylistBlob());
            // check if the there are songs in the playlist
            if (songIds.size() != 0) {
                // Non-empty playlists open the category song list with the raw blob, the playlist
                // name and action USER.
                Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
                allSongsIntent.putExtra("BLOB", folderGridData.get(getAdapterPosition()).getPlaylistBlob());
                allSongsIntent.putExtra("NAME", folderGridData.get(getAdapterPosition()).getPlaylistName());
                allSongsIntent.setAction("USER");
                context.startActivity(allSongsIntent);
            } else {
                // An empty playlist only shows a snack bar message anchored to the tapped view.
                Custom_Toast.showSnackBar(v, context, "Empty playlist");
            }

        }
    }
}
