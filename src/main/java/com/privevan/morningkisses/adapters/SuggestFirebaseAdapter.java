/*
 * Lists suggested users, each with a follow button whose state follows the database live. A bind
 * first does a one-shot read of the user's profile for the name, handle and picture. For any user
 * other than the signed-in one, it then attaches a listener on the whole Users node. That listener
 * recomputes the button's look and the holder's SELECT_CASE from FgR, FWg, BLS and pRv. A tap acts
 * on SELECT_CASE: it cancels a request, unfollows and prunes timeline data, or follows (or sends a
 * request when the target has pRv), writing both sides of the relation.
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

public class SuggestFirebaseAdapter extends FirebaseRecyclerAdapter<Boolean, SuggestFirebaseAdapter.UsersViewHolder> {

    /**
     * These are the values of a holder's SELECT_CASE. Its starting value 0 matches no case, so a
     * tap before the first state read does nothing.
     */
    private final int REQUEST = 1;
    private final int FOLLOWING = 2;
    private final int FOLLOW = 3;

    private ClickListenerFollow mClickListenerFollow;

    /**
     * The state listeners are added on, and removed from, the Users child of this root reference.
     */
    private DatabaseReference mDatabase;
    /**
     * This is null when no user was signed in at construction. Then no button state is set and
     * taps do nothing.
     */
    private String mCurrentUserID;
    /** Every holder made, so that stopListening can take their state listeners off. */
    private final List<UsersViewHolder> mHolders = new ArrayList<>();

    public SuggestFirebaseAdapter(@NonNull FirebaseRecyclerOptions<Boolean> options, ClickListenerFollow mClickListenerFollow) {
        super(options);
        this.mClickListenerFollow = mClickListenerFollow;
        // The signed-in user is read once here, and the adapter keeps that id for its lifetime.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            mCurrentUserID = mAuth.getCurrentUser().getUid();
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * This is called with the row's key when the row's picture is tapped.
     */
    public interface ClickListenerFollow {
        public void onClickFollow(String userKey);
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        return new UsersViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final UsersViewHolder viewHolder, int position, @NonNull final Boolean model) {
        // This is the key of the suggested user, and every path below is built from it.
        final String user_key = getRef(position).getKey();

        if (user_key != null) {
            // A one-shot read of Users/<key> fills the name, the handle and the picture.
            mDatabase.child("Users").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    viewHolder.user_name.setText(dataSnapshot.child("fN").getValue(String.class));
                    viewHolder.user_username.setText(String.format("@%s", dataSnapshot.child("UN").getValue(String.class)));

                    if(viewHolder.mView.getContext() != null){
                        // Without an img child, no load is started: any earlier load into this
                        // view is cleared and the placeholder is shown.
                        if (dataSnapshot.hasChild("img")) {
                            Glide.with(viewHolder.mView.getContext()).load(dataSnapshot.child("img").getValue())
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(viewHolder.user_img).clearOnDetach();
                        } else {
                            Glide.with(viewHolder.mView.getContext()).clear(viewHolder.user_img);
                            viewHolder.user_img.setImageResource(R.drawable.ic_person_black_24dp);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        // The listener gets the key captured at this bind.
        viewHolder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListenerFollow.onClickFollow(user_key);
            }
        });


        // The state listener of the row this holder showed before is taken off.
        if (viewHolder.usersListener != null)
            mDatabase.child("Users").removeEventListener(viewHolder.usersListener);
        // No button state is set unless both ids are known.
        if (mCurrentUserID != null && user_key != null) {
            // A suggestion of oneself hides the button and deletes this key from the signed-in
            // user's SU list. No state listener is added for this row.
            if (user_key.equals(mCurrentUserID)){
                viewHolder.bt_follow.setVisibility(View.GONE);
                mDatabase.child("Users").child(mCurrentUserID).child("SU").child(user_key).removeValue();
            }else{
                viewHolder.bt_follow.setVisibility(View.VISIBLE);
                // Live listener on the whole Users node, until the holder is bound again or the
                // list stops listening. Every change anywhere under Users reruns this state check
                // for the row.
                viewHolder.usersListener = mDatabase.child("Users").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A user already in FWg is also deleted from SU, on every change that
                        // still finds them there.
                        if (dataSnapshot.child(mCurrentUserID).child("FWg").child(user_key).exists()) {
                            mDatabase.child("Users").child(mCurrentUserID).child("SU").child(user_key).removeValue();
                        }

                        // A BLS entry in either direction, under the target for the signed-in user
                        // or the other way round, disables the button.
                        if (dataSnapshot.child(user_key).child("BLS").child(mCurrentUserID).exists() || dataSnapshot.child(mCurrentUserID).child("BLS").child(user_key).exists()) {
                            viewHolder.bt_follow.setEnabled(false);
                        } else {
                            viewHolder.bt_follow.setEnabled(true);
                        }

                        // A pending FgR entry wins over FWg, and FWg wins over the plain follow
                        // state. For example, with entries for this user under both FgR and FWg,
                        // the button shows requested and SELECT_CASE becomes REQUEST.
                        viewHolder.isRequests = dataSnapshot.child(mCurrentUserID).child("FgR").child(user_key).exists();
                        if (viewHolder.isRequests) {
                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                            viewHolder.bt_follow.setTextColor(Color.WHITE);
                            viewHolder.bt_follow.setText(R.string.requested);
                            viewHolder.SELECT_CASE = REQUEST;
                        } else {
                            viewHolder.isFollowing = dataSnapshot.child(mCurrentUserID).child("FWg").child(user_key).exists();
                            if (viewHolder.isFollowing) {
                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                viewHolder.bt_follow.setTextColor(Color.WHITE);
                                viewHolder.bt_follow.setText(R.string.following);
                                viewHolder.SELECT_CASE = FOLLOWING;
                            } else {
                                // pRv is read only in the follow state. It decides, on a tap,
                                // whether following becomes a request.
                                viewHolder.isPrivate = dataSnapshot.child(user_key).child("pRv").exists();

                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                                viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                                viewHolder.bt_follow.setText(R.string.follow);
                                viewHolder.SELECT_CASE = FOLLOW;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        }

        // The handler reads SELECT_CASE when the tap happens, so it acts on the latest state that
        // the live listener or an earlier tap wrote.
        viewHolder.bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentUserID != null && user_key != null) {
                    // This local root reference hides the adapter field of the same name. Both
                    // point at the database root.
                    final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                    // Each case changes the button at once and sets the next SELECT_CASE itself,
                    // without waiting for the database. The live listener then rewrites both from
                    // the stored state.
                    switch (viewHolder.SELECT_CASE) {
                        // Cancelling a request removes it from both sides (FgR and FsR) and
                        // deletes the entry for the signed-in user under the target's fNot.
                        case REQUEST: //Request
                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                            viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                            viewHolder.bt_follow.setText(R.string.follow);
                            mDatabase.child("Users").child(mCurrentUserID).child("FgR").child(user_key).removeValue();
                            mDatabase.child("Users").child(user_key).child("FsR").child(mCurrentUserID).removeValue();
                            mDatabase.child("Users").child(user_key).child("fNot").child(mCurrentUserID).removeValue();
                            viewHolder.SELECT_CASE = FOLLOW;
                            break;

                        // Unfollowing removes FWg and FWs. Then, for each post of the target in
                        // UsersPosts, it removes the post from the signed-in user's UsersTimeline,
                        // deletes the signed-in user's id from the post's L list in MainTimeline
                        // and UsersPosts, and deletes the matching Likes entry.
                        case FOLLOWING: //Unfollow
                            viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_normal);
                            viewHolder.bt_follow.setTextColor(Color.parseColor("#0353F4"));
                            viewHolder.bt_follow.setText(R.string.follow);
                            mDatabase.child("Users").child(mCurrentUserID).child("FWg").child(user_key).removeValue();
                            mDatabase.child("Users").child(user_key).child("FWs").child(mCurrentUserID).removeValue();

                            //Delete timeline
                            viewHolder.SELECT_CASE = FOLLOW;
                            mDatabase.child("UsersPosts").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        mDatabase.child("UsersTimeline").child(mCurrentUserID).child(Objects.requireNonNull(snapshot.getKey())).removeValue();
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

                        case FOLLOW: //Follow
                            // With pRv set, a tap sends a request: FsR and FgR are written on both
                            // sides, any invite in FsI or FgI is removed, and an Rg entry is
                            // merged into the target's fNot under the signed-in user's id.
                            if (viewHolder.isPrivate){
                                //Users/FsR
                                mDatabase.child("Users").child(user_key).child("FsR").child(mCurrentUserID).setValue(true);
                                mDatabase.child("Users").child(mCurrentUserID).child("FgR").child(user_key).setValue(true);

                                //Remove in invite
                                mDatabase.child("Users").child(user_key).child("FsI").child(mCurrentUserID).removeValue();
                                mDatabase.child("Users").child(mCurrentUserID).child("FgI").child(user_key).removeValue();

                                //NOTIFICATION
                                Map<String, Object> infoMap = new HashMap<>();
                                infoMap.put("T", "Rg");
                                infoMap.put("UR", true);
                                // ServerValue.TIMESTAMP is replaced by the server's time when it
                                // is written.
                                infoMap.put("CA", ServerValue.TIMESTAMP);
                                // updateChildren merges, so other children of this fNot entry are
                                // kept.
                                mDatabase.child("Users").child(user_key).child("fNot").child(mCurrentUserID).updateChildren(infoMap);

                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                viewHolder.bt_follow.setTextColor(Color.WHITE);
                                viewHolder.bt_follow.setText(R.string.requested);
                                viewHolder.SELECT_CASE = REQUEST;
                            }else {
                                //Update UI
                                viewHolder.bt_follow.setBackgroundResource(R.drawable.btn_follow_highlight);
                                viewHolder.bt_follow.setTextColor(Color.WHITE);
                                viewHolder.bt_follow.setText(R.string.following);

                                // A public follow writes FWg and FWs on both sides, clears any
                                // invite, and removes the target's entry from the signed-in user's
                                // fNot.
                                mDatabase.child("Users").child(mCurrentUserID).child("FWg").child(user_key).setValue(true);
                                mDatabase.child("Users").child(user_key).child("FWs").child(mCurrentUserID).setValue(true);

                                //Remove in invite
                                mDatabase.child("Users").child(user_key).child("FsI").child(mCurrentUserID).removeValue();
                                mDatabase.child("Users").child(mCurrentUserID).child("FgI").child(user_key).removeValue();
                                mDatabase.child("Users").child(mCurrentUserID).child("fNot").child(user_key).removeValue();

                                // Every post of the target is copied into the signed-in user's
                                // UsersTimeline in one multi-path merge. Posts already there with
                                // the same key are overwritten by the target's copy.
                                mDatabase.child("UsersPosts").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        Map<String, Object> postMap = new HashMap<>();
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            postMap.put(snapshot.getKey(), snapshot.getValue());
                                        }
                                        FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(mCurrentUserID).updateChildren(postMap);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });


                                //SEND NOTIFICATION
                                Map<String, Object> infoMap = new HashMap<>();
                                // The FgY entry goes under the target's Not, keyed by the
                                // signed-in user's id, so a second follow overwrites the entry
                                // instead of adding one.
                                infoMap.put("T", "FgY");
                                infoMap.put("CA", ServerValue.TIMESTAMP);
                                infoMap.put("UID", mCurrentUserID);
                                mDatabase.child("Users").child(user_key).child("Not").child(mCurrentUserID).updateChildren(infoMap);

                                viewHolder.SELECT_CASE = FOLLOWING;
                            }
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void stopListening() {
        // The base call stops the list's own snapshot listening before the rows' listeners are
        // taken off.
        super.stopListening();
        // The rows' state listeners on Users go with the list; binding a row adds its listener
        // again.
        for (UsersViewHolder holder : mHolders)
            if (holder.usersListener != null)
                mDatabase.child("Users").removeEventListener(holder.usersListener);
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position and never moves one between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one row's views together with the follow state that the live listener last computed
     * for it.
     */
    class UsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        TextView user_name;
        TextView user_username;
        ImageView user_img;
        Button bt_follow;
        int SELECT_CASE = 0;
        boolean isFollowing;
        boolean isRequests;
        boolean isPrivate;
        /**
         * This is the live listener that this holder's latest bind added. It stays null until a
         * bind adds one.
         */
        ValueEventListener usersListener;

        UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
            bt_follow = mView.findViewById(R.id.bt_follow);
            // Each holder registers itself once, here, so the list grows by one each time
            // RecyclerView creates a holder.
            mHolders.add(this);
        }


        @Override
        public void onClick(View v) {

        }
    }
}
