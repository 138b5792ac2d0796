/*
 * Shows one row per user key from a Firebase list of booleans, and lets the signed-in user follow,
 * request, cancel or unfollow that user from the row's button. Binding a row reads that user's
 * profile once for name, handle and picture. It also attaches a listener on the whole Users node
 * that works out block, request, following and private state, and stores the chosen button mode in
 * the holder's SELECT_CASE. The button's click handler switches on that mode, restyles the button
 * at once, writes the paired entries under both users, and sets the next mode. Every holder is
 * kept in mHolders so that stopListening can remove the status listeners the binds attached.
 */
package com.privevan.morningkisses.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter Follow
 * For: Manage follow information
 */
public class FollowFirebaseAdapter extends FirebaseRecyclerAdapter<Boolean, FollowFirebaseAdapter.UsersViewHolder> {

    /**
     * Button modes held in UsersViewHolder.SELECT_CASE: REQUEST means a request is pending,
     * FOLLOWING an active follow and FOLLOW neither. EDIT_PROFILE has a case in the click switch
     * but no action, and nothing here sets it.
     */
    private final int EDIT_PROFILE = 1, REQUEST = 2, FOLLOWING = 3, FOLLOW = 4;
    /**
     * Id of the user signed in when the adapter was built, or null if there was none; with null no
     * status listener is attached and button clicks return at once.
     */
    private String mCurrentUserID;
    /**
     * Database root used for profile reads and for the status listeners; stopListening removes
     * listeners from the same Users child they were added to.
     */
    private DatabaseReference mDatabase;
    /**
     * Receives the row's user key when the row's picture is tapped.
     */
    private FollowFirebaseAdapter.ClickListenerFollow mClickListenerFollow;
    /** Every holder made, so that stopListening can take their status listeners off. */
    private final List<UsersViewHolder> mHolders = new ArrayList<>();

    /**
     * This is Followers or Following
     *
     * @param options
     * @param mClickListenerFollow Click on item
     */

