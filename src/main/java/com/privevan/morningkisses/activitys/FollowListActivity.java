/*
 * Lists the children of "Users/<user_id>/<follow>", reading each value as a Boolean, through
 * FollowFirebaseAdapter. It takes its title from the "txt_follow" extra and opens
 * UserProfileActivity for a tapped entry. The list is built only when both the "user_id" and
 * "follow" extras are present; otherwise the adapter and query stay null and every lifecycle
 * method skips them. getUsers attaches the adapter, records the query and hooks up a listener that
 * hides the progress bar once data loads.
 */
package com.privevan.morningkisses.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.adapters.FollowFirebaseAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FollowListActivity extends AppCompatActivity implements FollowFirebaseAdapter.ClickListenerFollow {

    private FollowFirebaseAdapter mFollowFirebaseAdapter;
    private ValueEventListener mValueEventListener;
    private Query mQuery;

    private RecyclerView mFollowList;
    private ProgressBar pb_follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        Intent intent = getIntent();
        // These three extras come from the intent that opened this screen; any of them may be
        // null.
        String user_key = intent.getStringExtra("user_id");
        String follow = intent.getStringExtra("follow");
        String txt_follow = intent.getStringExtra("txt_follow");
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(txt_follow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        pb_follow = findViewById(R.id.pb_follow);
        mFollowList = findViewById(R.id.followList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mFollowList.setHasFixedSize(true);
        mFollowList.setLayoutManager(mLayoutManager);
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Also fires when the node is empty, so the spinner hides even when the list has
                // no entries.
                pb_follow.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        if (user_key != null && follow != null) {
            // For example, user_id "u1" with follow "x" lists the children of Users/u1/x.
            getUsers(mRef.child("Users").child(user_key).child(follow));
        }
    }

    private void getUsers(final Query query) {
        // Each child's value is parsed as a Boolean.
        FirebaseRecyclerOptions<Boolean> options = new FirebaseRecyclerOptions.Builder<Boolean>().setQuery(query, Boolean.class).build();
        mFollowFirebaseAdapter = new FollowFirebaseAdapter(options, this);
        mFollowList.setAdapter(mFollowFirebaseAdapter);
        mFollowList.invalidate();
        // The query is stored so onDestroy can remove the progress listener from the same query it
        // was added to.
        mQuery = query;
        query.addValueEventListener(mValueEventListener);
        // Starts the adapter right away in onCreate, before onStart calls startListening on it as
        // well.
        mFollowFirebaseAdapter.startListening();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter only exists when both intent extras were given
        if (mFollowFirebaseAdapter != null) {
            mFollowFirebaseAdapter.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mFollowFirebaseAdapter != null) {
            mFollowFirebaseAdapter.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mQuery stays null when the extras were missing, since getUsers never ran.
        if (mQuery != null)
            mQuery.removeEventListener(mValueEventListener);
    }

    @Override
    public void onClickFollow(String uid) {
        // A null uid from the adapter is ignored; otherwise it becomes the "user_id" extra of
        // UserProfileActivity.
        if (uid != null) {
            Intent profileIntent = new Intent(FollowListActivity.this, UserProfileActivity.class);
            profileIntent.putExtra("user_id", uid);
            startActivity(profileIntent);
        }
    }
}
