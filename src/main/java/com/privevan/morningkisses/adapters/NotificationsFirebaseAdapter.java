/*
 * Shows notification rows, each with a relative time and a message built from the sender's
 * profile. A bind writes the time from the model at once. It then starts a one-shot read of
 * Users/<UID>, whose callback picks a message template by the model's type and loads the sender's
 * round picture. The row view's tag holds the notification key of the latest bind, so the callback
 * can tell whether the row still shows its notification. The Context given to the constructor
 * supplies the string resources for the messages.
 */
package com.privevan.morningkisses.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.NotificationModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class NotificationsFirebaseAdapter extends FirebaseRecyclerAdapter<NotificationModel, RecyclerView.ViewHolder> {
    /**
     * This supplies getString for the message templates when a sender read returns.
     */
    private Context context;

    public NotificationsFirebaseAdapter(@NonNull FirebaseRecyclerOptions<NotificationModel> options, Context context) {
        super(options);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        // Every row uses this holder, and onBindViewHolder casts to it without a type check.
        return new RequestViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position, @NonNull final NotificationModel model) {

        // This is the key of the snapshot at this position. A null key skips the sender read
        // below.
        final String notification_key = getRef(position).getKey();
        // A sender read that comes back after the row was bound to another notification is
        // dropped.
        viewHolder.itemView.setTag(notification_key);

        // Created_At is in milliseconds. With SECOND_IN_MILLIS as the smallest unit, 30 s ago
        // reads like "30 seconds ago" and 90 s ago like "1 minute ago".
        if (model.getCreated_At() != null) {
            try {
                CharSequence ago =
                        DateUtils.getRelativeTimeSpanString(model.getCreated_At(),
                                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

                ((RequestViewHolder) viewHolder).txt_date.setText(ago);
            } catch (Exception e) {
                // Formatting failures are only logged, and binding goes on to the sender read.
                e.printStackTrace();
            }
        }


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // The read needs both keys: UID finds the sender's profile, and the notification key is
        // what the callback compares with the tag.
        if(notification_key != null && model.getUID() != null){
            mDatabase.child("Users").child(model.getUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (!notification_key.equals(viewHolder.itemView.getTag()))
                        return;

                    // The sender's fN is placed between the doing string and a type-specific
                    // string.
                    String user_name = dataSnapshot.child("fN").getValue(String.class);
                    // Any type other than the three cases leaves msg empty, which clears the
                    // message text.
                    String msg = "";
                    switch (model.getType()) {
                        case "cmI": // Invitation
                            msg = context.getString(R.string.doing)+user_name+context.getString(R.string.Comfirm_Invite_msg);
                            break;
                        case "CmR": // Request
                             msg = context.getString(R.string.doing)+user_name+context.getString(R.string.Comfirm_Request_msg);
                            break;
                        case "FgY":
                             msg = context.getString(R.string.doing)+user_name+context.getString(R.string.Following_you_msg);
                            break;
                    }
                    ((RequestViewHolder) viewHolder).txt_msg.setText(msg);

                    // Glide needs a context. The image loads only when the sender has an img
                    // child; otherwise the placeholder is shown.
                    if(((RequestViewHolder) viewHolder).mView.getContext() != null){
                        if (dataSnapshot.hasChild("img")) {
                            Glide.with(((RequestViewHolder) viewHolder).mView.getContext())
                                    .load(dataSnapshot.child("img").getValue())
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(((RequestViewHolder) viewHolder).user_img).clearOnDetach();
                        } else {
                            // Clearing cancels a load left from this holder's earlier bind before
                            // the placeholder is set.
                            Glide.with(((RequestViewHolder) viewHolder).mView.getContext()).clear(((RequestViewHolder) viewHolder).user_img);
                            ((RequestViewHolder) viewHolder).user_img.setImageResource(R.drawable.ic_person_black_24dp);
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
     * Holds the picture, message and date views of item_notification, looked up once when the
     * holder is created.
     */
    private class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        ImageView user_img;
        TextView txt_msg;
        TextView txt_date;

        RequestViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_img = mView.findViewById(R.id.user_img);
            txt_msg = mView.findViewById(R.id.txt_msg);
            txt_date = mView.findViewById(R.id.txt_date);
        }


        @Override
        public void onClick(View v) {

        }
    }
}
