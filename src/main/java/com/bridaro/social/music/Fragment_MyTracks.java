/*
 * Shows two lists of songs, favorites and frequents, each capped at five rows. Each list joins
 * songs read from the local repository with like, listener and upload state stored under the
 * profile user's node in Firebase Realtime Database. A value listener, attached by a prepare
 * method that first drops any earlier one and detached in onDestroyView, rebuilds the fetched
 * models on every database change, re-reads the local songs, merges the two, and refills the
 * adapter. A long press or an upload menu entry leads through a confirmation dialog to an upload
 * method. That method sends the audio file to Firebase Storage under a progress notification,
 * marks the entry uploaded and writes an update to each user id that requested the track. Short
 * messages go through snackBarText followed by a click on snackBarView, so the text must be set
 * before each performClick.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The favorites and frequents halves mirror each other. Each has a popup button, an empty panel, a
 * recycler view, an adapter, a fetched model list and a database reference with its listener. Most
 * helpers have a twin for the other list that differs only in database paths, storage folder,
 * field names and labels.
 */
public class Fragment_MyTracks extends Fragment {

    /**
     * Acts as a message trigger: its click listener shows a snackbar with the current
     * snackBarText, and the code calls performClick on it right after setting that text.
     */
    private ImageView snackBarView;

    /**
     * Message shown by the next snackBarView click. It starts empty and is overwritten before each
     * performClick, and it is never reset afterwards.
     */
    private String snackBarText = "";

    /**
     * Anchors for the two popup menus. Each click builds a new menu positioned against the tapped
     * view.
     */
    private ImageView favoriteTracksPopup;
    private ImageView frequentTracksPopup;
    /**
     * Shown in place of the favorites list when local FAVORITE songs exist but
     * getSocialFavoriteModels returns none. getFavoritesData keeps this panel, favoriteTracksEmpty
     * and the recycler view so that exactly one of the three is visible.
     */
    private RelativeLayout favoriteTracksManage;
    /**
     * Empty panels shown when the repository has no local favorite songs, or no frequent songs,
     * for the matching list.
     */
    private RelativeLayout favoriteTracksEmpty;
    private RelativeLayout frequentTracksEmpty;

    /**
     * Local song store. It is used to build both lists, to look up single songs before an upload,
     * and to supply the profile whose user id forms every database and storage path. It is created
     * in onCreate, so it exists before onCreateView reads it.
     */
    private Song_Repo_Helper repo;

    /**
     * Both adapters are built over favoriteData and frequentData. Every refresh then goes through
     * clearData and addData with newly built lists instead of editing those fields.
     */
    private Adapter_RecyclerView_Social_Favorites socialFavoritesAdapter;
    private Adapter_RecyclerView_Social_Frequents socialFrequentAdapter;
    private RecyclerView favoritesRecyclerView;
    private RecyclerView frequentRecyclerView;
    /**
     * Initial backing lists for the adapters. Both start empty, so neither list shows rows until
     * its first database callback arrives.
     */
    private ArrayList<Model_Metadata> favoriteData = new ArrayList<>();
    private ArrayList<Model_Metadata> frequentData = new ArrayList<>();

    /**
     * Latest parse of the remote favoritesList and frequentsList children, replaced by a new list
     * on each onDataChange. Both stay null until the first callback, which is why the upload-all
     * methods check for null before looping.
     */
    private ArrayList<Social_Favorites> fetchedFavoriteModels;
    private ArrayList<Social_Frequents> fetchedFrequentModels;
    /**
     * Each reference is kept together with its listener, so that exact listener can be removed
     * from the same location. This happens when a prepare method runs again and in onDestroyView.
     */
    private DatabaseReference favoritesRef;
    private ValueEventListener favoritesListener;
    private DatabaseReference frequentsRef;
    private ValueEventListener frequentsListener;
    private ArrayList<Model_Metadata> favoriteModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is usable here because a fragment's onCreate runs after it has been attached
        // to its host.
        repo = new Song_Repo_Helper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        final View view = inflater.inflate(R.layout.layout_social_tracks, container, false);

        favoriteTracksPopup = (ImageView)
                view.findViewById(R.id.favoriteTracksOptions);
        frequentTracksPopup = (ImageView)
                view.findViewById(R.id.frequentTracksOptions);
        favoriteTracksManage = (RelativeLayout)
                view.findViewById(R.id.favoriteTracksManage);
        favoriteTracksEmpty = (RelativeLayout)
                view.findViewById(R.id.favoriteTracksEmpty);
        frequentTracksEmpty = (RelativeLayout)
                view.findViewById(R.id.frequentTracksEmpty);


        snackBarView = (ImageView)
                view.findViewById(R.id.snackBarView);

