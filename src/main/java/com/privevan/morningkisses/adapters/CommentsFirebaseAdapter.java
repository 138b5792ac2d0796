/*
 * FirebaseUI adapter for comment rows. Each bind shows the comment text and a relative timestamp
 * taken from the model, then reads the commenter's record under Users/<UID> once to fill in the
 * name, the "@"-prefixed user name and the avatar. The row's tag is used to drop results for rows
 * rebound in the meantime. Clicks on the avatar or name report the commenter's UID, and the delete
 * button reports the comment's key and stored fields, both through onClickListener. Each new view
 * holder checks once whether the signed-in user is listed under "Admin", and reveals its delete
 * button if so.
 */
package com.privevan.morningkisses.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.CommentsModel;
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

public class CommentsFirebaseAdapter extends FirebaseRecyclerAdapter<CommentsModel, CommentsFirebaseAdapter.CommentsViewHolder> {

    /**
     * The listener is fixed at construction and shared by every row's click handlers.
     */
    private final onClickListener mOnClickListener;

    /**
     * clickDelete gets everything stored in the comment record along with its key;
     * clickUserComment gets only the commenter's UID.
     */
    public interface onClickListener {
        void clickDelete(View view, String key, String name, String comment, String image_url, String uid, Long creationDate);
        void clickUserComment(View view, String uid);
    }


    public CommentsFirebaseAdapter(@NonNull FirebaseRecyclerOptions<CommentsModel> options, onClickListener listener) {
        super(options);
            this.mOnClickListener = listener;
    }

    @NonNull
    @Override
    public CommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, parent, false);
        return new CommentsViewHolder(commentView);
    }

    @Override
    protected void onBindViewHolder(@NonNull CommentsViewHolder viewHolder, int position, @NonNull CommentsModel model) {

        // The comment key is stored as the row's tag, and the async user read below compares
        // against it. A recycled holder gets a new tag on its next bind, so late results for the
        // old comment are ignored.
        final String comment_key = getRef(position).getKey();
        viewHolder.mView.setTag(comment_key);

        // One read per bind. The row's user fields fill in when the user record arrives, unless
        // the row has been bound to another comment meanwhile.
        FirebaseDatabase.getInstance().getReference()
                .child("Users")
                .child(model.getUID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!comment_key.equals(viewHolder.mView.getTag()))
                            return;
                        viewHolder.setName(dataSnapshot.child("fN").getValue(String.class));
                        viewHolder.setUserName("@" + dataSnapshot.child("UN").getValue(String.class));

                        // The fallback icon is set explicitly so a reused row does not keep the
                        // previous commenter's avatar, whose request is cleared so that it can't
                        // load again when the row is attached.
                        Glide.with(viewHolder.mView.getContext()).clear(viewHolder.comment_img);
                        if (dataSnapshot.child("img").getValue() != null)
                            viewHolder.setImage(dataSnapshot.child("img").getValue(String.class));
                        else
                        viewHolder.comment_img.setImageResource(R.drawable.ic_person_black_24dp);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // getRelativeTimeSpanString takes a primitive long, so a null Long would throw on
        // unboxing. With no date, setTime isn't called. At SECOND resolution, a comment 90000 ms
        // old reads "1 minute ago" and one 30000 ms old reads "30 seconds ago".
        if (model.getCreationDate() != null) {

            try {
                CharSequence creationDate = DateUtils.getRelativeTimeSpanString(model.getCreationDate(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                viewHolder.setTime(creationDate.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewHolder.setComment(model.getComment());

        // The avatar and the name both open the commenter by the UID in the comment model, not the
        // UID in the fetched user record.
        viewHolder.comment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.clickUserComment(view, model.getUID());
            }
        });
        viewHolder.comment_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.clickUserComment(view, model.getUID());
            }
        });

        viewHolder.deleteComment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields come from the comment model as bound, not from the Users record
                // read above, so the callback gets the comment's own stored name and image.
                mOnClickListener.clickDelete(v, comment_key, model.getName(), model.getComment(), model.getImage(), model.getUID(), model.getCreationDate());
            }
        });
    }

    class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View mView;
        ImageButton deleteComment_btn;
        TextView comment_name, comment_comment, comment_username, timestamp;
        ImageView comment_img;

        CommentsViewHolder(View itemView){
            super(itemView);
            mView = itemView;
            comment_name = mView.findViewById(R.id.comment_name);
            comment_username = mView.findViewById(R.id.comment_username);
            comment_comment = mView.findViewById(R.id.comment_comment);
            timestamp = mView.findViewById(R.id.comment_timestamp);
            comment_img = mView.findViewById(R.id.comment_img);
            deleteComment_btn = mView.findViewById(R.id.deleteComment_btn);

            // The admin lookup runs once per holder, when the holder is created, and not on each
            // bind. With no signed-in user, no read starts.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // The delete button is shown only to admins
            if (mAuth.getCurrentUser() != null) {
                final String user_id = mAuth.getCurrentUser().getUid();
                mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // hasChild checks for a child of "Admin" named by the signed-in uid; this
                        // callback only ever sets the button visible.
                        if (dataSnapshot.hasChild(user_id)) {
                            deleteComment_btn.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

        }

        void setName(String name) {
            comment_name.setText(name);
        }

        void setUserName(String userName) {
            comment_username.setText(userName);
        }

        void setComment(String comment) {
            comment_comment.setText(comment);
        }
        void setTime(String time){ timestamp.setText(time); }

        void setImage(String image_url) {
            // The person icon shows while the avatar loads, and the image is circle-cropped.
            // clearOnDetach clears the request when the row detaches and restarts it when the row
            // reattaches.
            Glide.with(mView.getContext())
                    .load(image_url)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                    .apply(RequestOptions.circleCropTransform())
                    .into(comment_img)
                    .clearOnDetach();
        }

        @Override
        public void onClick(View v) {

        }
    }
}
