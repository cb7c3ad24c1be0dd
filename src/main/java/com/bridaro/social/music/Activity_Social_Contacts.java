/*
 * Hosts the social section: a three-tab pager (PEOPLE, FIND, UPDATES), two bottom navigation
 * buttons, and two badge icons for new updates and new chats. onCreate loads the user's stored
 * profile through Song_Repo_Helper and may write the ONLINE availability to the database. It also
 * builds the pager, applies an optional start page from the PAGE extra, and wires the tabs and
 * buttons. Badge visibility is driven by EventBus events. The activity registers on GlobalBus in
 * onCreate and unregisters in onDestroy, so the two calls must stay paired.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Social_Contacts extends AppCompatActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Song_Repo_Helper repo;
    private ArrayList<String> backupNewUpdates = new ArrayList<>();
    private ArrayList<String> newUpdates = new ArrayList<>();
    private ImageView newUpdate,newMessage;
    private DatabaseReference ref;
    private RelativeLayout navigationHome,navigationProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        repo = new Song_Repo_Helper(getApplicationContext());
        GlobalBus.getBus().register(this);
        ref = FirebaseDatabase.getInstance().getReference("all_users");
        // Only a profile whose stored availability is exactly "ONLINE" is re-published. The value
        // goes to all_users/<userId>/availability; any other stored value leaves the database
        // untouched.
        if(repo.getSocialPublicProfile().getAvailability().equals("ONLINE")){
            FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("availability").setValue("ONLINE");
        }

        //initialize the view items...
        navigationHome = (RelativeLayout)findViewById(R.id.home);
        navigationProfile = (RelativeLayout)findViewById(R.id.socialProfile);
        newUpdate = (ImageView)findViewById(R.id.newUpdate);
        newMessage = (ImageView)findViewById(R.id.newMessage);
        viewPager = (ViewPager) findViewById(R.id.socialViewPager);
        setupViewPager(viewPager);

        //set up the tabs position....
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // PAGE maps to a zero-based pager index: "3" opens UPDATES (index 2) and "2" opens FIND
        // (index 1). A missing or other value keeps PEOPLE (index 0). The mapping relies on the
        // order of addFragment calls in setupViewPager.
        if(extras != null && extras.getString("PAGE") != null)
        {
            if(extras.getString("PAGE").equals("3")){
                viewPager.setCurrentItem(2,false);
            }
            if(extras.getString("PAGE").equals("2")){
                viewPager.setCurrentItem(1,false);
            }
        }

        //setup tabs for viewpager...
        tabLayout = (TabLayout) findViewById(R.id.socialTabs);
        // Runs after the current item is set, so the tab row is built from the pager as it already
        // stands.
        tabLayout.setupWithViewPager(viewPager);

        //setup listeners for the home and profile navigation buttons...
        navigationHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays a 200 ms flash, and the navigation is delayed by the same 200 ms so the
                // flash is seen before the screen changes.
                YoYo.with(Techniques.Flash).duration(200).playOn(navigationHome);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent albumsIntent = new Intent(Activity_Social_Contacts.this, ActivityMain.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
                    }
                }, 200);
            }
        });
        navigationProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flash-then-delay pattern as the home button, but this one opens the profile
                // tabs screen.
                YoYo.with(Techniques.Flash).duration(200).playOn(navigationProfile);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent albumsIntent = new Intent(Activity_Social_Contacts.this, Activity_Social_Profile_Tabs.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
                    }
                }, 200);
            }
        });


        //set up new messages/updates..

        EventBus.getDefault().post(new Events.HasNewUpdatesMessage(true));
        EventBus.getDefault().post(new Events.HasNewChatsMessage(true));
    }

    /**
     * The order of these three calls fixes each tab's index and title, which the PAGE extra in
     * onCreate depends on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_People(), "PEOPLE");
        adapter.addFragment(new Fragment_Find(),"FIND");
        adapter.addFragment(new Fragment_Updates(), "UPDATES");
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps two parallel lists, fragment and title, that addFragment grows in lockstep, so one
     * position indexes both. Fragments are created up front, and getItem hands back those same
     * instances.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Copies at most the first five favorites as title/id pairs: 8 favorites give 5 entries, 3
     * give 3, and none gives an empty list. Both branches amount to taking min(size, 5).
     */
    private ArrayList<RightDrawerData> getFavoritesData(){
        //get the top five favorites....
        ArrayList<RightDrawerData> rightDrawerData = new ArrayList<>();
        ArrayList<Model_Metadata> queueData = repo.getSongModels(null,"FAVORITE");
        if(queueData.size()>5){
            for (int i=0;i<5;i++){
                rightDrawerData.add(new RightDrawerData(queueData.get(i).getSongTitle(),queueData.get(i).getSongId()));
            }
        }
        else{
            for(int i=0;i<queueData.size();i++){
                rightDrawerData.add(new RightDrawerData(queueData.get(i).getSongTitle(),queueData.get(i).getSongId()));
            }
        }
        return rightDrawerData;
    }

    /**
     * Compares two lists as multisets. Both null counts as equal, and one null or differing sizes
     * counts as unequal. Otherwise sorted copies are compared, so the callers' lists are not
     * reordered. For example, [b, a] equals [a, b], but [a, a, b] does not equal [a, b, b].
     */
    public boolean equalLists(ArrayList<String> one, ArrayList<String> two){
        boolean flag;
        if (one == null && two == null) {
            flag =  true;
        }
        else if((one == null && two != null)
                || (one != null && two == null)
                || (one.size() != two.size())){
            flag = false;
        }
        else {
            ArrayList<String> one1 = new ArrayList<String>(one);
            ArrayList<String> two1 = new ArrayList<String>(two);
            Collections.sort(one1);
            Collections.sort(two1);
            flag =  one1.equals(two1);
        }


        return flag;
    }


    private void checkNewMessages() {
        // A persistent listener on all_users/<userId>/people: every change to any contact re-runs
        // the scan below.
        ref.child(repo.getSocialPublicProfile().getUserId()).child("people").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // The walk over every contact's conversations runs off the UI thread, and its
                // result reaches the UI only through the posted event.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params){
                        boolean haveUnseenMessages = false;
                        for (final DataSnapshot dsp : dataSnapshot.getChildren()) {
                            // Once one "NEW" message is found, the remaining contacts are skipped.
                            // That way exactly one NewChatMessage is posted per snapshot: true for
                            // the first hit, or false after a full scan with no hit.
                            if (!haveUnseenMessages) {
                                for (final DataSnapshot dsp1 : dsp.child("chat").child("conversations").getChildren()) {
                                    final Model_Conversation message = dsp1.getValue(Model_Conversation.class);
                                    if ("NEW".equals(message.getDeliveryStatus())) {
                                        EventBus.getDefault().post(new Events.NewChatMessage(true));
                                        haveUnseenMessages = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!haveUnseenMessages){
                            EventBus.getDefault().post(new Events.NewChatMessage(false));
                        }
                        return null;
                    }
                }.execute();

            }

            // Read errors are ignored, so the chat badge keeps whatever state it last had.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Declared MAIN so EventBus invokes it on the UI thread even when the event was posted from a
     * background thread. This matters because it changes view visibility.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewUpdateMessage event){
        if(event.isValue()){
            newUpdate.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash).playOn(newUpdate);
        }
        else{
            // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
            newUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Overloads by event type: NewChatMessage drives the chat badge, as NewUpdateMessage drives
     * the update badge above.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewChatMessage event){
        if(event.isValue()){
            newMessage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash).playOn(newMessage);
        }
        else{
            newMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen: it closes this activity and always opens
        // ActivityMain with the left/right transition.
        this.finish();
        Intent albumsIntent = new Intent(this, ActivityMain.class);
        startActivity(albumsIntent);
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate; without it the bus would keep calling a destroyed
        // activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

}
