/*
 * Shows two lists for the signed-in user: the entries under the user's "fNot" child and the keys
 * under the user's "SU" child, each with its own spinner and empty-list message. onCreateView
 * builds both adapters and their queries only when someone is signed in. onStart and onStop then
 * start and stop both adapters together, and onDestroyView removes the extra value listeners,
 * whose only job is to hide the spinners. Row taps come back through the two adapter callback
 * interfaces. They either open a profile or rewrite paired entries under both users' nodes; a
 * confirm also pushes a notification and copies post keys into a timeline.
 */
package com.privevan.morningkisses.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.activitys.UserProfileActivity;
import com.privevan.morningkisses.adapters.FriendsFirebaseAdapter;
import com.privevan.morningkisses.adapters.SuggestFirebaseAdapter;
import com.privevan.morningkisses.models.FriendsModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class FriendsFragment extends Fragment implements FriendsFirebaseAdapter.FriendsClickListener, SuggestFirebaseAdapter.ClickListenerFollow {

    /**
     * Set once in onCreate; every handler asks it again for the current user, so a sign-out turns
     * those handlers into no-ops.
     */
    private FirebaseAuth mAuth;
    private FriendsFirebaseAdapter mFriendsFirebaseAdapter;
    private SuggestFirebaseAdapter mSuggestFirebaseAdapter;
    private ProgressBar pb_friends;
    private TextView txt_msg_friends;
    private ProgressBar pb_sugge;
    private TextView txt_msg_sugge;
    /**
     * Both queries stay null when nobody is signed in; onDestroyView relies on that to skip
     * listener removal.
     */
    private Query friendsQuery, suggestQuery;
    private ValueEventListener friendsListener, suggestListener;

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View view =  inflater.inflate(R.layout.fragment_friends, container, false);
        // Root of the database; every path below is built from it.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        pb_friends = view.findViewById(R.id.pb_friends);
        txt_msg_friends = view.findViewById(R.id.txt_msg_friends);

        pb_sugge = view.findViewById(R.id.pb_sugge);
        txt_msg_sugge = view.findViewById(R.id.txt_msg_sugge);

         RecyclerView friendsListView = view.findViewById(R.id.friendstList);
         RecyclerView suggestListView = view.findViewById(R.id.suggestList);

        // Reverse layout with stack-from-end draws the adapter's last item first, so the last
        // child of the query appears at the top of the list.
        LinearLayoutManager friendsLayoutManager = new LinearLayoutManager(getActivity());
        friendsLayoutManager.setReverseLayout(true);
        friendsLayoutManager.setStackFromEnd(true);

        // The list's own size does not depend on its contents, so item changes don't force a
        // re-measure of the RecyclerView.
        friendsListView.setHasFixedSize(true);
        friendsListView.setLayoutManager(friendsLayoutManager);


        LinearLayoutManager suggestLayoutManager = new LinearLayoutManager(getActivity());
        suggestLayoutManager.setReverseLayout(true);
        suggestLayoutManager.setStackFromEnd(true);

        suggestListView.setHasFixedSize(true);
        suggestListView.setLayoutManager(suggestLayoutManager);

        // Fires on the first load even when "fNot" is empty, so the spinner goes away in that case
        // while the empty-list message stays visible.
        friendsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pb_friends.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        suggestListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pb_sugge.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Signed out: no adapters are created, so onStart and onStop skip them and both lists stay
        // blank under their messages.
        if(mAuth.getCurrentUser() != null){
            friendsQuery = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot");
            FirebaseRecyclerOptions<FriendsModel> optionsFriends = new FirebaseRecyclerOptions.Builder<FriendsModel>()
                    .setQuery(friendsQuery, FriendsModel.class)
                    .build();
            // The adapter is given the current uid as well as the options, and this fragment as
            // its click listener.
            mFriendsFirebaseAdapter = new FriendsFirebaseAdapter(optionsFriends,this,mAuth.getCurrentUser().getUid());
            friendsListView.setAdapter(mFriendsFirebaseAdapter);
            // A second listener on the same query, used only to learn when the first result has
            // arrived.
            friendsQuery.addValueEventListener(friendsListener);

            // The message is hidden only once a row is actually inserted; an empty result leaves
            // it showing.
            mFriendsFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (itemCount > 0) {
                        pb_friends.setVisibility(View.GONE);
                        txt_msg_friends.setVisibility(View.GONE);
                    }
                }
            });


            // Children of "SU" are read as Boolean values, so each entry's key carries the data
            // the suggestion adapter needs.
            suggestQuery = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("SU");

            FirebaseRecyclerOptions<Boolean> optionsSuggest = new FirebaseRecyclerOptions.Builder<Boolean>()
                    .setQuery(suggestQuery, Boolean.class)
                    .build();
            mSuggestFirebaseAdapter = new SuggestFirebaseAdapter(optionsSuggest,this);
            suggestListView.setAdapter(mSuggestFirebaseAdapter);
            suggestQuery.addValueEventListener(suggestListener);
            mSuggestFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (itemCount > 0) {
                        pb_sugge.setVisibility(View.GONE);
                        txt_msg_sugge.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            pb_friends.setVisibility(View.GONE);
            pb_sugge.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both adapters are created together in onCreateView or not at all, so checking both keeps
        // the pair in step.
        if(mFriendsFirebaseAdapter != null && mSuggestFirebaseAdapter != null){
            mFriendsFirebaseAdapter.startListening();
            mSuggestFirebaseAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mFriendsFirebaseAdapter != null && mSuggestFirebaseAdapter != null) {
            mFriendsFirebaseAdapter.stopListening();
            mSuggestFirebaseAdapter.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner listeners added in onCreateView are removed with their view.
        if (friendsQuery != null) {
            // Checking friendsQuery alone is enough because suggestQuery is assigned in the same
            // branch.
            friendsQuery.removeEventListener(friendsListener);
            suggestQuery.removeEventListener(suggestListener);
        }
    }



    @Override
    public void onClickRequest(String user_id) {
        // A null id is ignored; otherwise the profile screen gets the id under the "user_id"
        // extra.
        if(user_id != null) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        }
    }

    @Override
    public void onClickComfirmRequest(final String user_id) {
        if(mAuth.getCurrentUser() != null){
            String user = mAuth.getCurrentUser().getUid();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("Users").child(user).child("FWs").child(user_id).setValue(true);
            mDatabase.child("Users").child(user_id).child("FWg").child(user).setValue(true);

            mDatabase.child("Users").child(user).child("FsR").child(user_id).removeValue();
            mDatabase.child("Users").child(user_id).child("FgR").child(user).removeValue();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot").child(user_id).removeValue();

            // push() makes a new child key on the client without writing anything; the write only
            // happens in the null-checked update below.
            String keyNot = mDatabase.child("Users").child(user_id).child("Not").push().getKey();
            Map<String,Object> notificationMap = new HashMap<>();
            notificationMap.put("T","CmR");
            // ServerValue.TIMESTAMP is replaced by the server's time when written;
            // NotificationFragment orders by this "CA" field.
            notificationMap.put("CA",ServerValue.TIMESTAMP);
            notificationMap.put("UID",mAuth.getCurrentUser().getUid());
            if (keyNot != null) {
                mDatabase.child("Users").child(user_id).child("Not").child(keyNot).updateChildren(notificationMap);
            }



            // Reads the current user's posts once and marks every post key true under the other
            // user's "UsersTimeline". For example, posts "a" and "b" become {a: true, b: true}.
            // updateChildren merges these keys into the existing timeline rather than replacing
            // it.
            mDatabase.child("UsersPosts").child(user).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Map<String, Object> MainTimelineMap = new HashMap<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot.getKey() != null) {
                            MainTimelineMap.put(snapshot.getKey(), true);
                        }
                    }
                    FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(user_id).updateChildren(MainTimelineMap);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });



        }
    }

    @Override
    public void onClickComfirmInvite(String user_id) {
        if(mAuth.getCurrentUser() != null){
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgI").child(user_id).removeValue();
            mDatabase.child("Users").child(user_id).child("FsI").child(mAuth.getCurrentUser().getUid()).removeValue();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FsR").child(user_id).removeValue();
            mDatabase.child("Users").child(user_id).child("FgR").child(mAuth.getCurrentUser().getUid()).removeValue();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot").child(user_id).removeValue();

            mDatabase.child("Users").child(user_id).child("FWs").child(mAuth.getCurrentUser().getUid()).setValue(true);
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWg").child(user_id).setValue(true);

            String keyNot = mDatabase.child("Users").child(user_id).child("Not").push().getKey();
            Map<String,Object> notificationMap = new HashMap<>();
            notificationMap.put("T","cmI");
            notificationMap.put("CA",ServerValue.TIMESTAMP);
            notificationMap.put("UID",mAuth.getCurrentUser().getUid());
            if (keyNot != null) {
                mDatabase.child("Users").child(user_id).child("Not").child(keyNot).updateChildren(notificationMap);
            }

            // Here the other user's post keys are copied into the current user's timeline, the
            // opposite direction from the request confirmation.
            mDatabase.child("UsersPosts").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Map<String, Object> MainTimelineMap = new HashMap<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot.getKey() != null) {
                            MainTimelineMap.put(snapshot.getKey(), true);
                        }
                    }
                    FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(mAuth.getCurrentUser().getUid()).updateChildren(MainTimelineMap);


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }
    }

    @Override
    public void onClickDelete(String user_id) {
        if(mAuth.getCurrentUser() != null){
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FgI").child(user_id).removeValue();
            mDatabase.child("Users").child(user_id).child("FsI").child(mAuth.getCurrentUser().getUid()).removeValue();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FsR").child(user_id).removeValue();
            mDatabase.child("Users").child(user_id).child("FgR").child(mAuth.getCurrentUser().getUid()).removeValue();
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("fNot").child(user_id).removeValue();
        }

    }

    @Override
    public void onClickFollow(String user_id) {
        if(user_id != null) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        }
    }
}
