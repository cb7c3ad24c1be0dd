/*
 * Shows the people the signed-in user is connected to and the people they follow, in two separate
 * lists. prepareData reads the user's own "people" node once. getIndividualProfiles splits those
 * entries by status, reads all_users once, builds one profile per matching user and sorts each
 * list by name. It then binds the lists to two RecyclerViews or shows the invite layout when both
 * are empty. The fragment registers on the event bus in onCreate and unregisters in onDestroy; a
 * RefreshPeopleMessage whose value is true reruns the whole load. The connectedModels and
 * followingModels fields are replaced on each load, and the click listeners read from them.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fragment_People extends Fragment {


    private RecyclerView followingRecyclerView;
    private Adapter_RecyclerView_Following followingAdapter;

    /**
     * Orders profiles by user name ignoring case by upper-casing both names first; for example
     * "alice" and "Bob" compare as "ALICE" and "BOB", so alice sorts first.
     */
    public static Comparator<Social_Complete_User_Profile> titleComparator = new Comparator<Social_Complete_User_Profile>() {
        @Override
        public int compare(Social_Complete_User_Profile obj1, Social_Complete_User_Profile obj2) {
            String str1 = (obj1.getUserName()).toUpperCase();
            String str2 = (obj2.getUserName()).toUpperCase();
            return str1.compareTo(str2);
        }
    };
    private RelativeLayout LoadingLayout;
    private RelativeLayout emptyLayout;
    private Song_Repo_Helper repo;
    private RelativeLayout followingLayout;
    private RecyclerView connectedRecyclerView;
    private View inflate;
    private Adapter_RecyclerView_Connected connectedAdapter;
    private RelativeLayout connectedLayout;
    /**
     * Sorted connected profiles; the connected adapter and its click callbacks index into this
     * list by position.
     */
    ArrayList<Social_Complete_User_Profile> connectedModels;
    /**
     * Sorted followed profiles, indexed the same way by the following adapter's click callback.
     */
    ArrayList<Social_Complete_User_Profile> followingModels;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repo=new Song_Repo_Helper(getContext());
        // Registering in onCreate and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, including while its view is rebuilt.
        GlobalBus.getBus().register(this);

    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the container's context; container must be non-null here.
        inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_people, container, false);
        scrollView=inflate.findViewById(R.id.peopleScrollView);
        emptyLayout=inflate.findViewById(R.id.inviteLayout);
        connectedLayout=inflate.findViewById(R.id.connectedPeopleLayout);
        followingLayout=inflate.findViewById(R.id.followingPeopleLayout);

        connectedRecyclerView=inflate.findViewById(R.id.connectedRecView);
        // Decorations are added once per view here, not in the load callback, so event-bus
        // refreshes that rerun the load do not stack extra spacing.
        connectedRecyclerView.addItemDecoration(new SpacesItemDecorationSocial(5));
        RecyclerView.ItemAnimator animator = connectedRecyclerView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        followingRecyclerView=inflate.findViewById(R.id.followingRecView);
        followingRecyclerView.addItemDecoration(new SpacesItemDecorationSocial(5));
        RecyclerView.ItemAnimator animator1 = followingRecyclerView.getItemAnimator();
        if(animator1 instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator1).setSupportsChangeAnimations(false);

        LoadingLayout=inflate.findViewById(R.id.loadingLayout);

        // The load is asynchronous, and all the views it touches are looked up above.
        prepareData();
        return inflate;



    }

    private void prepareData() {
        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("all_users");

        // A single read of the user's people entries; later changes only show up through a refresh
        // event.
        databaseReference.child(repo.getSocialPublicProfile().getUserId()).child("people").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Social_People> peopleModels=new ArrayList<>();
                // A null value (no people node) and a node with no usable children both end in the
                // same invite layout, with loading and content hidden.
                if(dataSnapshot.getValue()!=null){
                    for(DataSnapshot dsp : dataSnapshot.getChildren()) {
                        peopleModels.add(dsp.getValue(Social_People.class));
                    }
                    if(peopleModels.isEmpty()){
                        LoadingLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);

                    }
                    else{
                        getIndividualProfiles(peopleModels);
                    }
                }
                else{
                    LoadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Collects every people id, plus separate id lists for CONNECTED and FOLLOWING entries. An
     * entry with any other status, or a null status, is in allUserIds but in neither sub-list, so
     * it produces no profile.
     */
    private void getIndividualProfiles(ArrayList<Social_People> peoples) {
        final ArrayList<String> allUserIds=new ArrayList<>();
        final ArrayList<String> connectedUserIds=new ArrayList<>();
        final ArrayList<String> followingUserIds=new ArrayList<>();

        for(Social_People people:peoples){
            allUserIds.add(people.getUserId());
            if(people.getStatus()!=null){
                switch (people.getStatus()){
                    case "CONNECTED": {
                        connectedUserIds.add(people.getUserId());
                        break;
                    }
                    case "FOLLOWING": {
                        followingUserIds.add(people.getUserId());
                        break;
                    }
                }
            }
        }



        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("all_users");
        // Asks Firebase to keep the whole all_users node cached and synced locally, so later reads
        // such as refreshes can be served from the local copy.
        databaseReference.keepSynced(true);

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are recreated on every load, so a refresh replaces the earlier
                // results instead of adding to them.
                connectedModels=new ArrayList<>();
                followingModels=new ArrayList<>();
                for(DataSnapshot dsp : dataSnapshot.getChildren()){
                    String userId=(String)dsp.child("userId").getValue();
                    //if all users contains the below user id then add()
                    int index = allUserIds.indexOf(userId);
                    // Only users present in the people list go on to the status checks; the two
                    // checks are independent, so an id listed under both statuses would appear in
                    // both lists.
                    if(index!=-1){
                        //connected people
                        int connectIndex = connectedUserIds.indexOf(userId);
                        if(connectIndex!=-1){
                            Social_Complete_User_Profile model=new Social_Complete_User_Profile();
                            model.setUserName((String)dsp.child("userName").getValue());
                            model.setUserId(userId);
                            // Connected profiles also carry status and availability, which the
                            // connected adapter and the picture viewer use; followed profiles only
                            // get name, id and picture.
                            model.setStatus((String) dsp.child("status").getValue());
                            model.setAvailability((String) dsp.child("availability").getValue());
                            model.setCompressedProfilePicture(dsp.child("compressedProfilePicture").getValue(Social_Profile_Picture.class));
                            connectedModels.add(model);
                        }
                        //following people
                        int followIndex = followingUserIds.indexOf(userId);
                        if(followIndex!=-1){
                            Social_Complete_User_Profile model=new Social_Complete_User_Profile();
                            model.setUserName((String)dsp.child("userName").getValue());
                            model.setUserId(userId);
                            model.setCompressedProfilePicture(dsp.child("compressedProfilePicture").getValue(Social_Profile_Picture.class));
                            followingModels.add(model);
                        }
                    }
                }
                // Entries can exist in the people node yet match no user under all_users, so this
                // second empty check is still needed after prepareData's own.
                if(connectedModels.isEmpty() && followingModels.isEmpty()){
                    LoadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else{
                    // Sorting happens before the adapters are built, so adapter positions match
                    // indexes into these sorted lists.
                    Collections.sort(connectedModels, titleComparator);
                    Collections.sort(followingModels, titleComparator);

                    if(connectedModels.size()>0){
                        connectedLayout.setVisibility(View.VISIBLE);
                        // The connected adapter also receives the current user's id.
                        connectedAdapter = new Adapter_RecyclerView_Connected(connectedModels,getContext(),repo.getSocialPublicProfile().getUserId());
                        RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
                        connectedRecyclerView.setLayoutManager(rightLayoutManager);
                        connectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        connectedRecyclerView.setAdapter(connectedAdapter);
                        connectedRecyclerView.setHasFixedSize(true);
                        connectedRecyclerView.setNestedScrollingEnabled(false);
                        connectedAdapter.setClickListener(new ItemClickPeopleConnected() {
                            @Override
                            public void onClick(int position) {
                                Intent intent=new Intent(getActivity(),Activity_Connected_Profile.class);
                                intent.putExtra("USER_ID",connectedModels.get(position).getUserId());
                                intent.putExtra("USER_NAME",connectedModels.get(position).getUserName());
                                // Reads the picture URL straight from the profile, so this relies
                                // on every connected user having a compressed picture.
                                intent.putExtra("USER_PICTURE",connectedModels.get(position).getCompressedProfilePicture().getPictureURL());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fab_open, 0);
                            }

                            @Override
                            public boolean onItemLongClicked(int position) {
                                return false;
                            }

                            @Override
                            public void onChatClicked(int position) {
                                // Opens the chat screen for the tapped connected user, passing id,
                                // name and picture URL.
                                Intent chatIntent = new Intent(getActivity(), Activity_Social_Chat.class);
                                chatIntent.putExtra("USER_ID", connectedModels.get(position).getUserId());
                                chatIntent.putExtra("USER_NAME",connectedModels.get(position).getUserName());
                                chatIntent.putExtra("USER_PICTURE", connectedModels.get(position).getCompressedProfilePicture().getPictureURL());
                                startActivity(chatIntent);
                                getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                            }

                            @Override
                            public void onProfilePictureClicked(int position) {
                                // Opens the profile picture viewer; it also receives the status
                                // stored on the connected profile.
                                Intent intent = new Intent(getActivity(), Activity_View_Profile_Picture.class);
                                intent.putExtra("USER_ID", connectedModels.get(position).getUserId());
                                intent.putExtra("USER_NAME",connectedModels.get(position).getUserName());
                                intent.putExtra("USER_STATUS",connectedModels.get(position).getStatus());
                                intent.putExtra("USER_PICTURE", connectedModels.get(position).getCompressedProfilePicture().getPictureURL());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fab_open, 0);
                            }
                        });

                        }
                    else {
                        // Hides the connected section when the user has no connected people but
                        // does follow someone.
                        connectedLayout.setVisibility(View.GONE);
                    }

                    if(followingModels.size()>0){
                        followingLayout.setVisibility(View.VISIBLE);
                        // Built the same way as the connected list; taps open the same profile
                        // screen.
                        followingAdapter = new Adapter_RecyclerView_Following(followingModels,getContext());
                        RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
                        followingRecyclerView.setLayoutManager(rightLayoutManager);
                        followingRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        followingRecyclerView.setAdapter(followingAdapter);
                        followingRecyclerView.setHasFixedSize(true);
                        followingRecyclerView.setNestedScrollingEnabled(false);
                        followingAdapter.setClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Intent intent=new Intent(getActivity(),Activity_Connected_Profile.class);
                                intent.putExtra("USER_ID",followingModels.get(position).getUserId());
                                intent.putExtra("USER_NAME",followingModels.get(position).getUserName());
                                intent.putExtra("USER_PICTURE",followingModels.get(position).getCompressedProfilePicture().getPictureURL());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fab_open, 0);
                            }

                            @Override
                            public boolean onItemLongClicked(int position) {
                                return false;
                            }
                        });

                    }
                    else {
                        // Hides the following section when only connected people exist.
                        followingLayout.setVisibility(View.GONE);
                    }
                    // At least one list has items, so the content scroll view is shown and the
                    // loading and invite layouts are hidden.
                    LoadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
            }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);




    }

    /**
     * Runs on the main thread, so the load it starts and the view changes in its callbacks happen
     * on the UI thread. Messages whose value is false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshPeopleMessage message) {
        if(message.isValue()){
            //refresh people list
            prepareData();
        }
    }

}
