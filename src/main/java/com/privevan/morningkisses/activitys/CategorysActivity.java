/*
 * Shows the children of the "Categories" node of the Firebase Realtime Database as a list, and
 * opens ShowListActivity for a tapped category. onCreate builds a query for at most 500 children
 * and hands it to the FirebaseUI adapter. It also attaches a separate value listener to an equal
 * query, and that listener hides the progress bar once data arrives. The adapter streams updates
 * only between onStart and onStop, while the progress listener stays attached from onCreate until
 * onDestroy removes it.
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
import com.privevan.morningkisses.adapters.CategorysFirebaseAdapter;
import com.privevan.morningkisses.adapters.ClickListenerCategory;
import com.privevan.morningkisses.models.CategorysModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class CategorysActivity extends AppCompatActivity implements ClickListenerCategory {
    protected DatabaseReference mDatabase;
    private CategorysFirebaseAdapter mCategorysFirebaseAdapter;
    private ProgressBar pb_category;
    private Query mQuery;
    private ValueEventListener mValueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorys);
        pb_category = findViewById(R.id.pb_category);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Categories");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Categories");
        // Keeps a local copy of this node synced even while no listener is attached, so a reopened
        // screen can fill from the cache.
        mDatabase.keepSynced(true);
        RecyclerView mRecyclerView = findViewById(R.id.authorsList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout together with stack-from-end puts the adapter's last item at the top, so
        // categories show in reverse query order.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // onDataChange also fires when the node is empty, so the spinner goes away even
                // when there are no categories.
                pb_category.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (mDatabase != null) {
            // limitToFirst takes the first 500 children in key order, and this query is kept in
            // mQuery so onDestroy can detach the same listener.
            mQuery = mDatabase.limitToFirst(500);
            FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<CategorysModel>().setQuery(mDatabase.limitToFirst(500), CategorysModel.class).build();
            mCategorysFirebaseAdapter = new CategorysFirebaseAdapter(options, this);
            mRecyclerView.setAdapter(mCategorysFirebaseAdapter);
            mQuery.addValueEventListener(mValueEventListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the progress listener added in onCreate, since it was not tied to
        // onStart/onStop.
        mQuery.removeEventListener(mValueEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter pulls live data only while the screen is visible, pairing with stopListening
        // in onStop.
        mCategorysFirebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCategorysFirebaseAdapter.stopListening();
    }

    @Override
    public void clickCategory(View v, int p, String category, String name) {
        Intent intent = new Intent(CategorysActivity.this, ShowListActivity.class);
        intent.putExtra("category", category);
        startActivity(intent);
    }
}
