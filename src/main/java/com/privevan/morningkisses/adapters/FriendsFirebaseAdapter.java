/*
 * Shows a list of friend notifications in two row kinds chosen by the model's type: "Rg" rows use
 * the request layout, and all others, including rows with no type, use the invite layout. Each
 * bind tags the row with its user key and reads that user's profile once. The name, handle and
 * circle-cropped picture are filled only if the row still carries the same key when the read
 * returns. After filling a row it sets UR to false on Users/<UID>/fNot/<key>. The buttons and the
 * picture do no database work here; they pass the row's key to the FriendsClickListener given to
 * the constructor.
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
import com.privevan.morningkisses.models.FriendsModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FriendsFirebaseAdapter extends FirebaseRecyclerAdapter<FriendsModel, RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and tested when holders are created and bound.
     */
    private static final int REQUEST = 1, INVITE = 2;
    /**
     * User whose fNot entries get their UR flag cleared after each row's profile is shown; it
     * comes from the constructor, not from the signed-in session.
     */
    private final String UID;
    private FriendsClickListener mFriendsClickListener;

    public FriendsFirebaseAdapter(@NonNull FirebaseRecyclerOptions<FriendsModel> options,
                                  FriendsClickListener mFriendsClickListener,
                                  String UID) {
        super(options);
        this.mFriendsClickListener = mFriendsClickListener;
        this.UID = UID;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        // Any type other than REQUEST gets the invite layout and holder.
        if (viewType == REQUEST) {
            View viewRequest = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request, parent, false);
            return new RequestViewHolder(viewRequest);
        } else {
            View viewInvite = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite, parent, false);
            return new InviteViewHolder(viewInvite);
        }
    }


    @Override
    protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder,
                                    int position,
                                    @NonNull final FriendsModel model) {
        // The row key is the other user's id; the model supplies the type and the unread flag.
        final String user_key = getRef(position).getKey();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        // A profile read that comes back after the row was bound to another user is dropped.
        viewHolder.itemView.setTag(user_key);

        // With a null key no read starts and no click listeners are set, so the row keeps whatever
        // an earlier bind gave it.
        if (user_key != null) {
            // The holder's own view type picks the branch, and it matches the holder class created
            // for that type, so each cast below is to the class the holder was made as.
            if (viewHolder.getItemViewType() == REQUEST) {
                mRef.child("Users").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // For example, a holder bound to key A and then to B carries tag B when
                        // A's read returns, so A's data is dropped and B's read fills the row.
                        if (!user_key.equals(viewHolder.itemView.getTag()))
                            return;
                        ((RequestViewHolder) viewHolder).user_name.setText(dataSnapshot.child("fN").getValue(String.class));
                        ((RequestViewHolder) viewHolder).user_username.setText(String.format("@%s", dataSnapshot.child("UN").getValue(String.class)));
                        // With an img child the picture loads circle-cropped with a placeholder;
                        // otherwise any pending load on the view is cleared and the placeholder is
                        // set.
                        if (((RequestViewHolder) viewHolder).mView.getContext() != null && dataSnapshot.hasChild("img")) {
                            Glide.with(((RequestViewHolder) viewHolder).mView.getContext())
                                    .load(dataSnapshot.child("img").getValue())
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(((RequestViewHolder) viewHolder).user_img)
                                    .clearOnDetach();
                        } else {
                            Glide.with(((RequestViewHolder) viewHolder).mView.getContext()).clear(((RequestViewHolder) viewHolder).user_img);
                            ((RequestViewHolder) viewHolder).user_img.setImageResource(R.drawable.ic_person_black_24dp);
                        }
                        // Once the row shows, the UR flag of this user's fNot entry under UID is
                        // set to false; this runs on every bind whose read is still current.
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("Users")
                                .child(UID)
                                .child("fNot")
                                .child(user_key)
                                .child("UR")
                                .setValue(false);
                    }

                    // A failed read leaves the row as it was and skips the UR write.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                ((RequestViewHolder) viewHolder).user_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On both row kinds a picture tap calls onClickRequest with the key.
                        mFriendsClickListener.onClickRequest(user_key);
                    }
                });

                ((RequestViewHolder) viewHolder).bt_comfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm on a request row goes to onClickComfirmRequest; the invite row's
                        // agree button uses onClickComfirmInvite instead.
                        mFriendsClickListener.onClickComfirmRequest(user_key);
                    }
                });

                ((RequestViewHolder) viewHolder).bt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete on both row kinds goes to the same callback, onClickDelete.
                        mFriendsClickListener.onClickDelete(user_key);
                    }
                });
            } else {
                mRef.child("Users").child(user_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!user_key.equals(viewHolder.itemView.getTag()))
                            return;
                        ((InviteViewHolder) viewHolder).user_name.setText(dataSnapshot.child("fN").getValue(String.class));
                        ((InviteViewHolder) viewHolder).user_username.setText(String.format("@%s", dataSnapshot.child("UN").getValue(String.class)));
                        // A white background marks an unread invite, the layout's grey a read one.
                        // The value comes from the model passed to this bind.
                        if (model.getUnread()) {
                            ((InviteViewHolder) viewHolder).mView.setBackgroundColor(Color.WHITE);
                        } else {
                            ((InviteViewHolder) viewHolder).mView.setBackgroundColor(0xFFEEEEEE);
                        }
                        // Same picture rule as on request rows.
                        if (((InviteViewHolder) viewHolder).mView.getContext() != null && dataSnapshot.hasChild("img")) {
                            Glide.with(((InviteViewHolder) viewHolder).mView.getContext())
                                    .load(dataSnapshot.child("img").getValue())
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(((InviteViewHolder) viewHolder).user_img)
                                    .clearOnDetach();
                        } else {
                            Glide.with(((InviteViewHolder) viewHolder).mView.getContext()).clear(((InviteViewHolder) viewHolder).user_img);
                            ((InviteViewHolder) viewHolder).user_img.setImageResource(R.drawable.ic_person_black_24dp);
                        }

                        // Same UR write as on request rows; the background above has already used
                        // the unread value from the model passed to this bind.
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("Users")
                                .child(UID)
                                .child("fNot")
                                .child(user_key)
                                .child("UR")
                                .setValue(false);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                ((InviteViewHolder) viewHolder).user_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFriendsClickListener.onClickRequest(user_key);
                    }
                });

                ((InviteViewHolder) viewHolder).bt_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFriendsClickListener.onClickComfirmInvite(user_key);
                    }
                });

                ((InviteViewHolder) viewHolder).bt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFriendsClickListener.onClickDelete(user_key);
                    }
                });
            }
        }
    }


    /**
     * Interface to send callbacks...
     */
    public interface FriendsClickListener {
        void onClickRequest(String key);

        void onClickComfirmRequest(String key);

        void onClickDelete(String key);

        void onClickComfirmInvite(String key);
    }

    /**
     * Request row views from item_request: name, handle, picture, and confirm and delete buttons.
     */
    private class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView user_name, user_username;
        ImageView user_img;
        Button bt_comfirm, bt_delete;

        View mView;

        RequestViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
            bt_comfirm = mView.findViewById(R.id.bt_comfirm);
            bt_delete = mView.findViewById(R.id.bt_delete);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Invite row views from item_invite, with agree and delete buttons in place of confirm and
     * delete.
     */
    private class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView user_name, user_username;
        ImageView user_img;
        Button bt_agree, bt_delete;

        View mView;

        InviteViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            user_name = mView.findViewById(R.id.user_name);
            user_username = mView.findViewById(R.id.user_username);
            user_img = mView.findViewById(R.id.user_img);
            bt_agree = mView.findViewById(R.id.bt_agree);
            bt_delete = mView.findViewById(R.id.bt_delete);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * For example, type "Rg" gives REQUEST, while type "FgY" or a null type gives INVITE.
     */
    @Override
    public int getItemViewType(int position) {
        FriendsModel model = getItem(position);
        if (model.getType() != null) {
            if (model.getType().equals("Rg")) {
                return REQUEST;
            } else {
                return INVITE;
            }
        } else {
            return INVITE;
        }
    }
}
