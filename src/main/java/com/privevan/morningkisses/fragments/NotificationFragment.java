/*
 * Lists the signed-in user's latest notifications from their "Not" child, with a spinner and an
 * empty-list message. The spinner is hidden on the first data from a separate value listener or
 * when rows are inserted. The message is hidden only when rows are inserted. The adapter listens
 * between onStart and onStop, and onDestroyView removes the value listener.
 */
package com.privevan.morningkisses.fragments;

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
import com.privevan.morningkisses.adapters.NotificationsFirebaseAdapter;
import com.privevan.morningkisses.models.NotificationModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class NotificationFragment extends Fragment {

    private FirebaseAuth mAuth;
    private NotificationsFirebaseAdapter mNotificationsFirebaseAdapter;
    private ProgressBar pb_notification;
    private TextView txt_msg;
    /**
     * Stays null while signed out, so onDestroyView skips listener removal.
     */
    private Query query;
    private ValueEventListener listener;

    public NotificationFragment() {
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
         View view =  inflater.inflate(R.layout.fragment_notification, container, false);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        pb_notification = view.findViewById(R.id.pb_notification);
        txt_msg = view.findViewById(R.id.txt_msg);
        RecyclerView recyclerView = view.findViewById(R.id.notificationList);



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end draws the adapter's last item at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);


        // Fires even for an empty result, so the spinner goes away while the "no notifications"
        // text stays.
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pb_notification.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        if(mAuth.getCurrentUser() != null){
            // Sorting by "CA" and keeping the last 20 gives the 20 largest "CA" values. With 25
            // notifications, the 5 smallest are left out. The reversed layout then shows the
            // largest "CA" first.
            query = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("Not").orderByChild("CA").limitToLast(20);

            FirebaseRecyclerOptions<NotificationModel> options = new FirebaseRecyclerOptions.Builder<NotificationModel>()
                    .setQuery(query, NotificationModel.class)
                    .build();
            // The adapter receives the host activity as its context.
            mNotificationsFirebaseAdapter = new NotificationsFirebaseAdapter(options,getActivity());
            recyclerView.setAdapter(mNotificationsFirebaseAdapter);
            recyclerView.invalidate();
            // The same query also feeds this listener, used only to learn when the first result
            // has arrived.
            query.addValueEventListener(listener);

            // Any inserted row hides both the spinner and the message.
            mNotificationsFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (itemCount > 0) {
                        pb_notification.setVisibility(View.GONE);
                        txt_msg.setVisibility(View.GONE);
                    }
                }
            });

        }else{
            // Signed out: no adapter or query is made, the spinner is hidden, and the message
            // stays visible.
            pb_notification.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter exists only if a user was signed in when the view was created.
        if(mNotificationsFirebaseAdapter != null) {
            mNotificationsFirebaseAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mNotificationsFirebaseAdapter != null) {
            mNotificationsFirebaseAdapter.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner listener added in onCreateView is removed with its view.
        if (query != null) {
            // Only registered when a user was signed in, so the null check above matches that
            // branch.
            query.removeEventListener(listener);
        }
    }




}
