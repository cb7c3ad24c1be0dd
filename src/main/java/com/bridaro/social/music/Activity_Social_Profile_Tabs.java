package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Social_Profile_Tabs extends AppCompatActivity {
    private DatabaseReference ref;
    private Song_Repo_Helper repo;
    private RelativeLayout navigationHome;
    private RelativeLayout navigationContacts;
    private RelativeLayout updateBio;
    private ArrayList<String> backupNewUpdates = new ArrayList<>();
    private ArrayList<String> newUpdates = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView newUpdate;
    private ImageView newMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        repo = new Song_Repo_Helper(getApplicationContext());
        GlobalBus.getBus().register(this);
        ref = FirebaseDatabase.getInstance().getReference("all_users");
        navigationHome = (RelativeLayout) findViewById(R.id.home);
        navigationContacts = (RelativeLayout) findViewById(R.id.audionsProfile);
        updateBio = (RelativeLayout) findViewById(R.id.updateBio);
        newUpdate = (ImageView) findViewById(R.id.newUpdate);
        newMessage = (ImageView) findViewById(R.id.newMessage);
        viewPager = (ViewPager) findViewById(R.id.socialViewPager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.socialTabs);
        tabLayout.setupWithViewPager(viewPager);



       updateBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateBio();
            }
        });
       viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

           }

           @Override
           public void onPageSelected(int position) {
            if (viewPager.getCurrentItem() != 0){
                updateBio.setVisibility(View.GONE);


            }
           }

           @Override
           public void onPageScrollStateChanged(int state) {

           }
       });

        navigationHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(navigationHome);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new Events.CloseRunningMediaService(true));
                        Intent albumsIntent = new Intent(Activity_Social_Profile_Tabs.this, ActivityMain.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                    }
                }, 200);
            }
        });
        navigationContacts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(navigationContacts);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new Events.CloseRunningMediaService(true));
                        Intent albumsIntent = new Intent(Activity_Social_Profile_Tabs.this, Activity_Social_Contacts.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                    }
                }, 200);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.getString("PAGE")!= null)
            {
                if (bundle.getString("PAGE").equals("3"))
                {
                    viewPager.setCurrentItem(2,false);
                }
                if (bundle.getString("PAGE").equals("2"))
                {
                    viewPager.setCurrentItem(1,false);
                }

            }
        }

        EventBus.getDefault().post(new Events.HasNewUpdatesMessage(true));
        EventBus.getDefault().post(new Events.HasNewChatsMessage(true));

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new Fragment_Public(),"BIO");
        adapter.addFragment(new Fragment_MyTracks(),"TRACKS");
        adapter.addFragment(new Fragment_Edit_Preferences(),"PREFERENCES");
        viewPager.setAdapter(adapter);
    }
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

    public boolean equalLists(ArrayList<String> one, ArrayList<String> two) {
        if (one == null && two == null) {
            return true;
        }

        if ((one == null && two != null)
                || one != null && two == null
                || one.size() != two.size()) {
            return false;
        }

        //to avoid messing the order of the lists we will use a copy
        one = new ArrayList<>(one);
        two = new ArrayList<>(two);

        Collections.sort(one);
        Collections.sort(two);
        return one.equals(two);
    }



    private void checkNewMessages() {
        ref.child(repo.getSocialPublicProfile().getUserId()).child("people").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean haveUnseenMessages = false;
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                            if (!haveUnseenMessages) {
                                for (DataSnapshot dsp1 : dsp.child("chat").child("conversations").getChildren()) {

                                    if ("NEW".equals(dsp1.getValue(Model_Conversation.class).getDeliveryStatus())) {
                                        EventBus.getDefault().post(new Events.NewChatMessage(true));
                                        haveUnseenMessages = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!haveUnseenMessages)
                        {
                            EventBus.getDefault().post(new Events.NewChatMessage(false));
                        }
                        return null;
                    }
                };
                task.execute();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    private void showUpdateBio(){

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Social_Profile_Tabs.this,R.style.MyDialogTheme);
            builder.setMessage("Finished editing your complete Bio?");
            String positiveText = "DONE";
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            updateBio.setVisibility(View.GONE);
                            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
                            ref
                                    .child(repo.getSocialPublicProfile().getUserId()).child("people")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                refreshBio();
                                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                                                    Social_People people = dsp.getValue(Social_People.class);
                                                    if (people != null && people.getStatus() != null
                                                            && people.getStatus().equals("CONNECTED")) {

                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                        String endCurrentDateAndTime = sdf.format(new Date());
                                                        DatabaseReference update2 = FirebaseDatabase.getInstance().getReference("all_users").
                                                                child(people.getUserId());
                                                        String key2 = update2.push().getKey();

                                                         update2.child("updates").
                                                                child(key2)
                                                              .setValue(new Model_Update(
                                                                        repo.getSocialPublicProfile().getUserId(),
                                                                        repo.getSocialPublicProfile().getUserName(),
                                                                        repo.getSocialPublicProfile().getUserName() +
                                                                                " has an updated Bio.",
                                                                        "BIO_CHANGED",
                                                                        endCurrentDateAndTime, "UNSEEN",
                                                                        key2));

                                                    }

                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        }
                    });
            String negativeText = "INCOMPLETE";
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateBio.setVisibility(View.GONE);
                        }
                    });
            builder.show();



    }
    private void refreshBio()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("compressedProfilePicture");
        ref.child("views").setValue(null);
        ref.child("likes").setValue(null);
        ref.child("changedTimeStamp").setValue(endCurrentDateAndTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewUpdateMessage event) {
        if (event.isValue()) {
            newUpdate.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .playOn(newUpdate);

        } else
        {
            newUpdate.setVisibility(View.GONE);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewChatMessage event) {
        if (event.isValue()) {
            newMessage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .playOn(newMessage);

        } else
        {
            newMessage.setVisibility(View.GONE);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewBioMessage event) {
        updateBio.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Shake)
                .playOn(updateBio);
    }

    public void onBackPressed() {
        EventBus.getDefault().post(new Events.CloseRunningMediaService(true));
        finish();
        Intent albumsIntent = new Intent(Activity_Social_Profile_Tabs.this, ActivityMain.class);
        startActivity(albumsIntent);
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);

    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }
}