    public FollowFirebaseAdapter(@NonNull FirebaseRecyclerOptions<Boolean> options, ClickListenerFollow mClickListenerFollow) {
        super(options);
        this.mClickListenerFollow = mClickListenerFollow;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            mCurrentUserID = firebaseAuth.getCurrentUser().getUid();
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_follow, viewGroup, false);
        return new UsersViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final UsersViewHolder viewHolder, int position, @NonNull Boolean model) {
        // The row key is the other user's id; the boolean model value is not read in this method.
        final String user_key = getRef(position).getKey();

        if (user_key != null) {
            // One-time read of Users/<key>: fN fills the name and UN the handle shown with a
            // leading @, so UN "sam" shows as "@sam".
            mDatabase.child("Users").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                    viewHolder.user_name.setText(dataSnapshot.child("fN").getValue(String.class));
                    viewHolder.user_username.setText(String.format("@%s", dataSnapshot.child("UN").getValue(String.class)));
                    // Without an "img" child no image load starts for this bind, and the
                    // placeholder is shown.
                    if (viewHolder.mView.getContext() != null && dataSnapshot.hasChild("img")) {
                        // Loads the img value circle-cropped, with a person placeholder while
                        // loading; clearOnDetach lets Glide clear the request when the image view
                        // leaves its window.
                        Glide.with(viewHolder.mView.getContext())
                                .load(dataSnapshot.child("img").getValue())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.ic_person_black_24dp))
                                .apply(RequestOptions.circleCropTransform())
                                .into(viewHolder.user_img)
                                .clearOnDetach();
                    } else {
                        // Clearing cancels any load still running on this view from an earlier
                        // bind, so a late picture cannot replace the placeholder.
                        Glide.with(viewHolder.mView.getContext()).clear(viewHolder.user_img);
                        viewHolder.user_img.setImageResource(R.drawable.ic_person_black_24dp);
                    }

                }

                // A failed read leaves the row's texts and picture as they were.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }

            });
        }

        // Tapping the picture hands the row's key to the callback; this listener is set whatever
        // the key check above decided, so the key passed may be null.
        viewHolder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListenerFollow.onClickFollow(user_key);
            }
        });

        // The status listener of the row this holder showed before is taken off.
        if (viewHolder.usersListener != null)
            mDatabase.child("Users").removeEventListener(viewHolder.usersListener);
        // Without a signed-in user or a row key no status listener is attached, so SELECT_CASE and
        // the button keep what they held before.
        if (mCurrentUserID != null && user_key != null) {
            if (user_key.equals(mCurrentUserID)) {
                // The signed-in user's own row shows no follow button.
                viewHolder.bt_follow.setVisibility(View.GONE);
            } else {
                viewHolder.bt_follow.setVisibility(View.VISIBLE);
                // This listener stays attached until the holder is bound again or the list stops
                // listening, and runs again on every change anywhere under "Users", so the button
                // redraws after this adapter's own writes and after changes made elsewhere.
                viewHolder.usersListener = mDatabase.child("Users").addValueEventListener(new ValueEventListener() {
                    // Runs with a snapshot of all of Users. Blocking in either direction disables
                    // the button without changing the mode: the row user's BLS holding the
                    // signed-in id, or the signed-in user's BLS holding the row id. The mode is
                    // then chosen in the order request, following, follow.
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                        //Check if they has Blocked
                        if (dataSnapshot.child(user_key).child("BLS").child(mCurrentUserID).exists() ||
                                dataSnapshot.child(mCurrentUserID).child("BLS").child(user_key).exists())
                            viewHolder.bt_follow.setEnabled(false);
                        else
                            viewHolder.bt_follow.setEnabled(true);

                        // The assignment stores the result in the holder; a pending entry in the
                        // signed-in user's FgR is checked first, so a user listed in both FgR and
                        // FWg shows Requested.
                        if ((viewHolder.isRequests = dataSnapshot.child(mCurrentUserID).child("FgR").child(user_key).exists())) {
                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            viewHolder.bt_follow.setTextColor(Color.WHITE);
                            viewHolder.bt_follow.setText(R.string.requested);
                            viewHolder.SELECT_CASE = REQUEST;
                        } else {
                            // Reached only without a pending request; an entry in the signed-in
                            // user's FWg means an active follow.
                            if ((viewHolder.isFollowing = dataSnapshot.child(mCurrentUserID).child("FWg").child(user_key).exists())) {
                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                viewHolder.bt_follow.setTextColor(Color.WHITE);
                                viewHolder.bt_follow.setText(R.string.following);
                                viewHolder.SELECT_CASE = FOLLOWING;
                            } else {
                                // isPrivate is refreshed only on this branch: a pRv child under
                                // the row user marks the account private, which makes the next
                                // Follow click send a request instead of following.
                                viewHolder.isPrivate = dataSnapshot.child(user_key).child("pRv").exists();
                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                                // Blue text on the normal background is the Follow styling, the
                                // same look the click handler applies when it drops back to
                                // Follow.
                                viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                                viewHolder.bt_follow.setText(R.string.follow);

                                viewHolder.SELECT_CASE = FOLLOW;
                            }
                        }

                    }


                    // A cancelled listener leaves the button in its last state.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

        }

        // Each case restyles the button first and writes after, so the UI changes without waiting;
        // while the status listener is attached it also fires on these writes and redraws from the
        // stored data.
        viewHolder.bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as in the bind: with no signed-in user or row key nothing is written.
                if (mCurrentUserID == null || user_key == null) return;

                // This local reference shadows the field and points at the same database root.
                final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                // SELECT_CASE 0, the value before the first status snapshot, matches no case, so
                // the click does nothing.
                switch (viewHolder.SELECT_CASE) {
                    case EDIT_PROFILE:
                        break;
                    case REQUEST:
                        viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                        viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                        viewHolder.bt_follow.setText(R.string.follow);

                        // Cancelling removes all three entries the private-account Follow path
                        // wrote: the signed-in user's FgR entry, the row user's FsR entry, and the
                        // row user's fNot notification from the signed-in user.
                        mDatabase.child("Users").child(mCurrentUserID).child("FgR").child(user_key).removeValue();
                        mDatabase.child("Users").child(user_key).child("FsR").child(mCurrentUserID).removeValue();
                        mDatabase.child("Users").child(user_key).child("fNot").child(mCurrentUserID).removeValue();

                        viewHolder.SELECT_CASE = FOLLOW;
                        break;

                    case FOLLOWING:
                        viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                        viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                        viewHolder.bt_follow.setText(R.string.follow);
                        // Unfollowing removes both sides of the link: FWg under the signed-in user
                        // and FWs under the row user.
                        mDatabase.child("Users").child(mCurrentUserID).child("FWg").child(user_key).removeValue();
                        mDatabase.child("Users").child(user_key).child("FWs").child(mCurrentUserID).removeValue();
                        viewHolder.SELECT_CASE = FOLLOW;

                        // Reads the row user's post ids once. For each id it removes the post from
                        // the signed-in user's UsersTimeline, and drops the signed-in user's like
                        // from the post in MainTimeline, from the post under UsersPosts and from
                        // the signed-in user's Likes list.
                        mDatabase.child("UsersPosts").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // requireNonNull turns a null post key into a
                                    // NullPointerException here, before any of that post's deletes
                                    // run.
                                    mDatabase.child("UsersTimeline").child(mCurrentUserID).child(Objects.requireNonNull(snapshot.getKey())).removeValue();

                                    //If I liked his/her post
                                    mDatabase.child("MainTimeline").child(snapshot.getKey()).child("L").child(mCurrentUserID).removeValue();
                                    mDatabase.child("UsersPosts").child(user_key).child(snapshot.getKey()).child("L").child(mCurrentUserID).removeValue();
                                    mDatabase.child("Likes").child(mCurrentUserID).child(snapshot.getKey()).removeValue();
                                }
                            }


                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }

                        });
                        viewHolder.SELECT_CASE = FOLLOW;
                        break;

                    case FOLLOW:
                        // isPrivate comes from the last status snapshot that reached the Follow
                        // branch; while it is still false, including before any snapshot, the
                        // account is treated as public.
                        if (viewHolder.isPrivate) {
                            // Private account: the request is stored on both sides, FsR under the
                            // row user and FgR under the signed-in user, and any FsI/FgI entries
                            // between the pair are removed.
                            mDatabase.child("Users").child(user_key).child("FsR").child(mCurrentUserID).setValue(true);
                            mDatabase.child("Users").child(mCurrentUserID).child("FgR").child(user_key).setValue(true);
                            mDatabase.child("Users").child(user_key).child("FsI").child(mCurrentUserID).removeValue();
                            mDatabase.child("Users").child(mCurrentUserID).child("FgI").child(user_key).removeValue();

                            // Notification for the row user, keyed by the signed-in id: T "Rg"
                            // marks a request, UR true marks it unread, and CA takes the server's
                            // time on write; updateChildren merges these fields into any entry
                            // already there.
                            Map<String, Object> map = new HashMap<>();
                            map.put("T", "Rg");
                            map.put("UR", true);
                            map.put("CA", ServerValue.TIMESTAMP);

                            mDatabase.child("Users").child(user_key).child("fNot").child(mCurrentUserID).updateChildren(map);

                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            viewHolder.bt_follow.setTextColor(Color.WHITE);
                            viewHolder.bt_follow.setText(R.string.requested);

                            // The next click on this row cancels the request.
                            viewHolder.SELECT_CASE = REQUEST;
                        } else {
                            // Public account: the follow takes effect at once, with no request
                            // step.
                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            viewHolder.bt_follow.setTextColor(Color.WHITE);
                            viewHolder.bt_follow.setText(R.string.following);

                            // Writes both sides of the follow, FWg under the signed-in user and
                            // FWs under the row user. It also removes FsI/FgI between the pair and
                            // deletes the fNot entry for the row user under the signed-in user.
                            mDatabase.child("Users").child(mCurrentUserID).child("FWg").child(user_key).setValue(true);
                            mDatabase.child("Users").child(user_key).child("FWs").child(mCurrentUserID).setValue(true);
                            mDatabase.child("Users").child(user_key).child("FsI").child(mCurrentUserID).removeValue();
                            mDatabase.child("Users").child(mCurrentUserID).child("FgI").child(user_key).removeValue();
                            mDatabase.child("Users").child(mCurrentUserID).child("fNot").child(user_key).removeValue();

                            //Add their posts to my timeline
                            mDatabase.child("UsersPosts").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Each post id of the row user becomes a true entry in one
                                    // map, so all posts are merged into the signed-in user's
                                    // UsersTimeline in a single updateChildren call. For example,
                                    // posts p1 and p2 give {p1: true, p2: true}; with no posts the
                                    // map is empty.
                                    Map<String, Object> map = new HashMap<>();
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        map.put(snapshot.getKey(), true);
                                    }
                                    FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(mCurrentUserID).updateChildren(map);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                            // Follow notification in the row user's Not list, keyed by the
                            // signed-in id: T "FgY", the server time in CA, and the follower's id
                            // in UID.
                            Map<String, Object> map = new HashMap<>();
                            map.put("T", "FgY");
                            map.put("CA", ServerValue.TIMESTAMP);
                            map.put("UID", mCurrentUserID);

                            mDatabase.child("Users").child(user_key).child("Not").child(mCurrentUserID).updateChildren(map);

                            // The next click on this row unfollows.
                            viewHolder.SELECT_CASE = FOLLOWING;
                        }

                        break;
                }
            }
        });


    }


    /**
     * Stops the list's own listening, then removes every holder's status listener from Users so
     * none keeps firing. usersListener stays set, and the next bind removes it again before adding
     * a new one.
     */
    @Override
    public void stopListening() {
        super.stopListening();
        // The rows' status listeners on Users go with the list; binding a row adds its listener
        // again.
        for (UsersViewHolder holder : mHolders)
            if (holder.usersListener != null)
                mDatabase.child("Users").removeEventListener(holder.usersListener);
    }

    /**
     * Each position is its own view type, so RecyclerView rebinds a holder only at the position it
     * was created for and creates a separate holder for each other position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Interface to send callbacks...
     */
    public interface ClickListenerFollow {
        /**
         * Receives the user key of the tapped picture; the key can be null.
         */
        void onClickFollow(String key);

    }

    /**
     * Holds the row's views plus its follow state. The status listener writes SELECT_CASE and the
     * is-flags, the button's click handler reads SELECT_CASE and isPrivate, and usersListener
     * keeps the attached listener so it can be removed.
     */
    class UsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView user_name, user_username;
        ImageView user_img;
        boolean isPrivate, isFollowing, isRequests;
        View mView;
        /**
         * 0 is none of the button modes, so clicks do nothing until the first status snapshot sets
         * a mode.
         */
        int SELECT_CASE = 0;
        Button bt_follow;
        ValueEventListener usersListener;

        UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
            bt_follow = mView.findViewById(R.id.bt_follow);
            // Registering in the constructor puts every holder this adapter creates into mHolders,
            // for stopListening.
            mHolders.add(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
