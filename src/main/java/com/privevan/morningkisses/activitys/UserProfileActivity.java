/*
 * Shows one user's profile from the Firebase Realtime Database and lets the signed-in viewer
 * follow, request, invite, block or unblock that user, and lists the profile's posts. onCreate
 * attaches three live listeners. The first, on the profile node, fills the header and calls
 * getDesign to decide whether posts are listed. The second counts the profile's posts. The third,
 * on the viewer's own node, sets the follow button state in SELECT_CASE. Button handlers write
 * paired entries under both users' nodes, and those listeners then redraw the screen. The
 * QuoteAdapter reports post taps back through ClickListenerQuote, and onDestroy detaches the
 * listeners.
 */
package com.privevan.morningkisses.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.adapters.ClickListenerQuote;
import com.privevan.morningkisses.adapters.QuoteAdapter;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.fragments.CommentsFragment;
import com.privevan.morningkisses.fragments.LikesFragment;
import com.privevan.morningkisses.fragments.ReportFragment;
import com.privevan.morningkisses.utilis.DrawUtili;
import com.privevan.morningkisses.utilis.ShareUtilits;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Registers itself as the ClickListenerQuote of the QuoteAdapter it builds in getDesign, so every
 * like, share, delete, menu and dialog action on a listed post arrives at the callback methods
 * below.
 */
public class UserProfileActivity extends AppCompatActivity implements ClickListenerQuote {

    private Toolbar toolbar;
    /**
     * img_priavte marks a private profile; it is shown only while the profile node has a pRv
     * child.
     */
    private ImageView img_user, img_priavte;
    private Button bt_follow, bt_block, bt_invite;
    private TextView txt_followers, txt_count_followers, txt_following, txt_count_following, txt_bio,
            txt_count_design, txt_msg, txt_username, txt_fullName, txt_folow_msg;

    /**
     * mDatabase is the database root, shared by the like, delete and onDestroy code;
     * mCurrentUserRef points at the viewer's own Users node and is set only when viewing someone
     * else.
     */
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase, mCurrentUserRef;
    /**
     * These hold the three persistent listeners so onDestroy can detach them; the single-value
     * reads used elsewhere fire once and need no removal.
     */
    private ValueEventListener mUserListener, mPostsListener, mCurrentUserListener;
    private RequestOptions options;
    private RecyclerView recycler_view;
    private QuoteAdapter mQuoteAdapter;
    /**
     * user_id is the profile being shown, taken from the "user_id" intent extra. lang is set to
     * "ar" only under an Arabic locale and otherwise stays null.
     */
    private String user_id, lang;
    /**
     * isBlock means the profile's BLS list contains the viewer, while currentUserIsBlock means the
     * viewer's BLS list contains the profile. isPrivateFollower means the viewer is listed under
     * the profile's FWs. mProcessLike makes each like tap toggle at most once.
     */
    private boolean isCurrentUser, currentUserIsBlock, isBlock,
            isPrivate, isPrivateFollower, currentUserIsInvited, mProcessLike;
    // States of the follow button, kept in SELECT_CASE
    private final int EDIT_PROFILE = 1, REQUEST = 2, FOLLOWING = 3, FOLLOW = 4;
    /**
     * Starts at 0, which matches no case in the follow handler, so follow taps do nothing until
     * onCreate or the viewer listener assigns a state. REQUEST has no case in that switch, so taps
     * while a request is pending change nothing.
     */
    private int SELECT_CASE = 0;
    /**
     * Holds the decoded label bitmap that the image-share paths stamp onto a shared picture; it is
     * rebuilt on every share.
     */
    private Bitmap logo;

