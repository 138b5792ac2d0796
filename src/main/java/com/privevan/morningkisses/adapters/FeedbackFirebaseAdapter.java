/*
 * Shows feedback entries from a Firebase query through FirebaseUI's FirebaseRecyclerAdapter, which
 * supplies each FeedbackModel. Text and a relative timestamp are set at bind time. A one-time read
 * of "Users/<UID>" fills in the author's name, email, @username and round avatar later.
 */
package com.privevan.morningkisses.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.FeedbackModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FeedbackFirebaseAdapter extends FirebaseRecyclerAdapter<FeedbackModel, FeedbackFirebaseAdapter.FeedbackViewHolder> {


    public FeedbackFirebaseAdapter(@NonNull FirebaseRecyclerOptions<FeedbackModel> options) {
        super(options);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, and RecyclerView reuses holders only within a
        // type, so a holder is never rebound to a different position.
        return position;
    }

    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
        return new FeedbackViewHolder(mView);
    }

    @Override
    protected void onBindViewHolder(@NonNull final FeedbackViewHolder viewHolder, int position, @NonNull FeedbackModel model) {

        //Getting User Name
        FirebaseDatabase.getInstance().getReference().child("Users").child(model.getUID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                viewHolder.feed_name.setText(dataSnapshot.child("fN").getValue(String.class));
                viewHolder.feed_email.setText(dataSnapshot.child("e").getValue(String.class));
                // A "@" is put before the username, so a missing "UN" shows as "@null".
                viewHolder.feed_username.setText(String.format("@%s", dataSnapshot.child("UN").getValue(String.class)));
                // The avatar load is skipped when the profile has no "img" child.
                if (dataSnapshot.child("img").getValue() != null && viewHolder.mView.getContext() != null) {
                    // The person icon shows until the image arrives, then the image is cropped to
                    // a circle.
                    Glide.with(viewHolder.mView.getContext())
                            .load(dataSnapshot.child("img").getValue())
                            .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.feed_img).clearOnDetach();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        viewHolder.txt_feedback.setText(model.getFeedback());

        if (model.getCreated_at() != null) {
            try {
                // The time is shown relative to now to the nearest second, for example "30 seconds
                // ago" for a time 30 000 ms in the past.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(model.getCreated_at(),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                viewHolder.feed_timestamp.setText(timeAgo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Clearing the text keeps a reused holder from showing an earlier row's time.
            viewHolder.feed_timestamp.setText("");
        }

    }

    /**
     * Holds the views of one feedback row, found once when the holder is created.
     */
    class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mView;
        TextView feed_name, feed_username, feed_timestamp, txt_feedback, feed_email;
        ImageView feed_img;

        FeedbackViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            feed_name = mView.findViewById(R.id.feed_name);
            feed_username = mView.findViewById(R.id.feed_username);
            feed_timestamp = mView.findViewById(R.id.feed_timestamp);
            feed_img = mView.findViewById(R.id.feed_img);
            feed_email = mView.findViewById(R.id.feed_email);
            txt_feedback = mView.findViewById(R.id.txt_feedback);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
