/*
 * Shows another user's most played tracks, read live from the Firebase Realtime Database under
 * all_users/<USER_ID>/frequentsList, and lets the viewer open or download them. getTracks attaches
 * a value listener. Each update rebuilds models, sorts it by play count from highest to lowest,
 * and installs a fresh adapter. A tap opens Activity_Play_Track for that row, and a long press
 * runs downloadAudio. The download pulls the MP3 from Firebase Storage, writes it to external
 * storage, registers it in the MediaStore and runs PrefetchData. Messages reach the user by
 * setting snackBarText and then clicking snackBarView, whose listener shows the snackbar.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Fragment_Connected_Profile_Frequents extends Fragment {

    private Adapter_Connected_Frequents adapter;
    private RecyclerView recyclerView;
    private ProgressBar loading;
    private TextView emptyText;
    /**
     * Starts as "" and is replaced by the USER_ID extra only when the hosting activity's intent
     * carries extras.
     */
    private String userId = "";
    /**
     * Rows in display order; adapter positions index straight into this list, which is swapped for
     * a new one on every database update.
     */
    private ArrayList<Social_Frequents> models = new ArrayList<>();
    private Song_Repo_Helper repo;
    private ImageView snackBarView;
    /**
     * Text shown by snackBarView's click listener, so callers must assign it before calling
     * performClick.
     */
    private String snackBarText = "";
    private DatabaseReference frequentsRef;
    /**
     * Kept so onDestroyView can detach the same listener that getTracks registered.
     */
    private ValueEventListener frequentsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repo = new Song_Repo_Helper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.layout_tracks, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        loading = (ProgressBar) view.findViewById(R.id.loading);
        emptyText = (TextView) view.findViewById(R.id.emptyText);

        getTracks();

        snackBarView = (ImageView) view.findViewById(R.id.snackBarView);

        // Acts as a relay: the download callbacks set snackBarText and then call performClick, so
        // the snackbar always shows the latest message.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Toast.showSnackBar(view, getContext(), snackBarText);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaching stops onDataChange from touching the views of a destroyed view hierarchy.
        if (frequentsRef != null && frequentsListener != null) {
            frequentsRef.removeEventListener(frequentsListener);
        }
        super.onDestroyView();
    }

    private void getTracks() {

        // The profile id comes from the hosting activity's intent extras, not from fragment
        // arguments.
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            userId = bundle.getString("USER_ID");
        }

        DatabaseReference mData = FirebaseDatabase.getInstance().getReference("all_users");

        frequentsRef = mData.child(userId).child("frequentsList");
        // addValueEventListener fires once with the current data and again after each remote
        // change, so this body runs repeatedly.
        frequentsListener = frequentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                loading.setVisibility(View.VISIBLE);

                // Each update starts from an empty list, so entries removed remotely also
                // disappear here.
                models = new ArrayList<>();

                for (DataSnapshot frequentsListSnapshot: dataSnapshot.getChildren()) {

                    Social_Frequents frequents = new Social_Frequents();

                    frequents.setFrequentTrackName(frequentsListSnapshot.child("frequentTrackName").getValue(String.class));
                    frequents.setFrequentAlbumName(frequentsListSnapshot.child("frequentAlbumName").getValue(String.class));
                    frequents.setFrequentCount(frequentsListSnapshot.child("frequentCount").getValue(String.class));

                    // A missing isUploaded node defaults to "FALSE", so the field is never null.
                    if (frequentsListSnapshot.child("isUploaded").getValue(String.class) != null) {
                        frequents.setIsUploaded(frequentsListSnapshot.child("isUploaded").getValue(String.class));
                    } else {
                        frequents.setIsUploaded("FALSE");
                    }

                    frequents.setSongId(frequentsListSnapshot.child("songId").getValue(String.class));
                    frequents.setUserId(frequentsListSnapshot.child("userId").getValue(String.class));

                    // Missing likes or isRequested nodes yield empty lists rather than null, which
                    // isLiked relies on when it iterates.
                    ArrayList<Social_Like> likes = new ArrayList<>();
                    for (DataSnapshot likesSnapshot: frequentsListSnapshot.child("likes").getChildren()) {
                        likes.add(likesSnapshot.getValue(Social_Like.class));
                    }
                    frequents.setLikes(likes);

                    ArrayList<String> isRequested = new ArrayList<>();
                    for (DataSnapshot isRequestedSnapshot: frequentsListSnapshot.child("isRequested").getChildren()) {
                        isRequested.add(isRequestedSnapshot.getValue(String.class));
                    }
                    frequents.setIsRequested(isRequested);

                    models.add(frequents);
                }

                if (models.isEmpty()) {

                    loading.setVisibility(View.GONE);

                    emptyText.setText("No frequent tracks.");
                    emptyText.setVisibility(View.VISIBLE);

                } else {

                    // Sorting happens before the adapter is built, so adapter positions match the
                    // sorted order.
                    Collections.sort(models,countsComparator);

                    loading.setVisibility(View.GONE);

                    emptyText.setVisibility(View.GONE);
                }

                // A new adapter and layout manager are installed on every update. Click positions
                // therefore refer to models as it stands at click time.
                adapter = new Adapter_Connected_Frequents(models, getContext());
                RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(rightLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                adapter.setClickListener(new ItemClickListenerFriendsTracks() {
                    @Override
                    public void onClick(int position) {
                        // The viewed user's name and picture come from the activity extras, while
                        // the id and song fields come from the tapped row.
                        Intent intent = getActivity().getIntent();
                        Bundle bundle = intent.getExtras();

                        Intent startIntent = new Intent(getActivity(), Activity_Play_Track.class);
                        startIntent.putExtra("USER_ID", models.get(position).getUserId());
                        startIntent.putExtra("USER_NAME", bundle.getString("USER_NAME"));
                        startIntent.putExtra("USER_PICTURE", bundle.getString("USER_PICTURE"));
                        startIntent.putExtra("ACTION", "FREQUENT");
                        startIntent.putExtra("SONG_ID", models.get(position).getSongId());
                        startIntent.putExtra("SONG_NAME", models.get(position).getFrequentTrackName());
                        startIntent.putExtra("SONG_ALBUM", models.get(position).getFrequentAlbumName());
                        // Computed at click time from the row's likes and the local profile.
                        startIntent.putExtra("IS_LIKED", isLiked(position));
                        startActivity(startIntent);
                        getActivity().overridePendingTransition(R.anim.fab_open, 0);
                    }

                    @Override
                    public boolean onItemLongClicked(View view, int position) {

                        // Any long press starts a download of that row.
                        downloadAudio(view, position);

                        return false;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Orders rows by frequentCount from highest to lowest. For counts "3" and "7", the result is 7
     * - 3 = 4, so the "3" row sorts after the "7" row. If either count is null, the pair compares
     * as equal. Non-null counts must be decimal integer strings, or Integer.parseInt throws.
     */
    public static Comparator<Social_Frequents> countsComparator = new Comparator<Social_Frequents>() {
        @Override
        public int compare(Social_Frequents left, Social_Frequents right) {

            int comparator;

            if (left.getFrequentCount() != null && right.getFrequentCount() != null) {
                int leftCount = Integer.parseInt(left.getFrequentCount());
                int rightCount = Integer.parseInt(right.getFrequentCount());

                comparator = rightCount - leftCount;
            } else {
                comparator = 0;
            }

            return comparator;
        }
    };

    /**
     * Scans the row's likes for one whose userId equals the local public profile's userId from
     * repo. It returns true at the first match and false for an empty list or no match.
     */
    private boolean isLiked(int position) {

        boolean isLiked = false;

        for(Social_Like object: models.get(position).getLikes()) {

            if (object.getUserId().equals(repo.getSocialPublicProfile().getUserId())) {

                isLiked = true;

                return isLiked;
            } else {
                isLiked = false;
            }
        }

        return isLiked;
    }

    private void downloadAudio(View view, final int position) {

        Random generator = new Random();

        // nextInt(10000) gives 0 to 9999, so the notification id falls between 1 and 10000. The
        // same id is used later to cancel it.
        final int randomNum = generator.nextInt(10000) + 1;

        final NotificationManager bridaroNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder bridaroNotificationBuilder = new Notification.Builder(getContext());

        // An ongoing notification with an indeterminate progress bar (0, 0, true) stays until one
        // of the callbacks below cancels it.
        bridaroNotificationBuilder.setOngoing(true)
                .setContentTitle("Bridaro social")
                .setContentText("Downloading " + models.get(position).getFrequentTrackName())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(0,0, true);

        // Notification.Builder.setColor exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT >= 21) bridaroNotificationBuilder.setColor(Color.parseColor("#fce100"));

        Notification BridaroNotification = bridaroNotificationBuilder.build();

        bridaroNotificationManager.notify(randomNum, BridaroNotification);

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

        StorageReference mStorage = firebaseStorage.getReference();

        // For userId "u1" and songId "s9", this resolves to audioTracks/u1/frequents/s9.mp3.
        StorageReference filePath = mStorage.child("audioTracks/" + models.get(position).getUserId() + "/frequents/" + models.get(position).getSongId() + ".mp3");

        // Long.MAX_VALUE puts no size cap on the download, so the whole file is held in memory as
        // one byte array. The listeners run on the main thread.
        filePath.getBytes(Long.MAX_VALUE).addOnSuccessListener( new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] bytes) {
                // A trailing slash is ensured so that appending the folder name forms a valid
                // path.
                String pathN =  Environment.getExternalStorageDirectory().getPath();
                if(!pathN.endsWith("/")) {
                    pathN += "/";
                }
                String retPath = pathN + "Bridaro/Downloaded audio/";

                File direct = new File(retPath);
                direct.mkdirs();

                // Fall back to the storage root when the download folder can't be created
                if(direct.isDirectory()){
                    pathN = retPath;
                }

                // The file is named after the track name as stored, with no extension added.
                String path = pathN + models.get(position).getFrequentTrackName();

                try {
                    // The write is refused unless the resolved path stays inside pathN. A track
                    // name containing "../" that resolves outside the folder goes to the
                    // FileNotFoundException handler.
                    if (!isInsideFolder(new File(pathN), new File(path))) {
                        throw new FileNotFoundException(path);
                    }

                    FileOutputStream fos = new FileOutputStream(path);
                    fos.write(bytes);
                    fos.close();

                    ContentValues values = new ContentValues();

                    // DATE_ADDED is stored in seconds, so 5,250 ms becomes 5.
                    long current = System.currentTimeMillis();

                    values.put(MediaStore.Audio.Media.TITLE, models.get(position).getFrequentTrackName());
                    values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (current / 1000));
                    values.put(MediaStore.MediaColumns.DATA, path);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

                    ContentResolver contentResolver = getActivity().getContentResolver();

                    Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Uri newUri = contentResolver.insert(base, values);

                    // Asks the media scanner to pick up the entry just inserted into the
                    // MediaStore.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));

                    // Refreshes the local song repository off the main thread. PrefetchData then
                    // signals listeners through EventBus.
                    new PrefetchData().execute();

                    bridaroNotificationManager.cancel(randomNum);

                    snackBarText = models.get(position).getFrequentTrackName() + " added to your bridaro music library";

                    // Triggers the relay listener so the success text set just above is shown.
                    snackBarView.performClick();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure the progress notification is removed and the failure message goes
                // through the same snackbar relay.
                bridaroNotificationManager.cancel(randomNum);

                snackBarText = models.get(position).getFrequentTrackName()+ " download unsuccessful";

                snackBarView.performClick();
            }
        });
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * appended separator stops a sibling folder from passing the prefix test: folder
     * /sdcard/Bridaro must not accept /sdcard/BridaroX/a.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Runs Song_Repo_Helper work on a background thread, then notifies subscribers on the main
     * thread.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Runs on the worker thread. The database is closed once the startup process returns.
            repo.performStartUpProcess();

            repo.closeDB();

            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);

            loading.setVisibility(View.GONE);

            // Hides the progress bar and posts RefreshSongsMessage(true) so EventBus subscribers
            // can reload their song lists.
            EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
        }
    }
}