    /**
     * Binds the views, then wires listeners and handlers. The handlers read flags that the
     * database listeners fill in asynchronously, so a tap made before the first snapshot arrives
     * sees the flags' defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // When this extra is missing, the whole listener and click-handler block guarded below is
        // skipped.
        user_id = getIntent().getStringExtra("user_id");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        recycler_view = findViewById(R.id.recycler_view);
        txt_count_design = findViewById(R.id.txt_count_design);
        txt_count_following = findViewById(R.id.txt_count_following);
        txt_count_followers = findViewById(R.id.txt_count_followers);
        txt_following = findViewById(R.id.txt_following);
        txt_followers = findViewById(R.id.txt_followers);
        bt_follow = findViewById(R.id.bt_follow);
        bt_invite = findViewById(R.id.bt_invite);
        bt_block = findViewById(R.id.bt_block);
        txt_bio = findViewById(R.id.txt_bio);
        txt_fullName = findViewById(R.id.txt_fullName);
        txt_username = findViewById(R.id.txt_username);
        img_user = findViewById(R.id.img_user);
        txt_folow_msg = findViewById(R.id.txt_folow_msg);
        txt_msg = findViewById(R.id.txt_msg);
        img_priavte = findViewById(R.id.img_priavte);
        // Hidden until the first profile snapshot reports whether pRv exists.
        img_priavte.setVisibility(View.INVISIBLE);
        // Glide centre-crops and then circle-crops the avatar, showing ic_person while the image
        // loads.
        options = new RequestOptions().centerCrop().apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.ic_person);

        LinearLayoutManager manager = new LinearLayoutManager(UserProfileActivity.this);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(manager);

        mAuth = FirebaseAuth.getInstance();

        // Comparing getLanguage() values of two Locale objects puts both language codes into the
        // same normalized form before equals runs.
        if (getResources().getConfiguration().locale.getLanguage().equals(new Locale("ar").getLanguage())) {
            lang = "ar";
        }

        // Both the profile id and a signed-in viewer are required. Without them no listeners are
        // attached and the follow, invite and list handlers stay unset; only the block handler and
        // the last section of onCreate still run.
        if (user_id != null && mAuth.getCurrentUser() != null) {
            String CurrentUserID = mAuth.getCurrentUser().getUid();

            // A value listener fires once with the current data and again after every change under
            // this node, so the header, the flags and getDesign are all refreshed on each change.
            mUserListener = mDatabase.child("Users").child(user_id).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing fN falls back to the guest string; the same fallback is used for
                    // the toolbar title further down.
                    txt_fullName.setText(dataSnapshot.child("fN").getValue(String.class) == null ? getString(R.string.guest) : dataSnapshot.child("fN").getValue(String.class));
                    // A stored "sam" is shown as "@sam"; a missing UN shows an empty line without
                    // the "@".
                    txt_username.setText(dataSnapshot.child("UN").getValue(String.class) == null ? "" : "@" + dataSnapshot.child("UN").getValue(String.class));
                    txt_bio.setText(dataSnapshot.child("BI").getValue(String.class) == null ? "" : dataSnapshot.child("BI").getValue(String.class));

                    if (dataSnapshot.hasChild("img")) {
                        Glide.with(getApplicationContext())
                                .load(dataSnapshot.child("img").getValue())
                                .apply(options)
                                .into(img_user);
                    }

                    // Shows the number of keys, not their values: an FWs node with three children
                    // displays "3", and a missing node displays "0".
                    txt_count_followers.setText(String.valueOf(dataSnapshot.child("FWs").getChildrenCount()));
                    txt_count_following.setText(String.valueOf(dataSnapshot.child("FWg").getChildrenCount()));

                    // Only the presence of pRv counts; its value is never read.
                    isPrivate = dataSnapshot.child("pRv").exists();

                    if (isPrivate) {
                        img_priavte.setVisibility(View.VISIBLE);
                    } else {
                        img_priavte.setVisibility(View.INVISIBLE);
                    }

                    // isCurrentUser is only ever set to true and never reset, which is enough
                    // because user_id does not change during the activity.
                    if (user_id.equals(CurrentUserID)) {
                        isCurrentUser = true;

                    }
                    // getDesign needs this flag to list posts of a private profile.
                    isPrivateFollower = dataSnapshot.child("FWs").child(CurrentUserID).exists();

                    // When the profile's FWg contains the viewer, the follow_you note appears and
                    // the invite button is hidden.
                    if (dataSnapshot.child("FWg").child(CurrentUserID).exists()) {
                        txt_folow_msg.setText(R.string.follow_you);
                        bt_invite.setVisibility(View.GONE);
                        txt_folow_msg.setVisibility(View.VISIBLE);
                    } else {
                        txt_folow_msg.setVisibility(View.GONE);
                    }

                    // getDesign reads this flag to hide posts, and the FOLLOW case reads it to
                    // refuse a follow.
                    isBlock = dataSnapshot.child("BLS").child(CurrentUserID).exists();

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(dataSnapshot.child("fN").getValue(String.class) == null ? getString(R.string.guest) : dataSnapshot.child("fN").getValue(String.class));
                    }

                    // Called last because getDesign reads isCurrentUser, isPrivate,
                    // isPrivateFollower and isBlock, which the lines above have just set.
                    getDesign();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


            // An invite writes a matching pair of entries: FgI under the profile keyed by the
            // viewer, and FsI under the viewer keyed by the profile. The viewer listener reads FsI
            // later to keep the button in its invited look.
            bt_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mAuth.getCurrentUser() != null) {

                        // This local reference shadows the field but points at the same root.
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                        mDatabase.child("Users").child(user_id).child("FgI").child(mAuth.getCurrentUser().getUid()).setValue(true);
                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FsI").child(user_id).setValue(true);

                        Map<String, Object> map = new HashMap<>();
                        map.put("T", "In");
                        map.put("UR", true);
                        map.put("CA", ServerValue.TIMESTAMP);

                        // updateChildren merges these three keys into the existing fNot entry
                        // without removing its other children. ServerValue.TIMESTAMP is replaced
                        // with the server's clock when the write lands.
                        mDatabase.child("Users").child(user_id).child("fNot").child(mAuth.getCurrentUser().getUid()).updateChildren(map);

                        // The button changes at once, locally, without waiting for the write. When
                        // the viewer node changes, the viewer listener also disables it because
                        // FsI now exists.
                        bt_invite.setBackgroundResource(R.drawable.btn_follow_highlight);
                        bt_invite.setTextColor(Color.WHITE);
                        bt_invite.setText(getResources().getString(R.string.invited));
                    }
                }
            });

            // Dispatches on SELECT_CASE, which the viewer listener keeps current; after each write
            // below, that listener fires again and moves the state on, for example from FOLLOW to
            // FOLLOWING.
            bt_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                        switch (SELECT_CASE) {
                            // Unfollow: the button is reset right away, the FWg/FWs pair is
                            // removed from both users, and then a single read of the profile's
                            // posts removes what following had added.
                            case FOLLOWING: {
                                bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                                bt_follow.setTextColor(getResources().getColor(R.color.follow_icon));
                                bt_follow.setText(R.string.follow);

                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWg").child(user_id).removeValue();
                                mDatabase.child("Users").child(user_id).child("FWs").child(mAuth.getCurrentUser().getUid()).removeValue();

                                // A single-value read: it fires once with the profile's post keys
                                // and is not kept.
                                mDatabase.child("UsersPosts").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            // Only a root snapshot has a null key, so
                                            // requireNonNull passes for every child here. The post
                                            // is removed from the viewer's timeline.
                                            mDatabase.child("UsersTimeline").child(mAuth.getCurrentUser().getUid()).child(Objects.requireNonNull(postSnapshot.getKey())).removeValue();
                                            // The viewer's like on each of the profile's posts is
                                            // stored in three places, the post's L list in
                                            // MainTimeline and in UsersPosts plus the viewer's
                                            // Likes node, and all three are removed.
                                            mDatabase.child("MainTimeline").child(postSnapshot.getKey()).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                                            mDatabase.child("UsersPosts").child(user_id).child(postSnapshot.getKey()).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(postSnapshot.getKey()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                                break;
                            }
                            // On your own profile the follow button opens SetupActivity instead.
                            case EDIT_PROFILE: {
                                Intent intent = new Intent(UserProfileActivity.this, SetupActivity.class);
                                startActivity(intent);
                                break;
                            }

                            case FOLLOW: {
                                // When the profile has blocked the viewer, the FOLLOW case does
                                // nothing.
                                if (!isBlock) {

                                    // A private profile gets a follow request instead of a follow.
                                    if (isPrivate) {

                                        // FsR under the profile and FgR under the viewer form the
                                        // request pair. When the viewer listener then sees FgR, it
                                        // switches the button to REQUEST.
                                        mDatabase.child("Users").child(user_id).child("FsR").child(mAuth.getCurrentUser().getUid()).setValue(true);
                                        mDatabase.child("Users").child(Objects.requireNonNull(mAuth.getCurrentUser()).getUid()).child("FgR").child(user_id).setValue(true);

                                        // The FsI/FgI invite pair is removed on both the request
                                        // path and the follow path.
                                        mDatabase.child("Users").child(user_id).child("FsI").child(mAuth.getCurrentUser().getUid()).removeValue();
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgI").child(user_id).removeValue();

                                        Map<String, Object> map = new HashMap<>();
                                        // Type "Rg" marks this fNot entry as a request, while the
                                        // invite handler writes "In" to the same slot.
                                        map.put("T", "Rg");
                                        map.put("UR", true);
                                        map.put("CA", ServerValue.TIMESTAMP);

                                        mDatabase.child("Users").child(user_id).child("fNot").child(mAuth.getCurrentUser().getUid()).updateChildren(map);

                                        bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                        bt_follow.setTextColor(Color.WHITE);
                                        bt_follow.setText(R.string.requested);

                                    } else {
                                        // Public profile: the follow takes effect at once.
                                        bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                        bt_follow.setTextColor(Color.WHITE);
                                        bt_follow.setText(R.string.follower);

                                        // The FWg/FWs pair is the follow relationship; the counts
                                        // in the header and isPrivateFollower both read these
                                        // lists.
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWg").child(user_id).setValue(true);
                                        mDatabase.child("Users").child(user_id).child("FWs").child(mAuth.getCurrentUser().getUid()).setValue(true);

                                        mDatabase.child("Users").child(user_id).child("FsI").child(mAuth.getCurrentUser().getUid()).removeValue();
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgI").child(user_id).removeValue();

                                        // Removes the viewer's own fNot entry keyed by the
                                        // profile, the slot that the profile's invite or request
                                        // would have written.
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot").child(user_id).removeValue();

                                        // Copies every current post of the profile into the
                                        // viewer's timeline.
                                        mDatabase.child("UsersPosts").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                Map<String, Object> map = new HashMap<>();

                                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                    // Each post key becomes a child path of the update.
                                                    // For posts p1 and p2 the map is {p1: …, p2: …}, and
                                                    // one updateChildren call writes
                                                    // UsersTimeline/viewer/p1 and /p2 while leaving
                                                    // other timeline entries untouched.
                                                    map.put(postSnapshot.getKey(), postSnapshot.getValue());
                                                }

                                                FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(mAuth.getCurrentUser().getUid()).updateChildren(map);

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        // This map is separate from the one inside the callback
                                        // above. It writes a "FgY" entry with the viewer's UID
                                        // into the profile's Not node.
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("T", "FgY");
                                        map.put("CA", ServerValue.TIMESTAMP);
                                        map.put("UID", mAuth.getCurrentUser().getUid());

                                        mDatabase.child("Users").child(user_id).child("Not").child(mAuth.getCurrentUser().getUid()).updateChildren(map);

                                        // Check-then-set: the SU/<profile>/FWs entry for the
                                        // viewer is written only when the read finds it absent.
                                        mDatabase.child("SU").child(user_id).child("FWs").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (!dataSnapshot.child(mAuth.getCurrentUser().getUid()).exists()) {
                                                    mDatabase.child("SU").child(user_id).child("FWs").child(mAuth.getCurrentUser().getUid()).setValue(true);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            });

            // FollowListActivity receives the profile id, a heading, and in "follow" the name of
            // the child list to show: FWs for this label and its count.
            txt_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user_id != null) {
                        Intent intent = new Intent(UserProfileActivity.this, FollowListActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("txt_follow", getResources().getString(R.string.followers));
                        intent.putExtra("follow", "FWs");
                        startActivity(intent);
                    }
                }

            });

            // Tapping the count does the same as tapping the followers label.
            txt_count_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user_id != null) {
                        Intent intent = new Intent(UserProfileActivity.this, FollowListActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("txt_follow", getResources().getString(R.string.followers));
                        intent.putExtra("follow", "FWs");
                        startActivity(intent);
                    }
                }
            });

            // The following label and its count pass FWg instead.
            txt_following.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user_id != null) {
                        Intent intent = new Intent(UserProfileActivity.this, FollowListActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("follow", "FWg");
                        intent.putExtra("txt_follow", getResources().getString(R.string.following));
                        startActivity(intent);
                    }
                }
            });

            txt_count_following.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user_id != null) {
                        Intent intent = new Intent(UserProfileActivity.this, FollowListActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("follow", "FWg");
                        intent.putExtra("txt_follow", getResources().getString(R.string.following));
                        startActivity(intent);
                    }
                }
            });

            // Counts the profile's posts live. It attaches even for private or blocked profiles,
            // so the count shows while the list itself may be hidden.
            mPostsListener = mDatabase.child("UsersPosts").child(user_id).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    txt_count_design.setText(String.valueOf(dataSnapshot.getChildrenCount()));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        // Attached outside the guard above, so it exists even without user_id; it still needs a
        // signed-in viewer to act.
        bt_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAuth.getCurrentUser() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
                    // Not cancelable, so only the yes or no buttons close the dialog.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.title_block);

                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                    // currentUserIsBlock, kept current by the viewer listener, decides whether the
                    // dialog offers block or unblock.
                    if (!currentUserIsBlock) {
                        builder.setMessage(R.string.msg_ask_block);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A BLS entry under the viewer keyed by the profile is the block.
                                // The profile's own listener sees the same kind of entry as
                                // isBlock.
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("BLS").child(user_id).setValue(true);

                                // Each relationship is stored as a pair, so clearing it in both
                                // directions takes four removals. For follows: profile FWg/viewer,
                                // viewer FWs/profile, viewer FWg/profile and profile FWs/viewer.
                                // The same pattern repeats below for FsR/FgR and FsI/FgI.
                                mDatabase.child("Users").child(user_id).child("FWg").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWs").child(user_id).removeValue();

                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWg").child(user_id).removeValue();
                                mDatabase.child("Users").child(user_id).child("FWs").child(mAuth.getCurrentUser().getUid()).removeValue();

                                mDatabase.child("Users").child(user_id).child("FsR").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgR").child(user_id).removeValue();

                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FsR").child(user_id).removeValue();
                                mDatabase.child("Users").child(user_id).child("FgR").child(mAuth.getCurrentUser().getUid()).removeValue();

                                mDatabase.child("Users").child(user_id).child("FsI").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgI").child(user_id).removeValue();

                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FsI").child(user_id).removeValue();
                                mDatabase.child("Users").child(user_id).child("FgI").child(mAuth.getCurrentUser().getUid()).removeValue();

                                // Both users' fNot entries keyed by the other are cleared as well.
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot").child(user_id).removeValue();
                                mDatabase.child("Users").child(user_id).child("fNot").child(mAuth.getCurrentUser().getUid()).removeValue();

                                // The UI is updated locally right away; the viewer listener also
                                // disables follow once it sees the BLS entry.
                                bt_block.setText(R.string.unblock);
                                bt_follow.setEnabled(false);

                                // Reads the whole UsersPosts tree once so that both users' posts
                                // can be pruned from a single snapshot.
                                mDatabase.child("UsersPosts").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // For the profile's posts, this removes them from the
                                        // viewer's timeline and removes the viewer's likes in all
                                        // three places.
                                        for (DataSnapshot postSnapshot : dataSnapshot.child(user_id).getChildren()) {
                                            mDatabase.child("UsersTimeline").child(mAuth.getCurrentUser().getUid()).child(Objects.requireNonNull(postSnapshot.getKey())).removeValue();
                                            mDatabase.child("MainTimeline").child(postSnapshot.getKey()).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                                            mDatabase.child("UsersPosts").child(user_id).child(postSnapshot.getKey()).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(postSnapshot.getKey()).removeValue();
                                        }
                                        // The mirror step: the profile loses the viewer's posts
                                        // from its timeline and its likes on them.
                                        for (DataSnapshot postSnapshot : dataSnapshot.child(mAuth.getCurrentUser().getUid()).getChildren()) {
                                            mDatabase.child("UsersTimeline").child(user_id).child(Objects.requireNonNull(postSnapshot.getKey())).removeValue();
                                            mDatabase.child("MainTimeline").child(postSnapshot.getKey()).child("L").child(user_id).removeValue();
                                            mDatabase.child("UsersPosts").child(mAuth.getCurrentUser().getUid()).child(postSnapshot.getKey()).child("L").child(user_id).removeValue();
                                            mDatabase.child("Likes").child(user_id).child(postSnapshot.getKey()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                                dialog.dismiss();
                            }
                        });
                    } else {
                        builder.setMessage(R.string.msg_ask_unblock);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unblock removes only the BLS entry. The follows, requests and
                                // invites cleared by block are not written back.
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("BLS").child(user_id).removeValue();
                                bt_block.setText(R.string.bock);
                                bt_follow.setEnabled(true);
                            }
                        });
                    }

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The yes handler was chosen above; the no button just closes the dialog.
                    builder.create().show();

                }
            }
        });

        // With user_id equal to the viewer's uid this is the own-profile layout. Otherwise the
        // viewer's own node is watched to drive the follow, block and invite buttons.
        if (mAuth.getCurrentUser() != null) {
            if (user_id.equals(mAuth.getCurrentUser().getUid())) {
                // SELECT_CASE becomes EDIT_PROFILE and no viewer listener is attached, so this
                // state stays for the whole activity.
                bt_follow.setText(R.string.edit_profile);
                bt_block.setVisibility(View.GONE);
                bt_invite.setVisibility(View.GONE);
                SELECT_CASE = EDIT_PROFILE;
            } else {
                mCurrentUserRef = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid());
                // Runs on every change of the viewer's node, including the writes the handlers
                // above make, so the button always reflects the stored relationship.
                mCurrentUserListener = mCurrentUserRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // FgR is checked before FWg, so a pending request wins. A viewer with both
                        // FgR/<profile> and FWg/<profile> sees "requested" with SELECT_CASE set to
                        // REQUEST.
                        if (dataSnapshot.child("FgR").child(user_id).exists()) {
                            bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            bt_follow.setTextColor(Color.WHITE);
                            bt_follow.setText(R.string.requested);
                            SELECT_CASE = REQUEST;
                        } else if (dataSnapshot.child("FWg").child(user_id).exists()) {
                            bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            bt_follow.setTextColor(Color.WHITE);
                            bt_follow.setText(R.string.follower);
                            SELECT_CASE = FOLLOWING;
                        } else {
                            bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                            bt_follow.setTextColor(getResources().getColor(R.color.follow_icon));
                            bt_follow.setText(R.string.follow);
                            bt_invite.setVisibility(View.VISIBLE);
                            SELECT_CASE = FOLLOW;
                        }


                        // Evaluated after the branch above, so a block overrides it by hiding
                        // invite and disabling follow even when that branch had just shown invite.
                        currentUserIsBlock = dataSnapshot.child("BLS").child(user_id).exists();

                        if (currentUserIsBlock) {
                            bt_invite.setVisibility(View.GONE);
                            bt_follow.setEnabled(false);
                            bt_block.setText(R.string.unblock);
                        }

                        // An existing FsI entry for the profile means an invite was already sent,
                        // so the invite button is disabled and drawn as invited.
                        currentUserIsInvited = dataSnapshot.child("FsI").child(user_id).exists();

                        if (currentUserIsInvited) {
                            bt_invite.setEnabled(false);
                            bt_invite.setBackgroundResource(R.drawable.btn_follow_highlight);
                            bt_invite.setTextColor(Color.WHITE);
                            bt_invite.setText(getResources().getString(R.string.invited));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Decides whether the viewer may see the profile's posts and, if so, builds a QuoteAdapter
     * over UsersPosts/<user_id> with a limit of 20, attaches it, and then sets txt_msg. Posts are
     * listed for your own profile, for a private profile whose FWs lists the viewer, and for a
     * public profile that has not blocked the viewer. Otherwise no new adapter is built, and on
     * the first call mQuoteAdapter stays null. Each call from the profile listener replaces the
     * adapter.
     */
    private void getDesign() {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        // isCurrentUser is tested first, so your own posts are listed even when pRv or BLS entries
        // exist.
        if (isCurrentUser) {

            mDatabase = mDatabase.child("UsersPosts").child(user_id);

            mQuoteAdapter = new QuoteAdapter(UserProfileActivity.this, recycler_view);
            mQuoteAdapter.setLimit(20)
                    .setDatabase(mDatabase).inte();

            recycler_view.setAdapter(mQuoteAdapter);

        } else if (isPrivate && isPrivateFollower) {
            mDatabase = mDatabase.child("UsersPosts").child(user_id);

            mQuoteAdapter = new QuoteAdapter(UserProfileActivity.this, recycler_view);
            mQuoteAdapter.setLimit(20)
                    .setDatabase(mDatabase).inte();

            recycler_view.setAdapter(mQuoteAdapter);
            txt_msg.setVisibility(View.GONE);

        } else if (!isPrivate && !isBlock) {

            mDatabase = mDatabase.child("UsersPosts").child(user_id);

            mQuoteAdapter = new QuoteAdapter(UserProfileActivity.this, recycler_view);
            mQuoteAdapter.setLimit(20)
                    .setDatabase(mDatabase).inte();

            recycler_view.setAdapter(mQuoteAdapter);

            txt_msg.setVisibility(View.GONE);
        }
        // QuoteAdapter announces each page with notifyDataSetChanged.
        if (mQuoteAdapter != null)
            mQuoteAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (mQuoteAdapter.getItemCount() > 0) {
                        txt_msg.setVisibility(View.GONE);
                    }
                }
            });

        // The block message takes precedence over the other two.
        if (isBlock) {
            txt_msg.setVisibility(View.VISIBLE);
            txt_msg.setText(R.string.msg_block);
        } else {
            // An attached but still empty adapter shows msg_not_designed_yet. When no adapter
            // exists, or it already has items, the confirmed_followers message is shown; the
            // observer above hides txt_msg once items are reported.
            if (mQuoteAdapter != null && mQuoteAdapter.getItemCount() == 0) {
                txt_msg.setVisibility(View.VISIBLE);
                txt_msg.setText(R.string.msg_not_designed_yet);
            } else {
                txt_msg.setVisibility(View.VISIBLE);
                txt_msg.setText(R.string.confirmed_followers);
            }
        }
    }

    /**
     * Tapping a user inside the list has no action on this screen.
     */
    @Override
    public void clickUser(View view, String userId) {

    }

    /**
     * Opens the comments dialog only for a signed-in viewer.
     */
    @Override
    public void clickComment(View view, String postKey, String userKey) {
        if (mAuth.getCurrentUser() != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any fragment already tagged "dialog" is removed in the same transaction, so at most
            // one such dialog exists. addToBackStack lets the back key undo the transaction.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment dialogFragment = CommentsFragment.newInstance(postKey, userKey);
            dialogFragment.show(ft, "dialog");
        }
    }

    /**
     * Offers share options for a quote post from share_menu; each option returns true to consume
     * the tap.
     */
    @Override
    public void clickShare(View v, String PostKey, String Quote, String author, String image, String color, final String imageQuote) {

        PopupMenu popupMenu = new PopupMenu(UserProfileActivity.this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.share_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.text_share: {
                        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                        txtIntent.setType("text/plain");
                        // The line separator is appended to the quote both here and in the
                        // clipboard copy.
                        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, Quote + System.getProperty("line.separator"));
                        startActivity(Intent.createChooser(txtIntent, "Share Text"));
                        return true;
                    }

                    case R.id.copy_text: {
                        // The toast is shown even when the clipboard service is unavailable and
                        // nothing was copied.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", Quote + System.getProperty("line.separator"));
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Post Copied", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    case R.id.image_share: {
                        // Image sources take precedence in this order: imageQuote as a finished
                        // picture, then image as a background with the text drawn on it, then a
                        // text-only picture with a null bitmap.
                        if (imageQuote != null) {
                            Glide.with(UserProfileActivity.this)
                                    .asBitmap()
                                    .load(imageQuote)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // The label is resized to 800×65 and drawn at the
                                            // bottom left. For a 1080-pixel-tall image it lands at
                                            // y = 1080 − 65 = 1015, and the modified bitmap is
                                            // what gets shared.
                                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.lable);
                                            logo = ThumbnailUtils.extractThumbnail(logo, 800, 65);
                                            Canvas canvas = new Canvas(resource);
                                            canvas.drawBitmap(logo, 0, canvas.getHeight() - logo.getHeight(), null);
                                            canvas.save();
                                            canvas.restore();

                                            ShareUtilits.ShareImage(UserProfileActivity.this, resource);

                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });

                        } else if (image != null) {
                            // Here the quote text is drawn by DrawUtili onto the loaded background
                            // using the post's color.
                            Glide.with(UserProfileActivity.this).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ShareUtilits.ShareImage(UserProfileActivity.this,
                                            DrawUtili.drawText(UserProfileActivity.this, Quote + System.getProperty("line.separator"), resource, color));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                            });

                        } else {
                            // With no image at all, DrawUtili receives a null bitmap together with
                            // the color.
                            ShareUtilits.ShareImage(UserProfileActivity.this,
                                    DrawUtili.drawText(UserProfileActivity.this, Quote + System.getProperty("line.separator"), null, color));
                        }
                        return true;
                    }

                    // Opens the editor with the post key and image; the quote text is not passed
                    // on this path.
                    case R.id.edit_image: {

                        Intent intent = new Intent(UserProfileActivity.this, ShareEditActivity.class);
                        intent.putExtra("PostKey", PostKey);
                        intent.putExtra("image", image);
                        startActivity(intent);
                        return true;
                    }

                    default:
                        return false;
                }

            }
        });

        popupMenu.show();

    }

    /**
     * Opens the editor with the quote's key, text and author.
     */
    @Override
    public void clickQuote(View view, String PostKey, String Quote, String author, String image, String color) {

        Intent intent = new Intent(UserProfileActivity.this, ShareEditActivity.class);

        intent.putExtra("PostKey", PostKey);
        intent.putExtra("Quote", Quote);
        intent.putExtra("Author", author);
        // Only one of image or color is sent: image when present, otherwise color.
        if (image != null) {
            intent.putExtra("image", image);
        } else {
            intent.putExtra("color", color);
        }

        startActivity(intent);
    }

    /**
     * Refresh requests from the adapter have no action here.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Toggles the viewer's like on one post in two places, the viewer's Likes node and the post's
     * L list in MainTimeline, and then redraws that row.
     */
    @Override
    public void clickLike(View v, final String PostKey, final int Position) {

        if (mAuth.getCurrentUser() != null) {
            // The flag is set before the one-shot read of the viewer's Likes node; the callback
            // clears it after writing, so it performs at most one toggle.
            mProcessLike = true;

            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (mProcessLike) {
                        // An existing Likes/<viewer>/<post> entry means liked, so both entries are
                        // removed; if it is absent, both are set to true.
                        if (dataSnapshot.child(PostKey).exists()) {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).removeValue();
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();

                            mProcessLike = false;

                        } else {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).setValue(true);
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).setValue(true);
                            mProcessLike = false;
                        }
                    }
                    // Runs whether or not a toggle happened, so the row is redrawn in either case.
                    mQuoteAdapter.notifyItemChanged(Position);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Shows who liked a post, using the same single-"dialog"-tag pattern as clickComment; unlike
     * clickComment, it does not check for a signed-in viewer.
     */
    @Override
    public void clickUsersLike(View v, String PostKey) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment dialogFragment = LikesFragment.newInstance(PostKey);
        dialogFragment.show(ft, "dialog");
    }

    /**
     * After the viewer confirms, starts three independent reads that remove the post from every
     * index that refers to it; the dialog closes without waiting for them.
     */
    @Override
    public void clickDelete(View v, final String PostKey) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Delete Post..!!");
        builder.setMessage("Do you want to delete this post ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The MainTimeline record is read first because it lists the likers, tags,
                // category and author whose index entries have to be removed.
                mDatabase.child("MainTimeline").child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Each key under L names a node in Likes, and that node's entry for this
                        // post is removed.
                        for (DataSnapshot likeSnapshot : dataSnapshot.child("L").getChildren()) {
                            mDatabase.child("Likes").child(Objects.requireNonNull(likeSnapshot.getKey())).child(PostKey).removeValue();
                        }

                        // Tag keys name the Tags nodes that hold this post.
                        for (DataSnapshot tagSnapshot : dataSnapshot.child("tg").getChildren()) {
                            mDatabase.child("Tags").child(Objects.requireNonNull(tagSnapshot.getKey())).child(PostKey).removeValue();
                        }
                        // C and aID hold the names of the category and author index nodes; each is
                        // removed only when the value exists.
                        if (dataSnapshot.child("C").getValue() != null) {
                            mDatabase.child("Quotes_Category").child(Objects.requireNonNull(dataSnapshot.child("C").getValue(String.class))).child(PostKey).removeValue();
                        }

                        if (dataSnapshot.child("aID").getValue() != null) {
                            mDatabase.child("Quotes_Author").child(Objects.requireNonNull(dataSnapshot.child("aID").getValue(String.class))).child(PostKey).removeValue();
                        }

                        // The main and Quotes records are removed inside the callback, after the
                        // snapshot above has already captured the index data.
                        mDatabase.child("MainTimeline").child(PostKey).removeValue();
                        mDatabase.child("Quotes").child(PostKey).removeValue();
                        // The row leaves the list at once instead of waiting for the database
                        // listener.
                        mQuoteAdapter.removePost(PostKey);
                        mQuoteAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

                // Scans every user's timeline because the post may have been copied into any
                // follower's timeline.
                mDatabase.child("UsersTimeline").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            mDatabase.child("UsersTimeline").child(Objects.requireNonNull(userSnapshot.getKey())).child(PostKey).removeValue();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Every UsersPosts node is scanned as well, not only the author's, and the post
                // key is removed wherever it appears.
                mDatabase.child("UsersPosts").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            mDatabase.child("UsersPosts").child(Objects.requireNonNull(userSnapshot.getKey())).child(PostKey).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                dialog.dismiss();
            }

        }).setNegativeButton("No ", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The post menu offers only report, which opens ReportFragment through the single "dialog"
     * tag.
     */
    @Override
    public void clickPostMenu(View view, final String post_key) {
        PopupMenu popupMenu = new PopupMenu(UserProfileActivity.this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.post_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.report: {

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        DialogFragment dialogFragment = ReportFragment.newInstance(post_key);
                        dialogFragment.show(ft, "dialog");
                        return true;
                    }

                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Share menu for picture posts: edit opens the editor, and image_share stamps the label and
     * shares the image.
     */
    @Override
    public void clickSharePost(View view, final String PostKey, final String image) {
        PopupMenu popupMenu = new PopupMenu(UserProfileActivity.this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.share_menu_post, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.edit_image: {

                        Intent intent = new Intent(UserProfileActivity.this, ShareEditActivity.class);
                        intent.putExtra("PostKey", PostKey);
                        // The image extra is added only when one exists; the editor always gets
                        // the post key.
                        if (image != null) intent.putExtra("image", image);
                        startActivity(intent);
                        return true;
                    }

                    case R.id.image_share: {
                        // With no image, image_share does nothing but still consumes the tap.
                        if (image != null) {
                            Glide.with(UserProfileActivity.this).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    logo = BitmapFactory.decodeResource(getResources(), R.drawable.lable);
                                    logo = ThumbnailUtils.extractThumbnail(logo, 800, 65);
                                    // The same stamping as in clickShare: an 800×65 label drawn at
                                    // the bottom edge of the loaded bitmap.
                                    Canvas canvas = new Canvas(resource);
                                    canvas.drawBitmap(logo, 0, canvas.getHeight() - logo.getHeight(), null);
                                    canvas.save();
                                    canvas.restore();

                                    ShareUtilits.ShareImage(UserProfileActivity.this, resource);

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                            });
                        }
                        return true;
                    }

                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Opens the editor for a picture post, sending the image only when present.
     */
    @Override
    public void clickPost(View view, final String PostKey, final String image) {

        Intent intent = new Intent(UserProfileActivity.this, ShareEditActivity.class);
        intent.putExtra("PostKey", PostKey);

        if (image != null) {
            intent.putExtra("image", image);
        }

        startActivity(intent);

    }

    /**
     * Same toggle as clickLike, used for picture posts: Likes/<viewer>/<post> and
     * MainTimeline/<post>/L/<viewer> are set or removed together, and the row at position is
     * redrawn.
     */
    @Override
    public void clickLikePost(View v, final String PostKey, final int position) {
        if (mAuth.getCurrentUser() != null) {
            mProcessLike = true;

            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (mProcessLike) {
                        if (dataSnapshot.child(PostKey).exists()) {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).removeValue();
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                            mProcessLike = false;

                        } else {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).setValue(true);
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).setValue(true);
                            mProcessLike = false;
                        }
                    }
                    mQuoteAdapter.notifyItemChanged(position);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Makes the toolbar's up arrow behave like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Both user_id listeners are attached together in the guarded block, so testing mUserListener
     * alone is enough to remove both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUserListener != null) {
            mDatabase.child("Users").child(user_id).removeEventListener(mUserListener);
            mDatabase.child("UsersPosts").child(user_id).removeEventListener(mPostsListener);
        }
        // Set only when viewing another user's profile; on your own profile it stays null and is
        // skipped.
        if (mCurrentUserListener != null)
            mCurrentUserRef.removeEventListener(mCurrentUserListener);
    }
}