        /**
         * SOCIAL FAVORITES
         * SOCIAL FAVORITES
         * SOCIAL FAVORITES
         */
        // binding the views
        favoritesRecyclerView = (RecyclerView)
                view.findViewById(R.id.favoriteRecView);
        // init the adapter
        socialFavoritesAdapter = new Adapter_RecyclerView_Social_Favorites(favoriteData, getContext());
        // init the layout manager
        final RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
        // Each list gets its own LinearLayoutManager, because a layout manager can belong to only
        // one RecyclerView at a time.
        favoritesRecyclerView.setLayoutManager(rightLayoutManager);
        favoritesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        favoritesRecyclerView.setAdapter(socialFavoritesAdapter);
        favoritesRecyclerView.setNestedScrollingEnabled(false);
        // init the click listener
        socialFavoritesAdapter.setClickListener(new ItemClickListenerMyTracks() {
            @Override
            public void onClick(View view, int position, int id) {
                // A tap opens Activity_View_Views with ACTION FAVORITE. The numeric song id is
                // turned into a string with "" + id, so ID travels as a String extra, not an int.
                final Intent intent =
                        new Intent(getActivity(), Activity_View_Views.class);
                intent.putExtra("ACTION", "FAVORITE");
                intent.putExtra("ID", "" + id);
                startActivity(intent);
                // Plays the fab_open enter animation on the host activity, with no exit animation.
                getActivity().overridePendingTransition(R.anim.fab_open, 0);
            }

            @Override
            public boolean onItemLongClicked(View view, int position, int id) {
                // A long press opens the upload confirmation for this song id. Its OK button leads
                // to uploadFavoriteTrackToFirebase.
                showFavoriteDialog(id);
                return false;
            }

            @Override
            public void onListenedItemClick(View view, int position, int id) {
                final Intent intent =
                        new Intent(getActivity(), Activity_View_Views.class);
                // Tapping the row's listeners part opens the same screen with ACTION
                // FAVORITE_LISTENERS and the same string id.
                intent.putExtra("ACTION", "FAVORITE_LISTENERS");
                intent.putExtra("ID", "" + id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open, 0);
            }
        });
        // perform this action
        prepareFavoriteData();

        /**
         * SOCIAL FREQUENTS
         * SOCIAL FREQUENTS
         * SOCIAL FREQUENTS
         */
        // binding the views
        frequentRecyclerView = (RecyclerView)
                view.findViewById(R.id.frequentRecView);
        // init the adapter
        socialFrequentAdapter = new Adapter_RecyclerView_Social_Frequents(frequentData, getContext());
        // init the layout manager
        final RecyclerView.LayoutManager rightLayoutManager1 = new LinearLayoutManager(getContext());
        // Set up the same way as the favorites list, with its own adapter and layout manager. The
        // ACTION values are FREQUENT and FREQUENT_LISTENERS.
        frequentRecyclerView.setLayoutManager(rightLayoutManager1);
        frequentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        frequentRecyclerView.setAdapter(socialFrequentAdapter);
        frequentRecyclerView.setNestedScrollingEnabled(false);
        // init the click listener
        socialFrequentAdapter.setClickListener(new ItemClickListenerMyTracks() {
            @Override
            public void onClick(View view, int position, int id) {
                final Intent intent =
                        new Intent(getActivity(), Activity_View_Views.class);
                intent.putExtra("ACTION","FREQUENT");
                intent.putExtra("ID", "" + id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open, 0);
            }

            @Override
            public boolean onItemLongClicked(View view, int position, int id) {
                // A long press shows showFrequentsDialog, whose OK button calls
                // uploadFrequentTrackToFirebase for this id.
                showFrequentsDialog(id);
                return false;
            }

            @Override
            public void onListenedItemClick(View view, int position, int id) {
                final Intent intent =
                        new Intent(getActivity(), Activity_View_Views.class);
                intent.putExtra("ACTION", "FREQUENT_LISTENERS");
                intent.putExtra("ID", "" + id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open, 0);
            }
        });
        // perform this action
        prepareFrequentData();

