/*
 * Runs a two-person chat screen on top of Firebase Realtime Database. Each message is written
 * twice: once into the sender's own copy of the conversation and once into the friend's copy. Each
 * copy stores the other's push key, so a later deletion can find its counterpart. Live listeners
 * feed the message list, the friend's availability, a typing flag and a one-shot sound reaction,
 * and the matching writes go to the friend's branch of the tree. A long press switches the list
 * into a selection mode, tracked by isLongClicked, that changes what the back and option buttons
 * do. Picked images are decoded and saved off the main thread and then handed to MetaData.
 * Lifecycle callbacks announce over EventBus whether this chat is in the foreground.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

public class Activity_Social_Chat extends AppCompatActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager rightLayoutManager;
    private EditText searchText;
    private DatabaseReference conversationRef;
    private Adapter_Chat adapter;
    private TextView name, connectedMusicHour, closeReactions;
    /**
     * availabilityStatus starts as an empty string so the typing listener has text to restore
     * before the friend's availability first arrives; getAvailability later stores it lower-cased.
     */
    private String myUserId, friendUserId, userName, userPicture, availabilityStatus = "";
    private ImageView profilePicture, palette, background, chatBack, chatOption;
    private RelativeLayout edit, sendText, chatLayout, attach, chatEmpty, reactWithSounds, openReactions;
    private RelativeLayout hello, evilLaugh, applause, cheer, booing, laugh, countDown, cry, wakeUp, slap, goodBye, flop;
    private DatabaseReference musicHourReference, availabilityReference, soundReference;
    private ValueEventListener eventListener;
    private ValueEventListener listener;
    /**
     * isDeleting stops the conversation listener from rebuilding the list once a full clear has
     * begun. isChatVisible gates reaction sounds so they play only while this screen is in front;
     * it is set false in onPause and onBackPressed and true in onResume.
     */
    private boolean isDeleting = false, isChatVisible = true;
    /**
     * Request code given to the image chooser and checked again in onActivityResult, so results
     * from other requests are ignored.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Song_Repo_Helper repo;
    private Uri pictureFilePath;
    private ProgressBar progressBar;
    /**
     * Backing list for the adapter. The conversation listener replaces it with a new list on each
     * change, and setAdapter binds a new adapter to whatever list is current, so adapter positions
     * always index into this field's present value.
     */
    private ArrayList<Model_Conversation> conversations = new ArrayList<>();
    /**
     * isLongClicked marks selection mode. It is entered by a long press and left when the
     * selection empties, when the back arrow is used, or after the selected messages are deleted.
     */
    private boolean isLongClicked = false, isDeletingLongClicked = false;

    /**
     * Messages chosen in selection mode, kept in step with the adapter's own selection by the
     * click handlers in setAdapter and consumed by deleteSelectedItems.
     */
    private ArrayList<Model_Conversation>  deleteSelectedItems = new ArrayList<>();
    private int counter = 0;
    /**
     * The current reaction player, released before another reaction starts so that only one clip
     * plays at a time.
     */
    private MediaPlayer reactionMedia;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_social_chat);
        // The local repository supplies the signed-in user's id. Together with the friend's id
        // from the intent, it addresses every database path used in this screen.
        repo = new Song_Repo_Helper(this);
        myUserId = repo.getSocialPublicProfile().getUserId();
        name = (TextView) findViewById(R.id.friend_name);
        profilePicture = (ImageView) findViewById(R.id.icon);
        palette = (ImageView) findViewById(R.id.palette);
        connectedMusicHour = (TextView) findViewById(R.id.friend_music_hour);
        edit = (RelativeLayout) findViewById(R.id.edit);
        searchText = (EditText) findViewById(R.id.searchText);
        sendText = (RelativeLayout) findViewById(R.id.send);
        attach = (RelativeLayout) findViewById(R.id.attach);
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        chatEmpty = (RelativeLayout) findViewById(R.id.chatEmpty);
        reactWithSounds = (RelativeLayout) findViewById(R.id.reactWithSounds);
        openReactions = (RelativeLayout) findViewById(R.id.openReactions);
        closeReactions = (TextView) findViewById(R.id.closeReactions);
        chatBack = (ImageView) findViewById(R.id.chatBack);
        background = (ImageView) findViewById(R.id.background);
        chatOption = (ImageView) findViewById(R.id.chatOption);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        applause = (RelativeLayout) findViewById(R.id.applause);
        booing = (RelativeLayout) findViewById(R.id.boo);
        cheer = (RelativeLayout) findViewById(R.id.cheer);
        countDown = (RelativeLayout) findViewById(R.id.countDown);
        cry = (RelativeLayout) findViewById(R.id.cry);
        evilLaugh = (RelativeLayout) findViewById(R.id.evilLaugh);
        flop = (RelativeLayout) findViewById(R.id.flop);
        goodBye = (RelativeLayout) findViewById(R.id.goodBye);
        hello = (RelativeLayout) findViewById(R.id.hello);
        laugh = (RelativeLayout) findViewById(R.id.laugh);
        slap = (RelativeLayout) findViewById(R.id.slap);
        wakeUp = (RelativeLayout) findViewById(R.id.wakeup);

        // Only attaches click handlers, so it can run before the extras are read; friendUserId is
        // read later, when a reaction is actually sent.
        reactionListeners();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras carry the friend's id, display name and picture URL. The posted event tells
        // subscribers that the chat with this friend is now open.
        if (bundle != null) {
            friendUserId = bundle.getString("USER_ID");
            userName = bundle.getString("USER_NAME");
            name.setText(userName);
            userPicture = bundle.getString("USER_PICTURE");
            EventBus.getDefault().post(new Events.ChatActivityOpen(true, friendUserId));
        }
        // These calls build paths from friendUserId and load userPicture, so they must come after
        // the bundle is read.
        getStoredImage();
        getAvailability();
        getSoundReaction();
        textListener();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops the default item animator from cross-fading a row
        // each time it is updated.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Spacing between chat rows, with 12 passed to the decoration.
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecorationChat(12);
        recyclerView.addItemDecoration(itemDecoration);
        // setAdapter needs recyclerView from above. getConversations then attaches the live
        // listener, which rebuilds the list and calls setAdapter again on every change.
        setAdapter();
        getConversations();
        isTyping();
        chatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the back arrow cancels: it drops the selection, leaves the
                // mode, restores the normal icons and re-attaches the conversation listener so the
                // list refreshes. Otherwise it behaves like the system back button.
                if (isLongClicked) {
                    adapter.clearSelection();
                    isLongClicked = false;
                    getConversations();
                    chatBack.setImageResource(R.drawable.ic_keyboard_arrow_left_white_24dp);
                    chatOption.setImageResource(R.drawable.ic_clear_all_white_24dp);
                } else {
                    onBackPressed();
                }
            }
        });
        openReactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Made visible first so the slide-in animation has a laid-out view to move.
                reactWithSounds.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp)
                        .duration(200)
                        .playOn(reactWithSounds);
            }
        });
        closeReactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.FadeOut)
                        .duration(200)
                        .playOn(reactWithSounds);
                // The fade lasts 200 ms and the panel is hidden after 350 ms, so the fade finishes
                // before the view leaves the layout.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reactWithSounds.setVisibility(View.GONE);
                    }
                }, 350);
            }
        });
        chatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode this button deletes the selected messages from this user's
                // copy and then leaves the mode. Outside that mode it asks whether to clear the
                // whole chat.
                if (isLongClicked) {
                    isDeletingLongClicked = true;
                    adapter.clearSelection();
                    deleteSelectedItems();
                    isLongClicked = false;
                    chatBack.setImageResource(R.drawable.ic_keyboard_arrow_left_white_24dp);
                    chatOption.setImageResource(R.drawable.ic_clear_all_white_24dp);
                } else {
                    showClearMessages();
                }
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeletingLongClicked = false;
                // Empty input is ignored. Sending also requires this user's own stored
                // availability to be exactly "ONLINE"; any other value shows a snackbar and writes
                // nothing.
                if (searchText.getText() != null && searchText.length() != 0) {
                    String availability = repo.getSocialPublicProfile().getAvailability();
                    if (availability.equals("ONLINE")) {
                        // Local-time stamp ordered from year down to second, so stamps compare as
                        // strings in time order. Both copies of the message share it.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                        String time = simpleDateFormat.format(new Date());
                        // myMessage is this user's copy of the conversation and myDeliveryMessage
                        // is the friend's copy. Calling push() on each only reserves a new unique
                        // key; nothing is written until setValue.
                        DatabaseReference myMessage = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId).child("chat").child("conversations");
                        String myMessageId = myMessage.push().getKey();
                        DatabaseReference myDeliveryMessage = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("conversations");
                        String myDeliveryMessageId = myDeliveryMessage.push().getKey();
                        // Written to the sender's own copy. Its key is the id under myMessage,
                        // senderKey points at the matching id in the friend's copy, and its status
                        // is UNREAD.
                        final Model_Conversation model_conversation = new Model_Conversation();
                        model_conversation.setUserId(myUserId);
                        model_conversation.setInfo(searchText.getText().toString());
                        model_conversation.setTextOrMedia("TEXT");
                        model_conversation.setKey(myMessageId);
                        model_conversation.setTimeStamp(time);
                        model_conversation.setSenderKey(myDeliveryMessageId);
                        model_conversation.setDeliveryStatus("UNREAD");
                        myMessage.child(myMessageId).setValue(model_conversation);
                        // The friend's copy mirrors it with the two ids swapped and status NEW, so
                        // each side can locate the other's record; deleteMediaFromFireBase relies
                        // on senderKey for exactly this.
                        final Model_Conversation model_conversation_my = new Model_Conversation();
                        model_conversation_my.setUserId(myUserId);
                        model_conversation_my.setInfo(searchText.getText().toString());
                        model_conversation_my.setTextOrMedia("TEXT");
                        model_conversation_my.setKey(myDeliveryMessageId);
                        model_conversation_my.setTimeStamp(time);
                        model_conversation_my.setSenderKey(myMessageId);
                        model_conversation_my.setDeliveryStatus("NEW");
                        myDeliveryMessage.child(myDeliveryMessageId).setValue(model_conversation_my);
                        // Clearing the field fires the text watcher with empty text, which already
                        // writes FALSE to the typing flag; setTypingFalse writes the same value
                        // once more.
                        searchText.setText(null);
                        setTypingFalse();
                    } else {
                        Custom_Toast.showSnackBar(v, getApplicationContext(), "Change your status from Unavailable to Online");
                    }
                }
            }
        });
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a system chooser for any image type; the picked URI comes back to
                // onActivityResult under PICK_IMAGE_REQUEST.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
    }

    /**
     * Asks for confirmation before a full clear. Only OK calls deleteChat; CANCEL just closes the
     * dialog.
     */
    private void showClearMessages() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("Clear all messages?");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteChat();
            }
        });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // create and show the alert dialog
        builder.show();
    }

    /**
     * Wires each of the twelve reaction buttons to sendReaction with its own title string. These
     * strings are the values stored in the database and matched in playReactionSound, so a new
     * reaction needs a matching case there as well.
     */
    private void reactionListeners() {
        applause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("applause");
            }
        });
        booing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("booing");
            }
        });
        cheer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("cheer");
            }
        });
        countDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("countDown");
            }
        });
        cry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("cry");
            }
        });
        evilLaugh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("evilLaugh");
            }
        });
        flop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("flop");
            }
        });
        goodBye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("goodBye");
            }
        });
        hello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("hello");
            }
        });
        laugh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("laugh");
            }
        });
        slap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("slap");
            }
        });
        wakeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReaction("wakeUp");
            }
        });
    }

    private void sendReaction(String title) {
        // Stored under the friend's branch at the same path that getSoundReaction watches on the
        // friend's side, so the friend's listener plays and clears it.
        DatabaseReference musicHourReference = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("reaction");
        musicHourReference.setValue(title);
        // The sender hears the same clip locally, and the panel is closed by simulating a tap on
        // the close button, reusing its fade-and-hide logic.
        playReactionSound(title);
        closeReactions.performClick();
    }

    private void playReactionSound(String title) {
        // Nothing plays when the chat is not in the foreground. A player still held from an
        // earlier reaction is released first, so a new reaction cuts off the previous one.
        if(isChatVisible) {
            if (reactionMedia != null) {
                reactionMedia.release();
                reactionMedia = null;
            }
            Resources res = getResources();
            // R.raw.sample is the fallback for a title that matches no case; each known title
            // replaces it with its own raw resource.
            AssetFileDescriptor afd = res.openRawResourceFd(R.raw.sample);
            switch (title) {
                case "applause":
                    afd = res.openRawResourceFd(R.raw.applause);
                    break;
                case "booing":
                    afd = res.openRawResourceFd(R.raw.boo);
                    break;
                case "cheer":
                    afd = res.openRawResourceFd(R.raw.wow);
                    break;
                case "countDown":
                    afd = res.openRawResourceFd(R.raw.okay);
                    break;
                case "cry":
                    afd = res.openRawResourceFd(R.raw.love);
                    break;
                case "evilLaugh":
                    afd = res.openRawResourceFd(R.raw.evil_laugh);
                    break;
                case "flop":
                    afd = res.openRawResourceFd(R.raw.snoring);
                    break;
                case "goodBye":
                    afd = res.openRawResourceFd(R.raw.goodbye);
                    break;
                case "hello":
                    afd = res.openRawResourceFd(R.raw.helloson);
                    break;
                case "laugh":
                    afd = res.openRawResourceFd(R.raw.laugh);
                    break;
                case "slap":
                    afd = res.openRawResourceFd(R.raw.slap);
                    break;
                case "wakeUp":
                    afd = res.openRawResourceFd(R.raw.wakeup);
                    break;
            }
            // The raw clip is read through its file descriptor with offset and length, because raw
            // resources are packed inside the APK rather than stored as separate files. prepare()
            // runs synchronously, which suits these short local clips.
            try {
                reactionMedia = new MediaPlayer();
                reactionMedia.reset();
                reactionMedia.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                reactionMedia.setVolume(0.6f, 0.6f);
                reactionMedia.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                reactionMedia.prepare();
                // The completion listener frees the player when the clip ends. A failure at any
                // step below is only logged, and no sound plays.
                reactionMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                reactionMedia.start();
                // The background shakes alongside the sound as a visual cue that a reaction
                // arrived or was sent.
                YoYo.with(Techniques.Shake)
                        .playOn(background);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter and layout manager around the current conversations list every time it
     * is called. The conversation listener calls it after each change, so scroll position and
     * adapter selection do not carry over between rebuilds.
     */
    private void setAdapter() {
        adapter = new Adapter_Chat(conversations, getApplicationContext());
        rightLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(rightLayoutManager);
        adapter.setUserId(myUserId, friendUserId, userName);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setClickListener(new ItemClickListenerChat() {
            @Override
            public void onClick(View view, int position, int userId) {
                // Outside selection mode a plain tap does nothing here. Inside it, the adapter's
                // selection is toggled first and then read back, so deleteSelectedItems mirrors
                // it: a now-selected row adds its message and a deselected row removes it.
                if(isLongClicked){
                    toggleSelection(position);
                    if(adapter.isSelected(position)){
                        deleteSelectedItems.add(conversations.get(position));
                    }else {
                        deleteSelectedItems.remove(conversations.get(position));
                    }
                }
            }

            @Override
            public boolean onItemLongClicked(View view, int position, int userId) {
                // Only the first long press enters selection mode. It starts a new selection list
                // holding the pressed message and swaps the back and option icons to close and
                // delete. Returning true consumes the event either way.
                if(!isLongClicked) {
                    deleteSelectedItems = new ArrayList<>();
                    deleteSelectedItems.add(conversations.get(position));
                    toggleSelection(position);
                    isLongClicked = true;
                    chatBack.setImageResource(R.drawable.ic_close_white_18dp);
                    chatOption.setImageResource(R.drawable.ic_delete_white_18dp);
                }
                return true;
            }
            @Override
            public void onViewImage(String name, String date, String image) {
                Intent intent = new Intent(getApplicationContext(), Activity_Social_View_Image.class);
                intent.putExtra("USER_TIME", date);
                intent.putExtra("USER_NAME", name);
                intent.putExtra("USER_PICTURE", image);
                startActivity(intent);
                overridePendingTransition(R.anim.fab_open, 0);
            }
        });
    }

    /**
     * Every change that leaves at least one character writes TRUE to the friend's isTyping node,
     * where the friend's isTyping listener reads it. A change that empties the field writes FALSE.
     */
    public void textListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().toLowerCase();
                if(query.length() > 0) {
                    FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("isTyping").setValue("TRUE");
                }else {
                    setTypingFalse();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Written under the friend's branch, since each side reads the typing flag from its own
     * branch.
     */
    private void setTypingFalse() {
        FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("isTyping").setValue("FALSE");
    }

    /**
     * Listens to this user's copy of the conversation. keepSynced keeps that node cached locally,
     * so it loads from the cache when offline.
     */
    private void getConversations() {
        conversationRef = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId).child("chat").child("conversations");
        conversationRef.keepSynced(true);
        listener = conversationRef.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(final com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Each change is parsed on a background thread and rebound on the main thread.
                // During a full clear or in selection mode the list is left untouched, so selected
                // positions keep pointing at the same messages; onPostExecute still rebinds
                // whatever list is current.
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        if(!isDeleting && !isLongClicked) {
                            conversations = new ArrayList<Model_Conversation>();
                            // A missing node yields a null value and leaves the new list empty,
                            // which shows the empty-chat view.
                            if (dataSnapshot.getValue() != null) {
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    conversations.add(dsp.getValue(Model_Conversation.class));
                                }
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if(conversations.isEmpty()){
                            chatEmpty.setVisibility(View.VISIBLE);
                            setAdapter();
                        }else {
                            chatEmpty.setVisibility(View.GONE);
                            setAdapter();
                            // Scrolls to the last index so the newest message is visible; with 5
                            // messages that is position 4.
                            rightLayoutManager.scrollToPosition(conversations.size() - 1);
                        }
                    }
                }.execute();
            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    /**
     * True when the last item is not yet fully visible. With 10 items and position 7 as the last
     * fully shown, 7 < 9 gives true; once position 9 is fully shown, 9 < 9 gives false. With no
     * items both sides are -1 and the result is false.
     */
    public boolean isRecyclerScrollable() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return layoutManager != null && adapter != null && layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }

    private void isTyping() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("all_users");
        // Reads this user's own isTyping node, which the friend's device writes. TRUE starts an
        // endless blink and shows "Typing". FALSE stops the blink and restores the friend's
        // lower-cased availability. Any other value is ignored.
        databaseReference.child(myUserId).child("people").child(friendUserId).child("chat").child("isTyping").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    String availability = dataSnapshot.getValue(String.class);
                    if (availability != null)
                        switch (availability) {
                            case "TRUE":
                                // Fades from half to full opacity over 500 ms after a 250 ms delay
                                // and restarts each time, until the FALSE case clears it.
                                Animation anim = new AlphaAnimation(0.5f, 1.0f);
                                anim.setDuration(500); //You can manage the time of the blink with this parameter
                                anim.setStartOffset(250);
                                anim.setRepeatMode(Animation.RESTART);
                                anim.setRepeatCount(Animation.INFINITE);
                                connectedMusicHour.startAnimation(anim);
                                connectedMusicHour.setText("Typing");
                                break;
                            case "FALSE":
                                connectedMusicHour.clearAnimation();
                                connectedMusicHour.setText(availabilityStatus);
                                break;
                            default:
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
     * Loads the friend's picture from the intent's URL as one bitmap and reuses it for the
     * circular avatar, the palette tint and the blurred backdrop. A malformed URL is only logged
     * and leaves these views as they were.
     */
    private void getStoredImage() {
        try {
            URL url = new URL(userPicture);
            Glide.with(getApplicationContext()).load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The plain bitmap is shown first, then replaced by the blurred copy
                            // that Blurry renders from the same bitmap with radius 7 and sampling
                            // 2.
                            background.setImageBitmap(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profilePicture.setImageDrawable(circularBitmapDrawable);
                            CustomPalette customPalette = new CustomPalette();
                            customPalette.updateBgPalette(resource, palette);
                            Blurry.with(getApplicationContext())
                                    .radius(7)
                                    .sampling(2)
                                    .from(resource)
                                    .into(background);
                        }
                    });
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    private void getAvailability() {
        availabilityReference = FirebaseDatabase.getInstance().getReference("all_users");
        // Mirrors the friend's availability into the header. ONLINE and OFFLINE keep the input bar
        // and reaction button visible, while DO_NOT_DISTURB hides both so no message or reaction
        // can be started. Any other value, or null, changes nothing here.
        availabilityReference.child(friendUserId).child("availability").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                availabilityStatus = dataSnapshot.getValue(String.class);
                if (availabilityStatus != null)
                    switch (availabilityStatus) {
                        case "ONLINE":
                            connectedMusicHour.setText("online");
                            edit.setVisibility(View.VISIBLE);
                            openReactions.setVisibility(View.VISIBLE);
                            break;
                        case "OFFLINE":
                            connectedMusicHour.setText("offline");
                            edit.setVisibility(View.VISIBLE);
                            openReactions.setVisibility(View.VISIBLE);
                            break;
                        case "DO_NOT_DISTURB":
                            connectedMusicHour.setText("unavailable");
                            edit.setVisibility(View.GONE);
                            openReactions.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                // Lower-cased only after the switch, which needs the upper-case values, so the
                // typing listener can put it back as status text: "OFFLINE" becomes "offline".
                if (availabilityStatus != null) {
                    availabilityStatus = availabilityStatus.toLowerCase();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getSoundReaction() {
        soundReference = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId).child("chat").child("reaction");
        // Listens for a reaction the friend stored under this user's branch. The reference is kept
        // in eventListener so that onStop can detach it.
        eventListener = soundReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    String reaction = dataSnapshot.getValue(String.class);
                    // Each non-null value is cleared at once and then played. Clearing fires this
                    // listener again with null, which is skipped, so one stored reaction is
                    // handled only once.
                    if (reaction != null) {
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("all_users");
                        databaseReference.child(myUserId).child("people").child(friendUserId).child("chat").child("reaction").setValue(null);
                        playReactionSound(reaction);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves the mode through chatBack instead of closing the screen.
        // Otherwise the chat is marked hidden and announced closed, then finishes with a slide
        // transition.
        if(isLongClicked){
            chatBack.performClick();
        }else {
            isChatVisible = false;
            EventBus.getDefault().post(new Events.ChatActivityOpen(false, null));
            finish();
            // Hides the soft keyboard for the input field so it does not stay open over the
            // previous screen.
            closeKeyboard();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    @Override
    protected void onPause() {
        // Marks the chat hidden so reaction sounds stop playing, and tells subscribers that no
        // chat is open; onResume reverses both using this friend's id.
        isChatVisible = false;
        EventBus.getDefault().post(new Events.ChatActivityOpen(false, null));
        super.onPause();
    }

    @Override
    protected void onResume() {
        isChatVisible = true;
        EventBus.getDefault().post(new Events.ChatActivityOpen(true, friendUserId));
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While detached, incoming reactions stay stored under this user's branch. When onRestart
        // attaches a new listener, its first callback delivers the stored value, so the reaction
        // is played and cleared then.
        soundReference.removeEventListener(eventListener);
        EventBus.getDefault().post(new Events.ChatActivityOpen(false, null));
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-attaches the reaction listener removed in onStop.
        getSoundReaction();
    }

    /**
     * Clears this user's whole copy of the conversation. The live listener is detached and
     * isDeleting is set first, so no rebuild runs during the clear.
     */
    private void deleteChat() {
        isDeleting = true;
        conversationRef.removeEventListener(listener);
        rightLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(rightLayoutManager);
        for(Model_Conversation model: conversations){
            // Only media records this user sent, meaning any type other than TEXT, have their
            // stored files deleted. The null checks skip records that are missing these fields, so
            // the comparisons cannot throw.
            if(model != null && model.getTextOrMedia() != null && model.getUserId() != null && !model.getTextOrMedia().equals("TEXT") && model.getUserId().equals(myUserId)){
                deleteMediaFromFireBase(model);
            }
        }
        DatabaseReference deleteMessage = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId).child("chat").child("conversations");
        // Removes the whole conversation node in one write; the friend's copies of text messages
        // stay in place.
        deleteMessage.setValue(null);
        // Restarts the screen with its original intent and no animation, so it reopens with the
        // same friend and loads the now-empty conversation.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Removes each selected message from this user's copy by its own key; the friend's copies are
     * left as they are.
     */
    private void deleteSelectedItems() {
        counter = 0;
        for(final Model_Conversation model: deleteSelectedItems){
            final DatabaseReference deleteMessage = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId).child("chat").child("conversations");
            deleteMessage.child(model.getKey()).setValue(null);
        }
    }

    /**
     * Toggles one row in the adapter, skipping -1, the value RecyclerView uses for no position.
     * When the last selected row is deselected, selection mode ends and the normal icons return.
     */
    private void toggleSelection(int position) {
        if (position > -1) {
            adapter.toggleSelection(position);
            int count = adapter.getSelectedItemCount();
            if (count == 0) {
                isLongClicked = false;
                chatBack.setImageResource(R.drawable.ic_keyboard_arrow_left_white_24dp);
                chatOption.setImageResource(R.drawable.ic_clear_all_white_24dp);
            }
        }
    }

    /**
     * Handles the clearChat menu entry by clearing the whole chat unless a clear is already under
     * way; returns true only for that entry.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean retValue = false;
            switch (menuItem.getItemId()) {
                case R.id.clearChat:
                    retValue = true;
                    if (!isDeleting) {
                        deleteChat();
                    }
                    break;
            }
            return retValue;
        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this screen's own chooser that carries a content URI starts
        // sending; cancelled or empty results are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictureFilePath = data.getData();
            new SendImage().execute();
        }
    }

    /**
     * Shows the progress bar on the main thread, decodes and saves the picked image in the
     * background, then hides the bar whether or not decoding succeeded.
     */
    private class SendImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Decodes the full image from the content resolver; an IOException is only logged,
                // and nothing is saved or sent.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureFilePath);
                saveToInternalStorage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the bitmap into a private app directory under a name built from the current second,
     * then passes the saved path and both user ids to MetaData.sendImage. Returns the directory
     * path, not the file path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory for sent pictures, created if missing
        File directory = cw.getDir("bridaroSentPictures", Context.MODE_PRIVATE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = simpleDateFormat.format(new Date());
        File path = new File(directory, fileName + ".jpg");

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            MetaData metaData = new MetaData(getApplicationContext());
            metaData.sendImage(path.toString(), myUserId, friendUserId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * The message's info field is treated as its file's storage URL. getReferenceFromUrl throws
     * IllegalArgumentException for anything else, which is caught and logged, and nothing is
     * deleted.
     */
    private void deleteMediaFromFireBase(final Model_Conversation model) {
        try {
            StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(model.getInfo());
            // once the file is gone, mark the friend's copy of the message as deleted
            storageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("conversations")
                            .child(model.getSenderKey())
                            .child("info").setValue("DELETED");
                    // The friend-side record is found through senderKey, and its key field is set
                    // to that same id, matching how each copy stores its own push key.
                    final DatabaseReference send1 = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId).child("chat").child("conversations")
                            .child(model.getSenderKey())
                            .child("key");
                    send1.setValue(model.getSenderKey());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }
    }
}
