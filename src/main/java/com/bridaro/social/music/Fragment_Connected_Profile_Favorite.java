/*
 * Shows another user's favorite tracks, read live from Firebase Realtime Database under
 * all_users/<USER_ID>/favoritesList, and rebuilds the list and its adapter on every data change. A
 * tap opens Activity_Play_Track with the song's details and whether the current profile liked it.
 * A long press downloads the track's mp3 from Firebase Storage to external storage, registers it
 * with MediaStore, then reruns the local song repo's startup work in the background and posts a
 * refresh event. The listener is attached by getTracks from onCreateView and removed in
 * onDestroyView. Download outcomes are shown by setting snackBarText and then clicking
 * snackBarView.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Fragment_Connected_Profile_Favorite extends Fragment {

	private RecyclerView recyclerView;
	private ProgressBar loading;

	/**
	 * Filled from the launching activity's "USER_ID" extra; stays empty when the intent carries no
	 * extras.
	 */
	private String userId = "";
	/**
	 * Replaced with a new list on each data change, so click handlers always index into the latest
	 * snapshot's items.
	 */
	private ArrayList<Social_Favorites> models = new ArrayList<>();

	private TextView emptyText;

	private Adapter_Connected_Favorite adapter;

	private Song_Repo_Helper repo;

	/**
	 * The message is set first and the click comes second, because the click listener shows
	 * whatever snackBarText holds at that moment.
	 */
	private ImageView snackBarView;
	private String snackBarText = "";

	/**
	 * Both are kept so onDestroyView can detach exactly this listener from this reference.
	 */
	private DatabaseReference favoritesRef;
	private ValueEventListener favoritesListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by isLiked for the current profile's id and by PrefetchData for the startup
		// refresh.
		repo = new Song_Repo_Helper(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_tracks, container, false);

		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		loading = (ProgressBar)view.findViewById(R.id.loading);
		emptyText = (TextView)view.findViewById(R.id.emptyText);

		// Only attaches the listener; the rows appear later, when Firebase delivers the first
		// snapshot.
		getTracks();

		snackBarView = (ImageView) view.findViewById(R.id.snackBarView);
		snackBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Custom_Toast.showSnackBar(v, getContext(), snackBarText);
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
		// Detaching here stops later onDataChange calls from touching views of a layout that no
		// longer exists.
		if (favoritesRef != null && favoritesListener != null) {
			favoritesRef.removeEventListener(favoritesListener);
		}
		favoritesListener = null;
		super.onDestroyView();
	}

	private void getTracks(){

		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();

		if(bundle!=null) {
			userId = bundle.getString("USER_ID");
		}

		FirebaseDatabase rootData = FirebaseDatabase.getInstance();
		DatabaseReference myRef = rootData.getReference("all_users");

		favoritesRef = myRef.child(userId).child("favoritesList");
		// Runs once with the current data and again on every change beneath favoritesList.
		favoritesListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				loading.setVisibility(View.VISIBLE);
				// Each row becomes one Social_Favorites. Missing fields come through as null,
				// except isUploaded.
				models = new ArrayList<>();

				for (DataSnapshot favoritesDS : dataSnapshot.getChildren()) {
					Social_Favorites favorites = new Social_Favorites();

					favorites.setFavoriteName(favoritesDS.child("favoriteName").getValue(String.class));
					favorites.setFavoriteAlbum(favoritesDS.child("favoriteAlbum").getValue(String.class));

					if(favoritesDS.child("isUploaded").getValue(String.class) != null) {
						favorites.setIsUploaded(favoritesDS.child("isUploaded").getValue(String.class));
					}else{
						// An absent isUploaded is stored as the string "FALSE" rather than null.
						favorites.setIsUploaded("FALSE");
					}

					favorites.setSongId(favoritesDS.child("songId").getValue(String.class));
					favorites.setUserId(favoritesDS.child("userId").getValue(String.class));

					ArrayList<Social_Like> likes = new ArrayList<Social_Like>();
					// Each child under likes is mapped to a Social_Like. isLiked later compares
					// their user ids.
					for(DataSnapshot dataSnapshot1 : favoritesDS.child("likes").getChildren()) {
						//Add each object to the list
						Social_Like like = dataSnapshot1.getValue(Social_Like.class);
						likes.add(like);
					}
					favorites.setLikes(likes);

					ArrayList<String> isRequested = new ArrayList<String>();
					// Children under isRequested are read as plain strings, in snapshot order.
					for(DataSnapshot dataSnapshot1 : favoritesDS.child("isRequested").getChildren()) {
						//Add each object to the list
						String request = dataSnapshot1.getValue(String.class);
						isRequested.add(request);
					}
					favorites.setIsRequested(isRequested);

					models.add(favorites);
				}

				if(models.isEmpty()){
					loading.setVisibility(View.GONE);
					emptyText.setText("No favorite tracks.");
					emptyText.setVisibility(View.VISIBLE);
				}else{
					loading.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}

				// A fresh adapter and layout manager are set on every update, which resets the
				// list rather than diffing it.
				adapter = new Adapter_Connected_Favorite(models, getContext());

				RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
				recyclerView.setLayoutManager(rightLayoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());

				recyclerView.setAdapter(adapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setNestedScrollingEnabled(false);

				//set click method
				adapter.setClickListener(new ItemClickListenerFriendsTracks() {
					@Override
					public void onClick(int position) {

						// USER_NAME and USER_PICTURE come from the activity's extras. USER_ID
						// comes from the tapped favorite's own userId.
						Intent intent = getActivity().getIntent();
						Bundle bundle = intent.getExtras();

						Intent mainIntent = new Intent(getActivity(), Activity_Play_Track.class);
						mainIntent.putExtra("USER_ID", models.get(position).getUserId());
						mainIntent.putExtra("USER_NAME", bundle.getString("USER_NAME"));
						mainIntent.putExtra("USER_PICTURE", bundle.getString("USER_PICTURE"));
						mainIntent.putExtra("ACTION", "FAVORITE");
						mainIntent.putExtra("SONG_ID", models.get(position).getSongId());
						mainIntent.putExtra("SONG_NAME", models.get(position).getFavoriteName());
						mainIntent.putExtra("SONG_ALBUM", models.get(position).getFavoriteAlbum());
						mainIntent.putExtra("IS_LIKED", isLiked(position));

						startActivity(mainIntent);
						getActivity().overridePendingTransition(R.anim.fab_open, 0);
					}

					@Override
					public boolean onItemLongClicked(View view, int position) {
						downloadAudio(view, position);

						// Returns false after starting the download, leaving the long click
						// unconsumed.
						return false;
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};
		favoritesRef.addValueEventListener(favoritesListener);
	}

	/**
	 * Walks the track's likes and returns true at the first one whose user id equals the current
	 * public profile's id. With no likes it returns false.
	 */
	private boolean isLiked(int position) {
		boolean isLiked = false;

		for(Social_Like searchKey : models.get(position).getLikes()){
			if(searchKey.getUserId().equals(repo.getSocialPublicProfile().getUserId())){
				isLiked = true;
				break;
			}
		}

		return isLiked;
	}

	private void downloadAudio(View v, final int position){

		// A notification id from 1 to 10000, kept so the same notification can be cancelled when
		// the download ends.
		final int randomNum = new Random().nextInt(10000) + 1;

		final NotificationManager audioNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder audioNotificationBuilder = new Notification.Builder(getContext());

		// An indeterminate, ongoing progress bar stays up until one of the callbacks below cancels
		// it.
		audioNotificationBuilder.setOngoing(true)
				.setContentTitle("Bridaro social")
				.setContentText("Downloading " + models.get(position).getFavoriteName())
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_notification)
				.setProgress(0, 0, true);

		// setColor exists only from API 21, so older devices get the default color.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			audioNotificationBuilder.setColor(Color.parseColor("#fce100"));
		}

		Notification audioNotification = audioNotificationBuilder.build();
		audioNotificationManager.notify(randomNum, audioNotification);

		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef = storage.getReference();
		// Long.MAX_VALUE lifts the size cap, so the whole mp3 is delivered in memory as one byte
		// array.
		storageRef.child("audioTracks/" + models.get(position).getUserId() + "/favorites/" + models.get(position).getSongId() + ".mp3").getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
			@Override
			public void onSuccess(byte[] bytes) {
				String root = Environment.getExternalStorageDirectory().getPath();
				// A separator is added when missing, so "/storage/emulated/0" becomes
				// "/storage/emulated/0/" before the folder name is appended.
				if (!root.endsWith("/")) {
					root += "/";
				}

				// Fall back to the storage root if the download folder can't be created
				File dir1 = new File(root + "Bridaro/Downloaded audio/");
				dir1.mkdirs();
				// Only when the folder exists after mkdirs is the path switched to it. Otherwise
				// the file goes straight into the storage root.
				if (dir1.isDirectory()) {
					root = root + "Bridaro/Downloaded audio/";
				}

				String folder = root;
				// The file name is the favorite's name as stored, with no extension added.
				root = root + models.get(position).getFavoriteName();

				FileOutputStream fos;
				try {
					// A name such as "../x" canonicalizes outside the folder, and the IOException
					// is caught below like any write failure.
					if (!isInsideFolder(new File(folder), new File(root))) {
						throw new IOException("Invalid file name: " + models.get(position).getFavoriteName());
					}
					fos = new FileOutputStream(root);
					fos.write(bytes);
					fos.close();

					ContentValues values = new ContentValues();

					long current = System.currentTimeMillis();
					values.put(MediaStore.Audio.Media.TITLE, models.get(position).getFavoriteName());
					// MediaStore's DATE_ADDED is in seconds, so the milliseconds are divided by
					// 1000. For example, 1500000000123 becomes 1500000000.
					values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));

					values.put(MediaStore.MediaColumns.DATA, root);
					values.put(MediaStore.Audio.Media.IS_MUSIC, true);
					values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

					Uri newUri = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					// The media scan broadcast is given the Uri that the insert returned.
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));

					// The local repo is rebuilt only after a successful write and MediaStore
					// insert.
					new PrefetchData().execute();
					audioNotificationManager.cancel(randomNum);
					snackBarText = models.get(position).getFavoriteName() + " added to your bridaro music library";
					snackBarView.performClick();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				audioNotificationManager.cancel(randomNum);
				snackBarText = models.get(position).getFavoriteName() + " download unsuccessful";
				snackBarView.performClick();
			}
		});
	}

	/**
	 * Canonical paths resolve "." and ".." (and symlinks) before the prefix test. The trailing
	 * separator keeps "/a/music" from matching "/a/music2/x", and a file equal to the folder
	 * itself returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Runs the repo's startup process and then closes its database off the main thread. Afterwards
	 * it hides the spinner and posts RefreshSongsMessage so subscribers reload their songs.
	 */
	private class PrefetchData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(Void... arg0) {
			repo.performStartUpProcess();
			repo.closeDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
			EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
		}
	}
}
