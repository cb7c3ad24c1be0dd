/*
 * Shows another user's profile from three intent extras (id, name, picture URL). The picture is
 * loaded with Glide, and its bitmap also sets the pager's background palette. Firebase listeners
 * on that user's availability node, and on their last music hour while offline, keep the status
 * dot and subtitle current. A popup menu removes or blocks the user by writing to both users'
 * people entries, and the chat icon opens a chat with the same extras. The extras must be read
 * before getStoredImage and getAvailability run, since both use the stored id and URL, and
 * onDestroy detaches whichever listeners were attached.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_Connected_Profile extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView name;
    private TextView connectedMusicHour;
    private SquareImageView profilePicture;
    private ImageView more;
    private ImageView chat;
    private ImageView backToPeople;
    private String userId;
    private String userName;
    private String userPicture;
    private ImageView availability;
    /**
     * Holds the all_users root, not the availability node the listener is attached to; onDestroy
     * rebuilds the child path from it to detach.
     */
    private DatabaseReference availabilityReference;
    private ValueEventListener availabilityListener;
    /**
     * Points straight at the lastMusicHour node and is replaced each time getMusicHour registers
     * again.
     */
    private DatabaseReference musicHourReference;
    private ValueEventListener musicHourListener;
    private Song_Repo_Helper repo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_connected_profile);

        // The profile stored in this helper supplies the second user id for the two-sided writes
        // in remove and block.
        repo = new Song_Repo_Helper(this);

        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);
        name = (TextView) findViewById(R.id.connectedName);
        profilePicture = (SquareImageView) findViewById(R.id.connected_profile_picture);
        more = (ImageView) findViewById(R.id.more);
        chat = (ImageView) findViewById(R.id.chat);
        backToPeople = (ImageView) findViewById(R.id.backToPeople);
        availability = (ImageView) findViewById(R.id.availability);
        connectedMusicHour = (TextView) findViewById(R.id.connectedMusicHour);

        tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        // The tabs take their titles from the adapter's getPageTitle, so the three pages added by
        // setupViewPager appear as FREQUENTS, FAVORITES and PREFERENCES.
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the id, name and URL fields stay null, and the calls below depend on
        // them.
        if (bundle != null) {
            userId = bundle.getString("USER_ID");
            userName = bundle.getString("USER_NAME");
            name.setText(userName);
            userPicture = bundle.getString("USER_PICTURE");
        }


        getStoredImage();
        getAvailability();

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The theme wrapper applies the PopupMenu style to the menu; the dismiss listener
                // attached below does nothing.
                Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);

                popupMenu.setOnDismissListener(new OnDismissListenerPicture());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerPicture());
                popupMenu.inflate(R.menu.profile_connected_menu);
                popupMenu.show();
            }
        });

        backToPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat screen receives the same three extras this screen was started with.
                Intent intent = new Intent(Activity_Connected_Profile.this, Activity_Social_Chat.class);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("USER_NAME", userName);
                intent.putExtra("USER_PICTURE", userPicture);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

    }


    /**
     * Parses the picture URL and loads it as a bitmap. Once it is ready, the bitmap is shown and
     * passed with the pager to CustomPalette, so the pager's colours follow the picture. An
     * unparseable URL is only logged, and the image view keeps whatever it had.
     */
    private void getStoredImage() {

        URL userProfileImagePath = null;
        try {
            userProfileImagePath = new URL(userPicture);
            Glide.with(getApplicationContext()).load(userProfileImagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    profilePicture.setImageBitmap(resource);
                    CustomPalette customPalette = new CustomPalette();
                    customPalette.updateBgPalette(resource, viewPager);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps the three known statuses to a dot colour and subtitle: ONLINE shows Now listening,
     * DO_NOT_DISTURB shows Unavailable, and OFFLINE hands the subtitle to getMusicHour. A missing
     * value or any other string leaves both views as they were. The listener fires on every change
     * of the node.
     */
    private void getAvailability() {
        availabilityReference = FirebaseDatabase.getInstance().getReference("all_users");
        availabilityListener = availabilityReference.child(userId).child("availability").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String availabilityStatus = dataSnapshot.getValue(String.class);
                if (availabilityStatus != null) {
                    switch (availabilityStatus) {
                        case "ONLINE":
                            availability.setImageResource(R.drawable.ic_fiber_manual_record_green_18dp);
                            connectedMusicHour.setText("Now listening");
                            break;
                        case "OFFLINE":
                            availability.setImageResource(R.drawable.ic_fiber_manual_record_red_18dp);
                            getMusicHour();
                            break;
                        case "DO_NOT_DISTURB":
                            availability.setImageResource(R.drawable.ic_fiber_manual_record_orange_18dp);
                            connectedMusicHour.setText("Unavailable");
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Runs on every OFFLINE event, so it first detaches the previous listener; without that step,
     * each OFFLINE update would stack another listener on the same node.
     */
    private void getMusicHour() {
        if (musicHourListener != null) {
            musicHourReference.removeEventListener(musicHourListener);
        }
        musicHourReference = FirebaseDatabase.getInstance().getReference("all_users").child(userId).child("musicHours").child("lastMusicHour");
        musicHourListener = musicHourReference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String lastMusicHour;
                String updatedLastMusicHour = "";

                if (dataSnapshot != null) {
                    lastMusicHour = dataSnapshot.getValue(String.class);
                    // A null value skips the update and leaves the subtitle as it was.
                    if (lastMusicHour != null) {

                        String firstHalf = null;
                        String secondHalf = null;

                        // Lazy groups split on the " : " separators. For "02 : 15 : 30" the first
                        // find gives group 1 "02" and group 2 "15", and group 3 matches empty
                        // because nothing follows it in the pattern. The leftover "30" holds no
                        // further match.
                        String regex = "(.*?) : (.*?) : (.*?)";

                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(lastMusicHour);

                        // If the string holds several matches, the groups of the last one win.
                        while (matcher.find()) {
                            firstHalf = matcher.group(1);
                            secondHalf = matcher.group(2);
                        }

                        // Worked cases: "02 : 15 : 30" gives "02 hours 15 minutes", "01 : 05 : 00"
                        // gives "01 hour 05 minutes" and "00 : 07 : 10" gives "07 minutes". "00 :
                        // 00 : 40", or a string without two separators, gives "Offline".
                        if (firstHalf != null && secondHalf != null && !(firstHalf.equals("00") && secondHalf.equals("00"))) {
                            if (!firstHalf.equals("00")) {
                                if (firstHalf.equals("01")) {
                                    updatedLastMusicHour = updatedLastMusicHour + firstHalf + " hour ";
                                } else {
                                    updatedLastMusicHour = updatedLastMusicHour + firstHalf + " hours ";
                                }
                            }
                            updatedLastMusicHour = updatedLastMusicHour + secondHalf + " minutes";
                        } else {
                            updatedLastMusicHour = "Offline";
                        }
                        connectedMusicHour.setText(updatedLastMusicHour);
                    }
                } else {
                    connectedMusicHour.setText("Offline");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Fragment_Connected_Profile_Frequents(), "FREQUENTS");
        adapter.addFrag(new Fragment_Connected_Profile_Favorite(), "FAVORITES");
        adapter.addFrag(new Fragment_Connected_Profile_Preferences(), "PREFERENCES");
        viewPager.setAdapter(adapter);
    }


    /**
     * Finishes with a custom exit animation; remove and block reuse this to close the screen after
     * their writes.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }

    @Override
    protected void onDestroy() {
        // The listener was added on the availability child, not on the stored root reference, so
        // the same child path is rebuilt to detach it.
        if (availabilityListener != null) {
            availabilityReference.child(userId).child("availability").removeEventListener(availabilityListener);
            availabilityListener = null;
        }
        if (musicHourListener != null) {
            musicHourReference.removeEventListener(musicHourListener);
        }
        super.onDestroy();
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFrag appends to both, so one position
     * indexes the same page in each, and getCount follows the fragment list.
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

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    private class OnMenuItemClickListenerPicture implements PopupMenu.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true for the two handled items to mark the click consumed; any other id
            // returns false.
            switch (item.getItemId()) {
                case R.id.remove:
                    remove();
                    return true;
                case R.id.block:
                    block();
                    return true;
                default:
                    return false;
            }
        }
    }

    private class OnDismissListenerPicture implements PopupMenu.OnDismissListener {
        public void onDismiss(PopupMenu menu) {
        }
    }

    /**
     * Deletes the relationship in both directions: this user's entry under the stored profile's
     * people node, and the stored profile's entry under this user's. The screen then closes
     * without waiting for either removal to complete.
     */
    private void remove() {
        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("people").child(userId).removeValue();

        FirebaseDatabase.getInstance().getReference("all_users").child(userId)
                .child("people").child(repo.getSocialPublicProfile().getUserId()).removeValue();

        Activity_Connected_Profile.this.onBackPressed();
    }


    /**
     * Marks both sides with different statuses: the stored profile's entry for this user gets
     * BLOCK, while this user's entry for the stored profile gets BLOCKED. Each entry also records
     * the other side's id under userId. All four writes are fired without completion listeners
     * before the screen closes.
     */
    private void block() {
        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("people").child(userId).child("userId").setValue(userId);

        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("people").child(userId).child("status").setValue("BLOCK");

        FirebaseDatabase.getInstance().getReference("all_users").child(userId)
                .child("people").child(repo.getSocialPublicProfile().getUserId())
                .child("userId").setValue(repo.getSocialPublicProfile().getUserId());

        FirebaseDatabase.getInstance().getReference("all_users").child(userId)
                .child("people").child(repo.getSocialPublicProfile().getUserId()).child("status").setValue("BLOCKED");

        Activity_Connected_Profile.this.onBackPressed();
    }
}
