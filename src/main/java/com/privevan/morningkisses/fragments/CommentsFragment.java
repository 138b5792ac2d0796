/*
 * Shows a post's comments in a dialog, lets the signed-in user add a comment, and archives then
 * deletes a comment when asked. onCreate reads the post key and optional owner key and attaches
 * two listeners that keep the isBlock and isBlockUser flags current. The send button reads those
 * flags before it pushes a new comment under Comments/<PostKey>, the same path the list adapter
 * queries, so a sent comment comes back through the adapter. The adapter listens only between
 * onStart and onStop, and onDestroy detaches the block listeners. The adapter calls back into
 * clickDelete and clickUserComment.
 */
package com.privevan.morningkisses.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.activitys.UserProfileActivity;
import com.privevan.morningkisses.adapters.CommentsFirebaseAdapter;
import com.privevan.morningkisses.models.CommentsModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Objects;

public class CommentsFragment extends DialogFragment implements CommentsFirebaseAdapter.onClickListener {

    /**
     * PostKey is required and names the node under Comments whose children are listed. UserKey is
     * optional, and when it is null the owner-block check is never attached.
     */
    private String PostKey;
    private String UserKey;

    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseUsers;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Both flags are written only by the database listeners and read by the send button, so they
     * may lag the server until a snapshot arrives.
     */
    private boolean isBlock = false;
    private boolean isBlockUser = false;
    private DatabaseReference mBlockRef, mOwnerRef;
    private ValueEventListener mBlockListener, mOwnerListener;

    private CommentsFirebaseAdapter mCommentsFirebaseAdapter;

    private EditText mAdd_comment;

    private RecyclerView mComment_listView;

