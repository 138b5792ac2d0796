/*
 * Binds user records from a Firebase query into admin rows that show profile text, avatar,
 * creation time and online state, with block, suggest, unsuggest and follow buttons. Block,
 * suggest, unsuggest and avatar taps go to the clicklistener with the row's database key. Follow
 * is handled in the adapter, which writes two mirrored nodes and colours the button from a live
 * listener on the signed-in user's FWg node. Each holder takes the signed-in user's id once, when
 * it is created. Binding a row whose last_seen is more than an hour from now also removes that
 * user's "on" node.
 */
package com.privevan.morningkisses.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.UsersModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static com.bumptech.glide.request.RequestOptions.circleCropTransform;

public class UsersAdminFirebaseAdapter extends FirebaseRecyclerAdapter<UsersModel, UsersAdminFirebaseAdapter.UsersViewHolder> {
    /**
     * Receives every tap except follow, each with the database key of the tapped row.
     */
    private final clicklistener mclicklistener;

    public UsersAdminFirebaseAdapter(@NonNull FirebaseRecyclerOptions<UsersModel> options, clicklistener mclicklistener) {
        super(options);
        this.mclicklistener = mclicklistener;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_advance, parent, false);
        return new UsersViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final UsersViewHolder viewHolder, int position, @NonNull final UsersModel model) {
        // The key of this row's snapshot identifies the user in the follow writes, in the "on"
        // removal and in every listener call.
        final String user_key = getRef(position).getKey();
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        // Watches the signed-in user's FWg node. The row counts as followed when that node holds
        // this row's key, and the colour follows every later change until the holder is bound
        // again, when the listener of the row it showed before is taken off.
        if (viewHolder.followingListener != null)
            mDatabase.child("Users").child(viewHolder.Uid).child("FWg").removeEventListener(viewHolder.followingListener);
        viewHolder.followingListener = mDatabase.child("Users").child(viewHolder.Uid).child("FWg").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (user_key != null) {
                    viewHolder.isFollowing = dataSnapshot.child(user_key).exists();
                    if (viewHolder.isFollowing) {
                        viewHolder.bt_follow.setBackgroundColor(RED);
                    } else {
                        viewHolder.bt_follow.setBackgroundColor(BLUE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Hides follow on the signed-in user's own row.
        if (user_key != null && user_key.equals(viewHolder.Uid)) {
            viewHolder.bt_follow.setVisibility(View.GONE);
        }
        // Each text is set only when its field is non-null; a null field leaves the view's text as
        // it was.
        if (model.getUsername() != null) {
            viewHolder.user_username.setText(String.format("@%s", model.getUsername()));
        }

        if (model.getApp() != null) {
            viewHolder.txt_app.setText(model.getApp());

        }
        if (model.getFullname() != null) {
            viewHolder.user_name.setText(model.getFullname());

        }
        if (model.getEmail() != null) {
            viewHolder.user_email.setText(model.getEmail());

        }
        if (model.getApp_version_name() != null) {
            viewHolder.user_app_version_name.setText(model.getApp_version_name());
        }

        // Red marks a blocked user and white an unblocked one.
        if (model.isBlock()) {
            viewHolder.bt_block.setBackgroundColor(RED);

        } else {
            viewHolder.bt_block.setBackgroundColor(WHITE);

        }
        viewHolder.bt_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the block state seen at bind time, so the listener learns the state it is
                // asked to change.
                mclicklistener.OnBlock(user_key, model.isBlock());
            }
        });
        viewHolder.bt_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mclicklistener.OnSetSuggest(user_key);
            }
        });
        viewHolder.bt_de_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mclicklistener.OnDeleteSuggest(user_key);
            }
        });

        viewHolder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mclicklistener.OnClickuser(user_key);
            }
        });
        viewHolder.bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
                if (user_key != null) {
                    // isFollowing changes only when the FWg listener reports, so a tap acts on the
                    // last state the database reported; the colour is set at once and the listener
                    // then confirms it.
                    if (viewHolder.isFollowing) {
                        viewHolder.bt_follow.setBackgroundColor(BLUE);
                        // Unfollowing removes both sides of the pair: the key under the signed-in
                        // user's FWg and the signed-in id under this user's FWs.
                        mRef.child("Users").child(viewHolder.Uid).child("FWg").child(user_key).removeValue();
                        mRef.child("Users").child(user_key).child("FWs").child(viewHolder.Uid).removeValue();
                    } else {
                        viewHolder.bt_follow.setBackgroundColor(RED);
                        // Following writes true into the same two mirrored nodes that unfollowing
                        // removes.
                        mRef.child("Users").child(viewHolder.Uid).child("FWg").child(user_key).setValue(true);
                        mRef.child("Users").child(user_key).child("FWs").child(viewHolder.Uid).setValue(true);
                    }

                }

            }
        });


        if (viewHolder.mView.getContext() != null) {
            // The avatar loads with a person placeholder and a circle crop; clearOnDetach releases
            // the request when the image view is detached.
            Glide.with(viewHolder.mView.getContext()).load(model.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                    .apply(circleCropTransform())
                    .into(viewHolder.user_img)
                    .clearOnDetach();
        }
        if (model.getCreated_at() != null) {
            try {
                // Gives relative text such as "5 minutes ago", with seconds as the smallest unit.
                // Any exception is printed and the text is left unchanged.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(model.getCreated_at(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                viewHolder.user_timestamp.setText(String.format("Created at: %s", timeAgo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.user_timestamp.setText("");
        }
        if (model.getLast_seen() != null && user_key != null) {
            // The gap is taken as an absolute value, so a time more than an hour in the past or
            // the future counts as stale. Example: a last_seen 90 minutes ago is 5,400,000 ms off,
            // over 3,600,000, so "on" is removed and the row shows the last-seen text in black.
            if (Math.abs(model.getLast_seen() - System.currentTimeMillis()) > DateUtils.HOUR_IN_MILLIS) {
                mDatabase.child("Users").child(user_key).child("on").removeValue();

                try {
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(model.getLast_seen(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    viewHolder.user_last_seen.setText(String.format("Last seen: %s", timeAgo));
                    viewHolder.user_last_seen.setTextColor(BLACK);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Within the hour, the online flag decides between a green "Online" and the
                // last-seen text.
                if (model.isOnline()) {
                    viewHolder.user_last_seen.setText("Online");
                    viewHolder.user_last_seen.setTextColor(GREEN);
                } else {
                    try {
                        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(model.getLast_seen(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                        viewHolder.user_last_seen.setText("Last seen: " + timeAgo);
                        viewHolder.user_last_seen.setTextColor(BLACK);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the viewType that onCreateViewHolder receives
        // equals the position, and a holder is only reused for a row at the same position.
        return position;
    }

    class UsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView user_name, user_username, user_timestamp, user_last_seen, user_app_version_name, user_email, txt_app;
        ImageView user_img;
        View mView;
        Button bt_follow, bt_block, bt_suggest, bt_de_suggest;
        /**
         * Set only by the FWg listener; the follow tap reads it to choose between follow and
         * unfollow.
         */
        boolean isFollowing;
        /**
         * Read once in the constructor; it stays null when nobody is signed in.
         */
        String Uid;
        /**
         * Kept so that the next bind can detach the listener of the row this holder showed before.
         */
        ValueEventListener followingListener;


        UsersViewHolder(View v) {
            super(v);
            mView = v;
            user_name = mView.findViewById(R.id.user_name);
            txt_app = mView.findViewById(R.id.txt_app);
            user_username = mView.findViewById(R.id.user_username);
            user_timestamp = mView.findViewById(R.id.user_timestamp);
            user_img = mView.findViewById(R.id.user_img);
            user_last_seen = mView.findViewById(R.id.user_last_seen);
            user_app_version_name = mView.findViewById(R.id.user_app_version_name);
            user_email = mView.findViewById(R.id.user_email);
            bt_block = mView.findViewById(R.id.bt_block);
            bt_follow = mView.findViewById(R.id.bt_comfirm);
            bt_suggest = mView.findViewById(R.id.bt_suggest);
            bt_de_suggest = mView.findViewById(R.id.bt_de_suggest);

            // The signed-in user is fixed when the holder is made, so a later change of account is
            // not seen by existing holders.
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null)
                Uid = mAuth.getCurrentUser().getUid();
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Each method receives the database key of the row, not a position.
     */
    public interface clicklistener {
        void OnBlock(String Uid, boolean isBlock);

        void OnSetSuggest(String Uid);

        void OnDeleteSuggest(String Uid);

        void OnClickuser(String Uid);

    }
}
