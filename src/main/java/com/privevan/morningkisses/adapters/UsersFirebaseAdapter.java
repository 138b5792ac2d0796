/*
 * Fills user rows by a separate one-time read of Users/<key> rather than from the bound model,
 * showing the fN name, the UN handle and the img avatar. Only the key of each query item is used
 * from the adapter side. Taps on the avatar or the name go to onClickListener with the tapped view
 * and the user's key. Each row's view tag holds the key of its latest bind, which decides whether
 * a returning read may still fill it.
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
import com.privevan.morningkisses.models.UsersModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import static com.bumptech.glide.request.RequestOptions.circleCropTransform;

public class UsersFirebaseAdapter extends FirebaseRecyclerAdapter<UsersModel, UsersFirebaseAdapter.UsersViewHolder> {
    private final onClickListener mOnClickListener;

    public UsersFirebaseAdapter(@NonNull FirebaseRecyclerOptions<UsersModel> options, onClickListener onClickListener) {
        super(options);
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull UsersViewHolder holder, int position, @NonNull UsersModel model) {
        // The key is the only thing taken from the query item; the model passed in is not read.
        final String user_key = getRef(holder.getAdapterPosition()).getKey();
        holder.setUser(user_key);
        // Avatar and name taps both report the same key, with the view that was tapped.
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
        // Rows use the item_user layout; the view type is ignored.
        return new UsersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false));
    }

    class UsersViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, user_username;
        View mView;
        ImageView user_img;
        /**
         * Each holder keeps its own root reference for the user reads in setUser.
         */
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        UsersViewHolder(View v) {
            super(v);
            mView = v;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
        }

        void setUser(String userId) {
            // The user is read once per bind, so later edits to the user do not update a row
            // already shown. A read that comes back after the row was bound again is dropped.
            mView.setTag(userId);
            // The read targets Users/<userId>, so userId must be non-null.
            mDatabase.child("Users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (!userId.equals(mView.getTag()))
                        return;
                    // A missing fN child gives a null, which the text view shows as empty text.
                    user_name.setText(dataSnapshot.child("fN").getValue(String.class));
                    user_username.setText("@" + dataSnapshot.child("UN").getValue(String.class));
                    // When the user has no img child, no load is started and the placeholder is
                    // shown. The row's earlier request is cleared, so that its image can't come
                    // back when the row is attached again.
                    Glide.with(mView.getContext()).clear(user_img);
                    if (mView.getContext() != null && dataSnapshot.hasChild("img"))
                        Glide.with(mView.getContext()).load(dataSnapshot.child("img").getValue(String.class))
                                .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                                .apply(circleCropTransform())
                                .into(user_img)
                                .clearOnDetach();
                    else
                        user_img.setImageResource(R.drawable.ic_person_black_24dp);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list, which decides what a tap on a user opens.
     */
    public interface onClickListener {
        void clickUserComment(View view, String user_key);
    }
}