    public CommentsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both keys in the arguments Bundle, so they survive the fragment being recreated from
     * the arguments.
     */
    public static CommentsFragment newInstance(String key_post, String key_user) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("PostKey", key_post);
        args.putString("UserKey", key_user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireNonNull throws if the fragment was built without arguments, as with the bare
        // constructor instead of newInstance.
        PostKey = Objects.requireNonNull(getArguments()).getString("PostKey");
        if (getArguments().getString("UserKey") != null) {
            UserKey = getArguments().getString("UserKey");
        }

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        // A "BL" child under the current user's record marks that user blocked. The listener stays
        // attached until onDestroy, so later changes flip the flag. Until the first snapshot
        // arrives the flag is false and sending is allowed.
        if (mAuth.getCurrentUser() != null && mDatabaseUsers != null) {
            mBlockRef = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
            mBlockListener = mBlockRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    isBlock = dataSnapshot.child("BL").exists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        // Checks whether the post owner's "BLS" list holds the current user's uid, meaning the
        // owner has blocked them. Once signed out, no uid is on the list.
        if (UserKey != null) {
            mOwnerRef = Objects.requireNonNull(mDatabaseUsers).child(UserKey);
            mOwnerListener = mOwnerRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    isBlockUser = mAuth.getCurrentUser() != null && dataSnapshot.child("BLS").child(mAuth.getCurrentUser().getUid()).exists();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Widens the dialog window horizontally before the content is inflated into it.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        }

        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        TextView header_username = view.findViewById(R.id.hader_username);
        mAdd_comment = view.findViewById(R.id.et_add_comment);
        mComment_listView = view.findViewById(R.id.comment_listView);

        LinearLayoutManager commLayoutManager = new LinearLayoutManager(getActivity());
        // The list fills from the bottom, so the last comments by key order sit nearest the input
        // field.
        commLayoutManager.setStackFromEnd(true);
        mComment_listView.setHasFixedSize(true);
        mComment_listView.setLayoutManager(commLayoutManager);

        ImageButton bt_close = view.findViewById(R.id.close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getDialog()).dismiss();
            }

        });

        ImageButton bt_send_comment = view.findViewById(R.id.bt_send_comment);
        bt_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending is allowed only when neither flag is set; if either is true, only the
                // toast is shown.
                if (!isBlock & !isBlockUser) {
                    // Empty input is ignored with no message. Text that is only spaces passes this
                    // check and is stored as an empty string after trim.
                    if (!TextUtils.isEmpty(mAdd_comment.getText())) {
                        // push() creates a new unique child key under Comments/<PostKey>. Firebase
                        // push keys sort in creation order, so the new comment lands at the end of
                        // the adapter's key-ordered query.
                        DatabaseReference mCommentReference = mDatabase.child("Comments").child(PostKey).push();

                        HashMap<String, Object> CommentMap = new HashMap<>();
                        // A user is needed here. If nobody is signed in, requireNonNull throws
                        // NullPointerException.
                        CommentMap.put("UID", Objects.requireNonNull(mAuth.getCurrentUser()).getUid());
                        CommentMap.put("com", mAdd_comment.getText().toString().trim());
                        // The server replaces this placeholder with its own time in milliseconds
                        // when it applies the write.
                        CommentMap.put("CA", ServerValue.TIMESTAMP);

                        mCommentReference.setValue(CommentMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                mAdd_comment.setText("");
                                // The field is cleared only after the write succeeds, so the text
                                // stays if it fails. The list scrolls to the last row only when
                                // there are at least two rows.
                                if (Objects.requireNonNull(mComment_listView.getAdapter()).getItemCount() > 1) {
                                    // Call smooth scroll
                                    mComment_listView.smoothScrollToPosition(mComment_listView.getAdapter().getItemCount() - 1);
                                }

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        });

                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), "It looks like your account has been blocked!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }

        });

        // The adapter reads the same path the send button writes to, so new and removed comments
        // appear without manual refresh.
        FirebaseRecyclerOptions<CommentsModel> recyclerOptions = new FirebaseRecyclerOptions.Builder<CommentsModel>()
                .setQuery(mDatabase.child("Comments").child(PostKey), CommentsModel.class).build();

        mCommentsFirebaseAdapter = new CommentsFirebaseAdapter(recyclerOptions, this);
        mComment_listView.setAdapter(mCommentsFirebaseAdapter);
        // Auto-scrolls on insertions only when it won't pull a reader away from older comments.
        mCommentsFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int adapterItemCount = mCommentsFirebaseAdapter.getItemCount();
                int lastVisiblePosition = commLayoutManager.findLastCompletelyVisibleItemPosition();

                // Scrolls when no row is fully visible, as on first load, or when the insert is at
                // the end and the row before it was the last one fully shown. For example, with 10
                // items after an insert at 9 and last visible 8, 9 >= 9 and 8 == 8, so it scrolls
                // to 9; if the reader is up at row 5 it does not.
                if (lastVisiblePosition == RecyclerView.NO_POSITION ||
                        (positionStart >= (adapterItemCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    mComment_listView.smoothScrollToPosition(positionStart);
                }
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopListening in onStop, so the adapter holds its database listener only
        // while the dialog is visible.
        mCommentsFirebaseAdapter.startListening();

    }

    @Override
    public void onStop() {
        super.onStop();
        mCommentsFirebaseAdapter.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The block listeners added in onCreate are removed from the references they were added to.
        if (mBlockListener != null) {
            // Each listener is removed from the same reference it was added to. A null listener
            // means that check was never attached in onCreate.
            mBlockRef.removeEventListener(mBlockListener);
        }
        if (mOwnerListener != null) {
            mOwnerRef.removeEventListener(mOwnerListener);
        }
    }

    /**
     * Asks for confirmation, then copies the comment to Delete_Comments/<PostKey>/<Key> before
     * removing it from Comments.
     */
    @Override
    public void clickDelete(View view, final String Key, final String name, final String comment, final String image, final String UID, final Long creationDate) {
        AlertDialog.Builder adb = new AlertDialog.Builder(view.getContext());
        adb.setCancelable(false);
        adb.setTitle("Delete Comment..!!");
        adb.setMessage("Do you want to delete this comment ?");

        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // The archived record keeps the comment's fields, stores its creation time as
                // text, and adds a server-side deletion time under DeD.
                HashMap<String, Object> DelCommentMap = new HashMap<>();
                DelCommentMap.put("UID", UID);
                DelCommentMap.put("com", comment);
                DelCommentMap.put("N", name);
                DelCommentMap.put("img", image);
                DelCommentMap.put("CA", String.valueOf(creationDate));
                DelCommentMap.put("DeD", ServerValue.TIMESTAMP);

                mDatabase.child("Delete_Comments").child(PostKey).child(Key).setValue(DelCommentMap)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                // addOnCompleteListener runs whether the archive write succeeded
                                // or failed, so the comment is removed in both cases.
                                mDatabase.child("Comments").child(PostKey).child(Key).removeValue();

                                dialog.dismiss();
                            }
                        });


            }
        }).setNegativeButton("No ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alert = adb.create();
        alert.show();
    }

    @Override
    public void clickUserComment(View view, String Key) {
        // Profiles open only for a signed-in user; the tapped comment's key is passed on as
        // user_id.
        if (mAuth.getCurrentUser() != null) {
            Intent user_profile = new Intent(getActivity(), UserProfileActivity.class);
            user_profile.putExtra("user_id", Key);
            startActivity(user_profile);
        }

    }
}
