/*
 * Admin screen that lists the Firebase "Users" node in a RecyclerView and lets the list be
 * narrowed by first name. Every list change goes through getUsers, which swaps the FirebaseUI
 * adapter and moves one shared ValueEventListener onto the new query; that listener's only job is
 * to hide the progress bar. The search box gets an autocomplete list of every "fN" value, read
 * once. Picking or confirming a name queries users by "fN", and emptying the box reloads them
 * ordered by "CA". Row callbacks open a profile, add or remove a user in every user's "SU" map,
 * and set or remove a user's "BL" flag.
 */
package com.privevan.morningkisses.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.adapters.UsersAdminFirebaseAdapter;
import com.privevan.morningkisses.models.UsersModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself is passed to each UsersAdminFirebaseAdapter it builds as that adapter's
 * clicklistener, so row actions come back to the callbacks at the end of this class.
 */
public class UsersActivity extends AppCompatActivity implements UsersAdminFirebaseAdapter.clicklistener{
    private AutoCompleteTextView ac_search_users;
    private RecyclerView mUsersList;
    private DatabaseReference mDatabase;
    private ProgressBar pb_users;
    /**
     * One listener object is shared by all queries; getUsers detaches it from mUsersQuery before
     * attaching it to the next query, so it sits on one query at a time.
     */
    private ValueEventListener mValueEventListener;
    private Button clearText;
    private UsersAdminFirebaseAdapter mUsersAdminFirebaseAdapter;
    /**
     * This is the query currently shown; it is kept so that its listener can be removed when the
     * list changes or the activity is destroyed.
     */
    private Query mUsersQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("User");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);}
        clearText = findViewById(R.id.clearText);
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced keeps the Users subtree current in the local cache, even while no listener is
        // attached.
        mDatabase.keepSynced(true);

        pb_users = findViewById(R.id.pb_users);
        mUsersList = findViewById(R.id.usersList);
        ac_search_users = findViewById(R.id.ac_search_users);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end draws the query's ascending order backwards, so the
        // child with the greatest "lS" or "CA" value appears at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        mUsersList.setHasFixedSize(true);
        mUsersList.setLayoutManager(linearLayoutManager);

        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any delivery from the current query, empty or not, hides the spinner;
                // onCancelled leaves it visible.
                pb_users.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };

        ac_search_users.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the spinner, hides the clear button and reloads users by
                // "CA". The clear button's setText("") reaches this branch too, so clearing a
                // search restores the full list.
                if (s.toString().length() == 0){
                    pb_users.setVisibility(View.VISIBLE);
                    clearText.setVisibility(View.GONE);

                    getUsers(mDatabase.orderByChild("CA"));
                }
                else {
                    clearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac_search_users.setText("");
                ac_search_users.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(ac_search_users.getWindowToken(), 0);
                }
            }
        });

        if (mDatabase != null) {
            // The suggestion list starts empty and is filled when the one-shot read returns, with
            // one "fN" value per user child, in snapshot order.
            final ArrayAdapter<String> autoComplete_users = new ArrayAdapter<>(this, R.layout.dropdown_list_item);
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot userSnap : dataSnapshot.getChildren()) {

                        autoComplete_users.add(userSnap.child("fN").getValue(String.class));

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // The adapter is attached before the read completes; each later add() notifies it, so
            // suggestions appear once the data arrives.
            ac_search_users.setAdapter(autoComplete_users);

            // This first getUsers call creates mUsersAdminFirebaseAdapter, which onStart and
            // onStop rely on being non-null.
            getUsers(mDatabase.orderByChild("lS"));
        }

        ac_search_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                pb_users.setVisibility(View.VISIBLE);

                // The tapped suggestion has already been written into the box, so this matches
                // users whose "fN" equals it exactly, returning at most 20.
                getUsers(mDatabase.orderByChild("fN").equalTo(ac_search_users.getText().toString()).limitToFirst(20));

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(ac_search_users.getWindowToken(), 0);

                }

            }
        });

        ac_search_users.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // getAdapter reflects the filtering done on the typed text, so item 0 is the
                    // first suggestion that currently matches. With no match, nothing is queried.
                    if (ac_search_users.getAdapter().getCount() > 0) {

                        String name = ac_search_users.getAdapter().getItem(0).toString();

                        pb_users.setVisibility(View.VISIBLE);

                        getUsers(mDatabase.orderByChild("fN").equalTo(name).limitToFirst(20));

                        ac_search_users.dismissDropDown();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(ac_search_users.getWindowToken(), 0);

                        }
                    }

            // DONE is reported as handled even when no suggestion matched, so the default DONE
            // behaviour never runs.
            handled = true;
        }
                return handled;
            }
        });

    }

    /**
     * getUsers replaces whatever list is shown: it stops the old adapter, detaches the spinner
     * listener from the old query, then builds, attaches and starts an adapter for the new query.
     */
    private void getUsers(Query query) {
        if (mUsersAdminFirebaseAdapter != null) {
            mUsersAdminFirebaseAdapter.stopListening();
            // The null check covers the first call. The adapter and mUsersQuery are assigned
            // together, so whenever an adapter exists, the old query does too.
            mUsersQuery.removeEventListener(mValueEventListener);
        }
        mUsersQuery = query;

        FirebaseRecyclerOptions<UsersModel> userOptions = new FirebaseRecyclerOptions.Builder<UsersModel>()
                .setQuery(query, UsersModel.class)
                .build();


        mUsersAdminFirebaseAdapter = new UsersAdminFirebaseAdapter(userOptions, this);

        mUsersList.setAdapter(mUsersAdminFirebaseAdapter);
        mUsersList.invalidate();

        // The listener is attached after the adapter swap, so the spinner hides when data for this
        // query arrives.
        query.addValueEventListener(mValueEventListener);


        mUsersAdminFirebaseAdapter.startListening();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the spinner listener is removed here; the adapter's own listening is stopped in
        // onStop.
        mUsersQuery.removeEventListener(mValueEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already built the adapter through getUsers, so it is non-null here.
        mUsersAdminFirebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUsersAdminFirebaseAdapter.stopListening();
    }

    @Override
    public void OnClickuser(String user_key) {

        Intent userIntent = new Intent(this, UserProfileActivity.class);
        // The profile screen receives the user's key under the extra name "user_id".
        userIntent.putExtra("user_id", user_key);
        startActivity(userIntent);
    }

    // Adds the user to the suggestion list ("SU") of every user
    @Override
    public void OnSetSuggest(String user_key) { DatabaseReference mUsersDataBase = FirebaseDatabase.getInstance().getReference();

        // The whole Users node is read once, and every non-null child key becomes a path in one
        // map that updateChildren writes as a single multi-path update. For example, keys a and b
        // with user_key x give /a/SU/x and /b/SU/x, both set to true.
        mUsersDataBase.child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, Object> updateValues = new HashMap<>();

                for (DataSnapshot userSnap: dataSnapshot.getChildren()) {
                    String key = userSnap.getKey();
                    if (key != null)
                        updateValues.put("/" + key + "/SU/" + user_key, true);
                }
                mUsersDataBase.child("Users").updateChildren(updateValues);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    // Removes the user from the suggestion list ("SU") of every user
    @Override
    public void OnDeleteSuggest(String user_key) { DatabaseReference mUsersDataBase = FirebaseDatabase.getInstance().getReference();

        mUsersDataBase.child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, Object> updateValues = new HashMap<>();

                for (DataSnapshot userSnap: dataSnapshot.getChildren()) {
                    String key = userSnap.getKey();
                    if (key != null)
                        updateValues.put("/" + key + "/SU/" + user_key, null);
                }
                // Null values in a multi-path update delete those paths. An empty Users node
                // yields an empty map, so nothing is removed.
                mUsersDataBase.child("Users").updateChildren(updateValues);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void OnBlock(String user_key, boolean isBlock) {

        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        if (user_key != null) {
            if (isBlock) {

                // When isBlock is true, the "BL" child is removed; when it is false, "BL" is set
                // to true. A null key makes no write.
                mDatabaseReference.child("Users").child(user_key).child("BL").removeValue();

            } else {

                mDatabaseReference.child("Users").child(user_key).child("BL").setValue(true);
            }
        }

    }
}
