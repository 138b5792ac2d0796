/*
 * Dialog that lists the entries under a post's "L" child in "MainTimeline". newInstance stores the
 * post key in the fragment arguments, and onCreate reads it back. onCreateView builds the list
 * adapter, which onStart and onStop then start and stop. A tap on a row opens that user's profile.
 */
package com.privevan.morningkisses.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.activitys.UserProfileActivity;
import com.privevan.morningkisses.adapters.LikesFirebaseAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

public class LikesFragment extends DialogFragment implements LikesFirebaseAdapter.onClickListener {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private LikesFirebaseAdapter mLikesFirebaseAdapter;
    /**
     * Key of the post whose "L" children are listed; read from the arguments in onCreate.
     */
    private String PostKey;


    public LikesFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the key in the arguments lets it survive the fragment being recreated; the fragment
     * must be built this way, because onCreate reads the arguments with no null check.
     */
    public static LikesFragment newInstance(String PostKey) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putString("PostKey", PostKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostKey = getArguments().getString("PostKey");
        // The style must be set here, before the dialog is created, to remove the title and apply
        // the light dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Horizontal fill gravity stretches the dialog window across the screen's width.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_likes, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.user_listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        ImageButton imageButton = view.findViewById(R.id.close);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        // Children are read as plain Object, so each entry under "L" becomes a row whatever type
        // its value has.
        DatabaseReference query = mDatabase.child("MainTimeline").child(PostKey).child("L");
            FirebaseRecyclerOptions<Object> options = new FirebaseRecyclerOptions.Builder<Object>()
                    .setQuery(query, Object.class)
                    .build();
            mLikesFirebaseAdapter = new LikesFirebaseAdapter(options, this);
            recyclerView.setAdapter(mLikesFirebaseAdapter);





        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // No null check is needed because onCreateView always creates the adapter before onStart
        // runs.
        mLikesFirebaseAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLikesFirebaseAdapter.stopListening();
    }


    @Override
    public void clickUserComment(View view, String user_follow_id) {
        // Taps do nothing while signed out; the clicked id is passed on under the "user_id" extra.
        if(mAuth.getCurrentUser() != null) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("user_id", user_follow_id);
            startActivity(intent);
        }
    }
}
