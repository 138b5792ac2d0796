/*
 * Shows a list of user rows from the keys of the query's children, and never reads the entries'
 * values. Each bind fills the row's name, handle and round picture with a one-shot read of
 * Users/<key>. Taps on the picture or the name pass that key to the onClickListener given to the
 * constructor. Each holder tags its row view with the key it was last bound to, and the read
 * callback checks this tag before it writes.
 */
package com.privevan.morningkisses.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class LikesFirebaseAdapter extends FirebaseRecyclerAdapter<Object, LikesFirebaseAdapter.UsersViewHolder> {

    /**
     * Holders take their root storage reference from this field when they are built, so it must be
     * set before the first holder is created.
     */
    private FirebaseStorage storage;
    /**
     * Both click handlers call this without a null check, so the constructor must be given a
     * non-null listener.
     */
    private final onClickListener mOnClickListener;

    private ClickListenerAuthor mClickListenerAuthor;

    public LikesFirebaseAdapter(@NonNull FirebaseRecyclerOptions<Object> options, onClickListener mOnClickListener) {
        super(options);
        storage = FirebaseStorage.getInstance();
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull UsersViewHolder holder, int position, @NonNull final Object model) {
        // The key comes from the database reference at the holder's adapter position. The same key
        // is captured by both click handlers below.
        final String user_key = getRef(holder.getAdapterPosition()).getKey();
        holder.setUser(user_key);

        holder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.clickUserComment(v, user_key);
            }
        });

        holder.user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.clickUserComment(v, user_key);
            }
        });
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // RecyclerView to add it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UsersViewHolder(view);
    }

    /**
     * This is a non-static inner class so that its field initialisers can reach the adapter's
     * storage field.
     */
    class UsersViewHolder extends RecyclerView.ViewHolder {

        StorageReference storageRef = storage.getReference();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();


        View mView;
        TextView user_name;
        TextView user_username;
        ImageView user_img;

        UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
        }

        /**
         * One-shot read of Users/userKey. No listener is kept, so later profile edits do not
         * refresh a row that is already bound. A read that comes back after the row was bound to
         * another user is dropped.
         */
        void setUser(final String userKey) {
            // The tag is set before the read starts, so a callback from any earlier bind already
            // sees the new key.
            mView.setTag(userKey);
            mDatabase.child("Users").child(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (!userKey.equals(mView.getTag()))
                        return;

                    // A missing fN child gives null, and TextView shows null as empty text.
                    user_name.setText(dataSnapshot.child("fN").getValue(String.class));

                    user_username.setText("@" + dataSnapshot.child("UN").getValue(String.class));



                    if(mView.getContext() != null){
                        // Without an img child no load is started and the placeholder is shown.
                        if (dataSnapshot.hasChild("img")) {
                            // With clearOnDetach, Glide clears the request when the image view
                            // leaves the window.
                            Glide.with(mView.getContext())
                                    .load(dataSnapshot.child("img").getValue(String.class))
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(user_img).clearOnDetach();
                        } else {
                            // Clearing first cancels a load still running from this holder's
                            // earlier bind, so that load cannot replace the placeholder when it
                            // finishes.
                            Glide.with(mView.getContext()).clear(user_img);
                            user_img.setImageResource(R.drawable.ic_person_black_24dp);
                        }
                    }


                }

                // Read failures are ignored.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * This is implemented by the adapter's owner. userProfileID is the key of the tapped row.
     */
    public interface onClickListener {
        void clickUserComment(View v, String userProfileID);
    }
}
