/*
 * Lists the newest entries under "Feedback" through FeedbackFirebaseAdapter. A value listener on
 * the same query hides the progress bar once the first result is loaded. The adapter streams
 * updates only between onStart and onStop, while the progress listener is attached in onCreate and
 * removed in onDestroy.
 */
package com.privevan.morningkisses.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.adapters.FeedbackFirebaseAdapter;
import com.privevan.morningkisses.models.FeedbackModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class FeedbackListActivity extends AppCompatActivity {
    private FeedbackFirebaseAdapter feedbackFirebaseAdapter;
    private ProgressBar pb_feedback;
    private Query query;
    private ValueEventListener mValueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        DatabaseReference mAllFeedback = FirebaseDatabase.getInstance().getReference().child("Feedback");
        // Keeps the feedback node synced locally even while no listener is attached, so the list
        // can fill from the cache on return.
        mAllFeedback.keepSynced(true);
        pb_feedback = findViewById(R.id.pb_feedback);
        RecyclerView mFeedbackList = findViewById(R.id.feedbackList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        // Item changes never resize the RecyclerView itself, which lets it skip re-measuring on
        // updates.
        mFeedbackList.setHasFixedSize(true);
        mFeedbackList.setLayoutManager(mLayoutManager);
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Also fires for an empty result, so the spinner hides even when there is no
                // feedback.
                pb_feedback.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        // Push keys sort by creation time, so these are the 100 newest entries, displayed with the
        // newest of them first.
        query = mAllFeedback.limitToLast(100);
        // Each child under the query is mapped to a FeedbackModel.
        FirebaseRecyclerOptions<FeedbackModel> options = new FirebaseRecyclerOptions.Builder<FeedbackModel>().setQuery(query, FeedbackModel.class).build();
        feedbackFirebaseAdapter = new FeedbackFirebaseAdapter(options);
        mFeedbackList.setAdapter(feedbackFirebaseAdapter);
        // Requests a redraw of the list after the adapter has been set.
        mFeedbackList.invalidate();
        // Listening on the same query object the adapter uses means the spinner hides when that
        // same data has loaded.
        query.addValueEventListener(mValueEventListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Live updates run only while the screen is visible, and stopListening in onStop undoes
        // this.
        feedbackFirebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        feedbackFirebaseAdapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress listener is not tied to onStart/onStop, so it is detached here.
        query.removeEventListener(mValueEventListener);
    }
}
