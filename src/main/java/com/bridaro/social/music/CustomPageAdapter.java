/*
 * Supplies a ViewPager with one page per queued song, each showing album art, a title and a
 * subtitle. Page data lives in three parallel lists plus maxSize, all rebuilt from the
 * repository's "QUEUE" models whenever a queue event arrives on the bus the constructor registers
 * with. Each rebuild ends in notifyDataSetChanged, and because getItemPosition answers
 * POSITION_NONE the pager then discards and re-creates every live page from the new lists. Art
 * comes from a per-song JPEG file when it exists, else from a bundled poster, both loaded through
 * Glide.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomPageAdapter extends PagerAdapter{
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Hold the views of the page inflated most recently; every instantiateItem call overwrites
     * them, and the play-state handlers below act on this subtitle alone.
     */
    private TextView songTitle;
    private TextView songSubTitle;
    /**
     * Page count returned by getCount; each rebuild sets it to the size of the lists it fills, and
     * it stays 0 until the first queue event.
     */
    int maxSize=0;
    /**
     * Parallel lists indexed by pager position: entry i of each list describes the same song.
     */
    ArrayList<Integer> songIds=new ArrayList<>();
    ArrayList<String> songTitleList=new ArrayList<>();
    ArrayList<String> songSubTitleList=new ArrayList<>();
    private ImageView imageView;
    private ImageView colorBackground;

    Song_Repo_Helper repo;
    public CustomPageAdapter(Context context){
        mContext=context;
        mLayoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        repo=new Song_Repo_Helper(context);
        // The subscription methods below run with ThreadMode.MAIN, so the lists are replaced on
        // the main thread, the same thread the pager reads them from.
        GlobalBus.getBus().register(this);
    }

    //---------------------------- PAGER OVERRIDDEN METHODS---------------------------//
    @Override
    public int getCount(){
        return maxSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // instantiateItem returns the inflated root itself as the page key, so identity comparison
        // is enough; this cast, like the one in destroyItem, requires the layout root to be a
        // RelativeLayout.
        return view==((RelativeLayout)object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View itemView=mLayoutInflater.inflate(R.layout.album_art_container,container, false);
        imageView = (ImageView) itemView.findViewById(R.id.pagerAlbumArt);

        // Art path is the folder string resource followed by the song id and ".jpg", so song 42
        // resolves to the folder string plus "42.jpg".
        String fileName = String.valueOf(songIds.get(position)) + ".jpg";
        String completePath = mContext.getString(R.string.folder) + fileName;
        File file = new File(completePath);
        //---------if file exists display----------//
        if (file.exists()) {
            Uri imageUri = Uri.fromFile(file);
            //----------Using GLIDE for Image loading and caching------------//
            Glide.with(mContext)
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        //---------otherwise display our own poster-----------//
        else {
            Glide.with(mContext)
                    .load(R.drawable.poster)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        songTitle = (TextView) itemView.findViewById(R.id.songTitle);
        songTitle.setText(songTitleList.get(position));

        songSubTitle = (TextView) itemView.findViewById(R.id.songSubTitle);
        // The selected state set here is what the NotificationPause and ContinuePlay handlers
        // later turn off and on again.
        songSubTitle.setFocusable(true);
        songSubTitle.setSelected(true);
        // Subtitles must be non-null because equals is called on them; an empty one shows the
        // fixed "Unknown artists" text instead.
        if(!songSubTitleList.get(position).equals(""))
            songSubTitle.setText(songSubTitleList.get(position));
        else
            songSubTitle.setText("Unknown artists");

        // Tapping the art of any page posts a true ShowClearOptionsMessage on the default bus.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Events.ShowClearOptionsMessage(true));
            }
        });
        // The pager expects the page to be attached to the container already when instantiateItem
        // returns.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages, so a
        // reordered or shortened queue never leaves a page at an old position.
        return POSITION_NONE;
    }

    //-------------------------- CUSTOM METHODS ----------------------------//
    private void onQueueModified()
    {
        // Pages follow whatever order the repository returns the queue in.
        ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");
        repo.closeDB();
        maxSize = queueData.size();
        songIds=new ArrayList<>();
        songTitleList=new ArrayList<>();
        songSubTitleList=new ArrayList<>();
        for (Model_Metadata model : queueData) {
            songIds.add(model.getSongId());
            songTitleList.add(model.getSongTitle());
            songSubTitleList.add(model.getSongSubTitle());
        }
        // Must come after the lists are replaced: ViewPager throws IllegalStateException if
        // getCount changes without this notification.
        notifyDataSetChanged();
    }
    private void onQueueRetained(ArrayList<Integer> receivedIds)
    {
        if(receivedIds!=null)
        {
            ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");
            repo.closeDB();
            ArrayList<Model_Metadata> sortedData = new ArrayList<>();

            //---------------Sort queueData according to the receivedIds------------------//
            for (int i = 0; i < receivedIds.size(); i++) {
                for (Model_Metadata model : queueData) {
                    if (model.getSongId() == receivedIds.get(i)) {
                        sortedData.add(model);
                        break;
                    }
                }
            }
            maxSize = sortedData.size();
            songIds=new ArrayList<>();
            songTitleList=new ArrayList<>();
            songSubTitleList=new ArrayList<>();
            for (Model_Metadata model : sortedData) {
                songIds.add(model.getSongId());
                songTitleList.add(model.getSongTitle());
                songSubTitleList.add(model.getSongSubTitle());
            }
            notifyDataSetChanged();
        }
        else
            onQueueModified();
    }

    //------------- Picks a random color from the mdcolor array (black if missing) -----------//
    private int getMatColor( ) {
        int returnColor = Color.BLACK;
        int arrayId = mContext.getResources().getIdentifier("mdcolor", "array", mContext.getPackageName());
        if (arrayId != 0) {
            TypedArray colors = mContext.getResources().obtainTypedArray(arrayId);
            // Math.random stays below 1, so the index falls within 0 to length - 1; with 10 colors
            // a draw of 0.57 gives index 5.
            int index = (int) (Math.random() * colors.length()); // chooses a color at random to return
            returnColor = colors.getColor(index, Color.BLACK);
            // recycle hands the TypedArray back once its color has been read.
            colors.recycle();
        }
        return returnColor;
    }

    //-------------------------- SUBSCRIPTIONS -------------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueModifiedMessage event)
    {
        // A false flag is ignored, leaving the current pages in place.
        if(event.isValue())
            onQueueModified();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueRetainedMessage event)
    {
        if(event.getValue()!=null)
            onQueueRetained(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueRetainedAfterDeletionMessage event)
    {
        if(event.getValue()!=null){
            onQueueRetained(event.getValue());
            // Re-posted under a different event class with the same list, and only after the lists
            // are rebuilt and the pager notified.
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage1(event.getValue()));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage event)
    {
        // The null check covers events that arrive before any page has been instantiated.
        if(event.isValue() && songSubTitle!=null){
            songSubTitle.setFocusable(true);
            songSubTitle.setSelected(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage event)
    {
        if(event.isValue() && songSubTitle!=null){
            songSubTitle.setFocusable(false);
            songSubTitle.setSelected(false);
        }
    }
}