        // Reads snackBarText at click time. Callers set the text first and then call performClick;
        // reversing the order would show the previous message.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(v, getContext(), snackBarText);
            }
        });

        /**
         * POPUP SWITCH BUTTONS
         */
        favoriteTracksPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ContextThemeWrapper applies the PopupMenu style. A new menu is built on
                // every click, with both listeners set before inflate and show.
                final Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                final PopupMenu popupMenu = new PopupMenu(wrapper, v);

                // The dismiss listener does nothing. Item clicks go to the favorites handler.
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerFavorite());

                popupMenu.inflate(R.menu.social_favorite_tracks);
                popupMenu.show();
            }
        });

        // Built the same way as the favorites popup, but it inflates social_frequent_tracks and
        // uses the frequents item handler.
        frequentTracksPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                final PopupMenu popupMenu = new PopupMenu(wrapper, v);

                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerFrequent());

                popupMenu.inflate(R.menu.social_frequent_tracks);
                popupMenu.show();
            }
        });

        return view;
    }

    /**
     * FETCH FREQUENTS FROM FIREBASE
     * FETCH FREQUENTS FROM FIREBASE
     * FETCH FREQUENTS FROM FIREBASE
     */
    private void prepareFrequentData() {
        // Listens on all_users/<profile user id>/frequentsList. A value listener fires once with
        // the current data and again after every change below that node, including the isUploaded
        // write that a finished upload makes.
        final DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference("all_users");
        // Removes the listener from an earlier call first. Both onCreateView and onViewCreated
        // call this method, and without this step two listeners would each clear and refill the
        // adapter on every change.
        if (frequentsListener != null) {
            frequentsRef.removeEventListener(frequentsListener);
        }
        // The reference is stored so the listener can later be removed from this same location.
        frequentsRef = ref.child(repo.getSocialPublicProfile().getUserId())
                .child("frequentsList");
        // The field is assigned inside the call, so the stored listener is exactly the instance
        // that was attached.
        frequentsRef.addValueEventListener(frequentsListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Log.e("FREQUENT VALUES", ">>>");
                        Log.e("FREQUENT VALUES", ">>>");
                        // A new list replaces the field on every callback. An upload that has
                        // already captured the old list keeps reading that earlier snapshot.
                        fetchedFrequentModels = new ArrayList<>();
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            final Social_Frequents frequent = new Social_Frequents();
                            frequent.setSongId(
                                    dsp.child("songId").getValue(String.class));
                            frequent.setUserId(
                                    dsp.child("userId").getValue(String.class));
                            frequent.setFrequentTrackName(
                                    dsp.child("frequentTrackName").getValue(String.class));
                            // An entry without isUploaded is recorded as FALSE. This keeps
                            // getIsUploaded non-null for the equals call in uploadAllFrequents.
                            if (dsp.child("isUploaded").getValue(String.class) != null) {
                                frequent.setIsUploaded(
                                        dsp.child("isUploaded").getValue(String.class));
                            } else {
                                frequent.setIsUploaded("FALSE");
                            }
                            // Each child under likes becomes one Social_Like. Only the size of
                            // this list is used below, as the like count.
                            ArrayList<Social_Like> likes = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("likes").getChildren()) {
                                likes.add(dsp1.getValue(Social_Like.class));
                            }
                            frequent.setLikes(likes);

                            // isRequested holds the user ids that
                            // notifyFrequentTrackRequestedFriends writes an update to once this
                            // track is uploaded.
                            ArrayList<String> isRequested = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("isRequested").getChildren()) {
                                isRequested.add(dsp1.getValue(String.class));
                            }
                            frequent.setIsRequested(isRequested);

                            // Only the size of isListened is used, as the listened count shown in
                            // the row.
                            ArrayList<String> isListened = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("isListened").getChildren()) {
                                isListened.add(dsp1.getValue(String.class));
                            }
                            frequent.setIsListened(isListened);

                            fetchedFrequentModels.add(frequent);
                        }

                        // Reads the local frequent songs, keeps at most five, and switches between
                        // the list and the empty panel. This local list, not the field with the
                        // same name, is what reaches the adapter.
                        ArrayList<Model_Metadata> frequentData = getFrequentsData();
                        // manipulate
                            // likes and listened count
                        for (Social_Frequents object1 : fetchedFrequentModels) {
                            // Merges remote counts into local rows by numeric song id. For
                            // example, an entry with songId "42", 3 likes and 7 isListened ids
                            // sets likes "3", listened "7" and its isUploaded value on the row
                            // whose getSongId is 42. Local rows with no remote entry keep what the
                            // repository gave them, and remote entries with no displayed row are
                            // ignored.
                            if (object1.getSongId() != null) {
                                int id = Integer.parseInt(object1.getSongId());
                                for (int i = 0; i < frequentData.size(); i++) {
                                    if (frequentData.get(i).getSongId() == id) {
                                        frequentData.get(i).setLikesCount("" + object1.getLikes().size());
                                        frequentData.get(i).setListenedCount("" + object1.getIsListened().size());
                                        frequentData.get(i).setIsUploaded(object1.getIsUploaded());
                                        // Stops at the first matching row, so each remote entry
                                        // updates at most one row.
                                        break;
                                    }
                                }
                            }
                        }

                        Log.e("PASSING VALUES", "TO ADAPTER");
                        Log.e("PASSING VALUES", "TO ADAPTER");
                        Log.e("PASSING VALUES", "TO ADAPTER");
                        // Replaces the adapter's contents with the merged list on every callback.
                        socialFrequentAdapter.clearData();
                        socialFrequentAdapter.addData(frequentData);
                    }

                    // Errors are ignored, so the list keeps whatever it showed last.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * FETCH FAVORITES FROM FIREBASE
     * FETCH FAVORITES FROM FIREBASE
     * FETCH FAVORITES FROM FIREBASE
     */
    private void prepareFavoriteData() {
        // Same process as prepareFrequentData, but for all_users/<profile user id>/favoritesList,
        // reading favoriteName instead of frequentTrackName.
        final DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference("all_users");
        // Drops the listener from the earlier call, since this method also runs from both
        // onCreateView and onViewCreated.
        if (favoritesListener != null) {
            favoritesRef.removeEventListener(favoritesListener);
        }
        favoritesRef = ref.child(repo.getSocialPublicProfile().getUserId())
                .child("favoritesList");
        favoritesRef.addValueEventListener(favoritesListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Rebuilt as a new list on each change. uploadFavoriteTrackToFirebase
                        // keeps a reference to whichever list was current when it started.
                        fetchedFavoriteModels = new ArrayList<>();
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            final Social_Favorites favorite = new Social_Favorites();
                            favorite.setSongId(
                                    dsp.child("songId").getValue(String.class));
                            favorite.setUserId(
                                    dsp.child("userId").getValue(String.class));
                            favorite.setFavoriteName(
                                    dsp.child("favoriteName").getValue(String.class));
                            // A missing isUploaded defaults to FALSE, so uploadAllFavorites can
                            // call equals on it without a null check.
                            if (dsp.child("isUploaded").getValue(String.class) != null) {
                                favorite.setIsUploaded(
                                        dsp.child("isUploaded").getValue(String.class));
                            } else {
                                favorite.setIsUploaded("FALSE");
                            }
                            ArrayList<Social_Like> likes = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("likes").getChildren()) {
                                likes.add(dsp1.getValue(Social_Like.class));
                            }
                            favorite.setLikes(likes);

                            ArrayList<String> isRequested = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("isRequested").getChildren()) {
                                isRequested.add(dsp1.getValue(String.class));
                            }
                            favorite.setIsRequested(isRequested);

                            ArrayList<String> isListened = new ArrayList<>();
                            for (DataSnapshot dsp1 : dsp.child("isListened").getChildren()) {
                                isListened.add(dsp1.getValue(String.class));
                            }
                            favorite.setIsListened(isListened);

                            fetchedFavoriteModels.add(favorite);
                        }

                        // get data from local db
                        ArrayList<Model_Metadata> favoritesData = getFavoritesData();
                        // manipulate
                            // likes and listened count
                        for (Social_Favorites object1 : fetchedFavoriteModels) {
                            // Entries without songId are skipped, because the id must be parsed to
                            // an int to match a local row.
                            if (object1.getSongId() == null) continue;
                            int id = Integer.parseInt(object1.getSongId());
                            for (int i = 0; i < favoritesData.size(); i++) {
                                // Same merge as for frequents: the first local row with the same
                                // numeric id takes this entry's like count, listened count and
                                // upload flag.
                                if (favoritesData.get(i).getSongId() == id) {
                                    favoritesData.get(i).setLikesCount("" + object1.getLikes().size());
                                    favoritesData.get(i).setListenedCount("" + object1.getIsListened().size());
                                    favoritesData.get(i).setIsUploaded(object1.getIsUploaded());
                                    break;
                                }
                            }
                        }

                        Log.e("PASSING VALUES", "TO ADAPTER");
                        Log.e("PASSING VALUES", "TO ADAPTER");
                        Log.e("PASSING VALUES", "TO ADAPTER");
                        // Clear and add run on every snapshot, so the favorites list always shows
                        // the latest merge and never an accumulation of earlier ones.
                        socialFavoritesAdapter.clearData();
                        socialFavoritesAdapter.addData(favoritesData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both prepare methods run a second time here, after onCreateView has already called them.
        // Because each one first removes the listener it attached before, only one listener per
        // list stays active.
        prepareFavoriteData();
        prepareFrequentData();
    }

    @Override
    public void onDestroyView() {
        // Removes both listeners and sets them to null. Callbacks then stop touching views that no
        // longer exist, and the next prepare call skips the removal step.
        if (favoritesListener != null) {
            favoritesRef.removeEventListener(favoritesListener);
            favoritesListener = null;
        }
        if (frequentsListener != null) {
            frequentsRef.removeEventListener(frequentsListener);
            frequentsListener = null;
        }
        // The superclass runs only after both listeners are detached.
        super.onDestroyView();
    }

    /**
     * GET VISIBLE FAVORITE DATA
     * GET VISIBLE FAVORITE DATA
     * GET VISIBLE FAVORITE DATA
     */
    private ArrayList<Model_Metadata> getFavoritesData() {
        // Chooses which of three favorites panels is visible and returns at most five social
        // favorite rows. With no local FAVORITE songs, the empty panel shows; with local favorites
        // but no social selection, the manage panel shows; otherwise the list shows. Eight social
        // rows, for example, are cut to the first five.
        final ArrayList<Model_Metadata> favoriteModels = repo.getSongModels(null, "FAVORITE");
        ArrayList<Model_Metadata> models = repo.getSocialFavoriteModels();
        repo.closeDB();
        if (favoriteModels.size() != 0 ) {
            if (models.size() != 0) {
                if (models.size() > 5) {
                    // The subList view is copied into a new ArrayList, so the returned list does
                    // not depend on the list it came from.
                    models = new ArrayList<>(models.subList(0,5));
                }
                favoritesRecyclerView.setVisibility(View.VISIBLE);
                favoriteTracksEmpty.setVisibility(View.GONE);
                favoriteTracksManage.setVisibility(View.GONE);
            } else {
                favoritesRecyclerView.setVisibility(View.GONE);
                favoriteTracksEmpty.setVisibility(View.GONE);
                favoriteTracksManage.setVisibility(View.VISIBLE);
            }
        } else {
            favoritesRecyclerView.setVisibility(View.GONE);
            favoriteTracksEmpty.setVisibility(View.VISIBLE);
            favoriteTracksManage.setVisibility(View.GONE);
        }
        // The rows are returned even when a panel hides the list, so the adapter can be filled
        // while the recycler view is GONE.
        return models;
    }

    /**
     * GET VISIBLE FREQUENT DATA
     * GET VISIBLE FREQUENT DATA
     * GET VISIBLE FREQUENT DATA
     */
    private ArrayList<Model_Metadata> getFrequentsData() {
        // Works like getFavoritesData but with two states: any local frequent songs show the list,
        // capped at five rows, and none shows the empty panel. Twelve frequent songs become the
        // first five; three stay three.
        ArrayList<Model_Metadata> newModels = repo.getFrequentModels();
        if (newModels.size() != 0) {
            if (newModels.size() > 5) {
                newModels = new ArrayList<>(newModels.subList(0,5));
            }
            frequentRecyclerView.setVisibility(View.VISIBLE);
            frequentTracksEmpty.setVisibility(View.GONE);
        } else {
            frequentRecyclerView.setVisibility(View.GONE);
            frequentTracksEmpty.setVisibility(View.VISIBLE);
        }
        return newModels;
    }

    /**
     * ON DISMISS LISTENER
     * ON DISMISS LISTENER
     * ON DISMISS LISTENER
     */
    private class OnDismissListener implements PopupMenu.OnDismissListener {

        /**
         * Dismissing either popup needs no follow-up, so this handler is empty.
         */
        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * FREQUENTS HELP DIALOG
     * FREQUENTS HELP DIALOG
     * FREQUENTS HELP DIALOG
     */
    private void showFrequentsHelp() {
        // Help dialog for frequents with one OK button. Its handler does nothing, so a tap only
        // closes the dialog.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("As you listen your audio tracks, the top most " +
                "frequent tracks will be automatically made visible to your " +
                "friends. The uploaded audio tracks will be automatically " +
                "deleted from servers on changing your list with other tracks");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * FAVORITES HELP DIALOG
     * FAVORITES HELP DIALOG
     * FAVORITES HELP DIALOG
     */
    private void showHelpFavorites() {
        // The same one-button help dialog, for favorites.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("Show top 5 of your favorite tracks to your friends and give" +
                " them a chance to know what you love listening to. The uploaded audio tracks " +
                "will be automatically deleted from servers on changing your list with other tracks");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * OPTIONS MENU ITEM BUTTONS
     * OPTIONS MENU ITEM BUTTONS
     * OPTIONS MENU ITEM BUTTONS
     */
    private class OnMenuItemClickListenerFavorite
            implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean response;

            // Returns true for the three handled items, so the click counts as consumed, and false
            // for any other item.
            switch (item.getItemId()) {

                case R.id.favorite_upload_all:
                    showAllFavoriteDialog();
                    response = true;
                    break;

                case R.id.favorite_manage:
                    // Manage opens only when the repository has at least one local FAVORITE song.
                    // Otherwise a snackbar says the favorites list is empty.
                    if (repo.getSongModels(null, "FAVORITE").size() != 0) {
                        final Intent intent =
                                new Intent(getActivity(), Activity_Social_Manage_Favorites.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.down, 0);
                    } else {
                        // The text is set before performClick, because the snackBarView listener
                        // reads the field at click time.
                        snackBarText = "Favorites list empty";
                        snackBarView.performClick();
                    }
                    response = true;
                    break;

                case R.id.favorite_help:
                    showHelpFavorites();
                    response = true;
                    break;
                default:
                    response = false;
            }
            return response;
        }
    }

    /**
     * OPTIONS MENU ITEM BUTTONS
     * OPTIONS MENU ITEM BUTTONS
     * OPTIONS MENU ITEM BUTTONS
     */
    private class OnMenuItemClickListenerFrequent
            implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean response;

            // The frequents menu handles only upload-all and help; it has no manage entry.
            switch (item.getItemId()) {

                case R.id.frequent_upload_all:
                    showAllFrequentDialog();
                    response = true;
                    break;

                case R.id.frequent_help:
                    showFrequentsHelp();
                    response = true;
                    break;

                default:
                    response = false;
            }
            return response;
        }
    }

    /**
     * UPLOAD FAVORITE TRACK
     * UPLOAD FAVORITE TRACK
     * UPLOAD FAVORITE TRACK
     */
    private void uploadFavoriteTrackToFirebase(final int id) {
        // Captures the current snapshot reference now. After success, the requester ids come from
        // the list present when the upload began, even if the listener has replaced the field
        // since then.
        final ArrayList<Social_Favorites> models = fetchedFavoriteModels;

        Random random = new Random();
        // nextInt(10000) gives 0 to 9999, so the id ranges from 1 to 10000. The same id is used to
        // post, update and cancel this upload's notification.
        final int randomNum = random.nextInt(10000) + 1;

        Log.e(">>>", "" + randomNum);

        // Looks up the local song by id. If it is not found, nothing happens: no notification and
        // no upload.
        final Model_Metadata model = repo.getSingleSongEntity(id);
        if (model != null) {
            String filePath = model.getSongPath();
            // Builds a file URI from the song's local path; putFile reads the audio from it.
            final Uri audioFilePath = Uri.fromFile(new File(filePath));

            if (audioFilePath != null) {
                // notification start
                final NotificationManager audioNotificationManager =
                        (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // An ongoing notification titled with the song, with a determinate progress bar
                // starting at 0 of 100.
                final Notification.Builder audioNotificationBuilder =
                        new Notification.Builder(getContext());
                audioNotificationBuilder.setOngoing(true)
                        .setContentTitle("Bridaro social")
                        .setContentText("Uploading " + model.getSongTitle())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setProgress(100, 0, false);

                // setColor exists only from Lollipop on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioNotificationBuilder.setColor(Color.parseColor("#fce100"));
                }
                final Notification audioNotification =
                        audioNotificationBuilder.build();
                // Posted under randomNum before putFile is called.
                audioNotificationManager.notify(randomNum, audioNotification);
                // notification end

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // The object path is audioTracks/<profile user id>/favorites/<song id>.mp3.
                // Uploading the same song again writes to the same object.
                StorageReference imagesRef = storageRef.child("audioTracks/" +
                        repo.getSocialPublicProfile().getUserId() + "/favorites/" + id + ".mp3");

                UploadTask uploadTask;
                uploadTask = imagesRef.putFile(audioFilePath);

                // Two failure listeners are attached. This first one cancels the notification, and
                // the last one in the chain shows the error snackbar; both run when the upload
                // fails.
                uploadTask.addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle unsuccessful uploads
                        audioNotificationManager.cancel(randomNum);
                    }

                }).addOnSuccessListener(
                        new OnSuccessListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                                // On success, the notification is removed, the entry is marked
                                // uploaded, the requesters get updates, and a snackbar confirms
                                // the upload.
                                audioNotificationManager.cancel(randomNum);
                                final DatabaseReference ref3 =
                                        FirebaseDatabase.getInstance().getReference("all_users")
                                                .child(repo.getSocialPublicProfile().getUserId())
                                                .child("favoritesList");
                                // Writes isUploaded TRUE under the child named by the song id. The
                                // favorites value listener, while attached, receives this as a
                                // change and refreshes the list.
                                ref3.child("" + model.getSongId())
                                        .child("isUploaded")
                                        .setValue("TRUE");
                                // Passes the list captured at the start, not the current field.
                                notifyFavoriteTrackRequestedFriends(id, models);
                                snackBarText = "" + model.getSongTitle() + " successfully uploaded";
                                snackBarView.performClick();
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent: 2,500,000 of 10,000,000 bytes gives 25.0, which
                        // is cast to 25.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) /
                                taskSnapshot.getTotalByteCount();
                        // Sets the builder's progress, then posts audioNotification again under
                        // the same randomNum.
                        audioNotificationBuilder
                                .setProgress(100, (int) progress, false);
                        audioNotificationManager.notify(randomNum, audioNotification);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        snackBarText = "Problem occurred while uploading " + model.getSongTitle();
                        snackBarView.performClick();
                    }
                });
            }
        }
    }

    /**
     * Finds the snapshot entry whose songId string equals the id (42 matches "42"). It writes one
     * update for each user id in that entry's isRequested, and the break means only the first
     * match is used.
     */
    private void notifyFavoriteTrackRequestedFriends(int id, ArrayList<Social_Favorites> models) {
        for (Social_Favorites object : models) {
            if (("" + id).equals(object.getSongId())) {
                for (String userId : object.getIsRequested()) {
                    // The timestamp uses the pattern yyyyMMdd_HHmmss in the default locale and is
                    // computed separately for each requester.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    DatabaseReference update2 =
                            FirebaseDatabase.getInstance().getReference("all_users").child(userId);
                    // push().getKey() only generates a unique key and writes nothing at the pushed
                    // location. The key is used both as the child name under updates and as a
                    // value inside the update.
                    String key2 = update2.push().getKey();
                    // Each update is built from the profile id and name, a message naming the
                    // favorite, the type UPLOAD, the timestamp, the status UNSEEN and its own key.
                    update2.child("updates").child(key2)
                            .setValue(new Model_Update(
                                    repo.getSocialPublicProfile().getUserId(),
                                    repo.getSocialPublicProfile().getUserName(),
                                    repo.getSocialPublicProfile().getUserName() + " have uploaded the requested audio track - " + object.getFavoriteName(),
                                    "UPLOAD",
                                    time,
                                    "UNSEEN",
                                    key2));
                }
                break;
            }
        }
    }



    /**
     * UPLOAD FREQUENT TRACK
     * UPLOAD FREQUENT TRACK
     * UPLOAD FREQUENT TRACK
     */
    private void uploadFrequentTrackToFirebase(final int id) {
        // Same flow as the favorites upload. The file goes to audioTracks/<profile user
        // id>/frequents/<song id>.mp3, and success sets isUploaded in frequentsList.
        final ArrayList<Social_Frequents> models = fetchedFrequentModels;

        Random random = new Random();
        final int randomNum = random.nextInt(10000) + 1;

        Log.e(">>>", "" + randomNum);

        // If the local song is not found, no notification is posted and nothing is uploaded.
        final Model_Metadata model = repo.getSingleSongEntity(id);
        if (model != null) {
            String filePath = model.getSongPath();
            final Uri audioFilePath = Uri.fromFile(new File(filePath));

            if (audioFilePath != null) {
                // notification start
                final NotificationManager audioNotificationManager =
                        (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification.Builder audioNotificationBuilder =
                        new Notification.Builder(getContext());
                audioNotificationBuilder.setOngoing(true)
                        .setContentTitle("Bridaro social")
                        .setContentText("Uploading " + model.getSongTitle())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setProgress(100, 0, false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioNotificationBuilder.setColor(Color.parseColor("#fce100"));
                }
                final Notification audioNotification =
                        audioNotificationBuilder.build();
                audioNotificationManager.notify(randomNum, audioNotification);
                // notification end

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // Fixed path per song, so a repeated upload of the same id writes to the same
                // object.
                StorageReference imagesRef = storageRef.child("audioTracks/" +
                        repo.getSocialPublicProfile().getUserId() + "/frequents/" + id + ".mp3");

                UploadTask uploadTask;
                uploadTask = imagesRef.putFile(audioFilePath);

                // As with favorites, this failure listener cancels the notification and the last
                // one in the chain shows the error snackbar.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle unsuccessful uploads
                        audioNotificationManager.cancel(randomNum);
                    }

                }).addOnSuccessListener(
                        new OnSuccessListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                                // On success, the notification is removed, the frequents entry is
                                // marked, requesters are notified, and a snackbar confirms the
                                // upload.
                                audioNotificationManager.cancel(randomNum);
                                final DatabaseReference ref3 =
                                        FirebaseDatabase.getInstance().getReference("all_users")
                                                .child(repo.getSocialPublicProfile().getUserId())
                                                .child("frequentsList");
                                // The frequents value listener, while attached, picks up this
                                // write and refreshes the list with the new upload flag.
                                ref3.child("" + model.getSongId())
                                        .child("isUploaded").setValue("TRUE");

                                notifyFrequentTrackRequestedFriends(id, models);
                                snackBarText = "" + model.getSongTitle() + " successfully uploaded";
                                snackBarView.performClick();
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // The same byte-based percentage as the favorites upload, cast to an int
                        // for the builder.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) /
                                taskSnapshot.getTotalByteCount();
                        audioNotificationBuilder
                                .setProgress(100, (int) progress, false);
                        audioNotificationManager.notify(randomNum, audioNotification);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        snackBarText = "Problem occurred while uploading " + model.getSongTitle();
                        snackBarView.performClick();
                    }
                });
            }
        }
    }

    /**
     * Same as the favorites version, except the message names the track with getFrequentTrackName.
     */
    private void notifyFrequentTrackRequestedFriends(int id, ArrayList<Social_Frequents> models) {
        for (Social_Frequents object : models) {
            if (("" + id).equals(object.getSongId())) {
                for (String userId : object.getIsRequested()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    DatabaseReference update2 =
                            FirebaseDatabase.getInstance().getReference("all_users").child(userId);
                    String key2 = update2.push().getKey();
                    update2.child("updates").child(key2)
                            .setValue(new Model_Update(
                                    repo.getSocialPublicProfile().getUserId(),
                                    repo.getSocialPublicProfile().getUserName(),
                                    repo.getSocialPublicProfile().getUserName() + " have uploaded the requested audio track - " + object.getFrequentTrackName(),
                                    "UPLOAD",
                                    time,
                                    "UNSEEN",
                                    key2));
                }
                break;
            }
        }
    }

    /**
     * FREQUENTS DIALOG
     * FREQUENTS DIALOG
     * FREQUENTS DIALOG
     */
    private void showFrequentsDialog(final int id) {
        // Confirmation for a single upload. OK starts uploadFrequentTrackToFirebase for this id,
        // and CANCEL only closes the dialog. The song's title is read straight away, so the id
        // must resolve to a song in the repository.
        final Model_Metadata model =
                repo.getSingleSongEntity(id);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("" + model.getSongTitle() + " will be uploaded " +
                "to cloud and it will be available to your friends to stream.");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFrequentTrackToFirebase(id);
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * FAVORITE TRACK DIALOG
     * FAVORITE TRACK DIALOG
     * FAVORITE TRACK DIALOG
     */
    private void showFavoriteDialog(final int id) {
        // The same confirmation for a favorite track. OK starts uploadFavoriteTrackToFirebase.
        final Model_Metadata model =
                repo.getSingleSongEntity(id);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("" + model.getSongTitle() + " will be uploaded " +
                "to cloud and it will be available to your friends to stream.");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFavoriteTrackToFirebase(id);
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * UPLOAD ALL FAVORITE TRACKS
     * UPLOAD ALL FAVORITE TRACKS
     * UPLOAD ALL FAVORITE TRACKS
     */
    private void showAllFavoriteDialog() {
        // Asks before uploading every fetched favorite that is not yet marked uploaded. OK calls
        // uploadAllFavorites.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("Do you want to upload all your visible favorite audio tracks?");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    uploadAllFavorites();
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * UPLOAD ALL FREQUENT TRACKS
     * UPLOAD ALL FREQUENT TRACKS
     * UPLOAD ALL FREQUENT TRACKS
     */
    private void showAllFrequentDialog() {
        // The same question for frequents. OK calls uploadAllFrequents.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage("Do you want to upload all your visible frequent audio tracks?");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadAllFrequents();
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * UPLOAD ALL VISIBLE FAVORITES/FREQUENTS
     * UPLOAD ALL VISIBLE FAVORITES/FREQUENTS
     * UPLOAD ALL VISIBLE FAVORITES/FREQUENTS
     */

    private void uploadAllFavorites() {
        // Works from the last database snapshot, not from the adapter rows. It returns at once if
        // no snapshot has arrived yet.
        if (fetchedFavoriteModels == null) return;
        for (Social_Favorites object : fetchedFavoriteModels) {
            // Skips entries already marked TRUE and entries without a songId. Each remaining entry
            // starts its own upload with its own notification, so several uploads can run at the
            // same time.
            if (!object.getIsUploaded().equals("TRUE") && object.getSongId() != null) {
                uploadFavoriteTrackToFirebase(Integer.parseInt(object.getSongId()));
            }
        }
    }

    private void uploadAllFrequents() {
        // Makes the same selection over the frequents snapshot, returning at once before the first
        // snapshot.
        if (fetchedFrequentModels == null) return;
        for (Social_Frequents object : fetchedFrequentModels) {
            // Each qualifying frequent entry starts a separate upload, keyed by its parsed song
            // id.
            if (!object.getIsUploaded().equals("TRUE") && object.getSongId() != null) {
                uploadFrequentTrackToFirebase(Integer.parseInt(object.getSongId()));
            }
        }
    }

}
