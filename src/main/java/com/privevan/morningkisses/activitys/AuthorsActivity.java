/*
 * Lists the children of Authors in a RecyclerView through a FirebaseUI adapter, with a search box
 * above it. getAuthors replaces the adapter each time the query changes. The first 500 authors by
 * key load at start and again whenever the box becomes empty. Picking a suggestion or pressing
 * Done shows up to 20 authors whose N equals the chosen name. One shared listener hides the
 * progress bar and is moved along to whichever query is current. Tapping an author opens
 * ShowListActivity with that author's id and name.
 */
package com.privevan.morningkisses.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.privevan.morningkisses.adapters.AuthorsFirebaseAdapter;
import com.privevan.morningkisses.adapters.ClickListenerAuthor;
import com.privevan.morningkisses.models.AuthorsModel;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class AuthorsActivity extends AppCompatActivity implements ClickListenerAuthor{

    private RecyclerView mAuthorsList;
    private DatabaseReference mDatabase;
    private AutoCompleteTextView ac_search_authors;
    private Button clearText;
    private ProgressBar pb_author;
    private ValueEventListener mValueEventListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authors);

        //Set toolbar and set back buttons
        Toolbar mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Authors");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        clearText = findViewById(R.id.clearText);

        //Firebase database reference
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Authors");
        // keepSynced keeps the local copy of Authors updated even without an active listener, so
        // later queries can be answered from the cache.
        mDatabase.keepSynced(true);

        //Init views
        pb_author = findViewById(R.id.pb_author);
        mAuthorsList = findViewById(R.id.authorsList);
        ac_search_authors = findViewById(R.id.ac_search_authors);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, adapter position 0 sits at the bottom, so the last author in key
        // order is shown at the top.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mAuthorsList.setHasFixedSize(true);
        mAuthorsList.setLayoutManager(mLayoutManager);

        //Add onValuesEventListener
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pb_author.setVisibility(View.GONE);
                Log.i("DATA", dataSnapshot.toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        ac_search_authors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing text does not filter the list; it only shows the clear button. When the
                // text becomes empty, for example after a backspace or the clear button, the list
                // reloads the first 500 authors.
                if (s.toString().length()==0){
                    pb_author.setVisibility(View.VISIBLE);
                    clearText.setVisibility(View.GONE);
                    getAuthors(mDatabase.limitToFirst(500));
                }
                else{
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
                // Setting empty text fires onTextChanged with length 0, which reloads the full
                // list and hides this button.
                ac_search_authors.setText("");
                ac_search_authors.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(ac_search_authors.getWindowToken(), 0);
            }
        });


        if (mDatabase != null){
            final ArrayAdapter<String> autoComplete_author = new ArrayAdapter<>(this, R.layout.dropdown_list_item);

            // Suggestions come from one read of all authors, one entry per child's N, in key
            // order. They are not refreshed after later changes.
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot mSnapshot : dataSnapshot.getChildren()){
                        String mAuthor = mSnapshot.child("N").getValue(String.class);
                        autoComplete_author.add(mAuthor);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            ac_search_authors.setAdapter(autoComplete_author);
            // With no orderBy call, limitToFirst takes the first 500 children by key.
            getAuthors(mDatabase.limitToFirst(500));
        }


        ac_search_authors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pb_author.setVisibility(View.VISIBLE);
                // The query needs an exact match on N. Choosing the suggestion "Anne Frank" after
                // typing "Ann" first sets the text to "Anne Frank", so the query looks for N ==
                // "Anne Frank". Up to 20 authors with the same name are shown.
                getAuthors(mDatabase.orderByChild("N").equalTo(ac_search_authors.getText().toString()).limitToFirst(20));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(ac_search_authors.getWindowToken(), 0);
            }
        });

        ac_search_authors.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done searches for the first entry of the current filtered suggestions, not
                    // the typed text. Typing "sha" with a top suggestion of "Shakespeare" queries
                    // "Shakespeare". With no suggestions nothing is loaded, but the Done action is
                    // still consumed.
                    if (ac_search_authors.getAdapter().getCount()>0){
                        String author = ac_search_authors.getAdapter().getItem(0).toString();
                        pb_author.setVisibility(View.VISIBLE);
                        getAuthors(mDatabase.orderByChild("N").equalTo(author).limitToFirst(20));
                        ac_search_authors.dismissDropDown();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(ac_search_authors.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });


    }

    private AuthorsFirebaseAdapter mAuthorsFirebaseAdapter;
    private Query mAuthorsQuery;
    /**
     * Each call swaps in a new adapter bound to query and starts it listening.
     */
    private void getAuthors(Query query){
        // On the first call there is no adapter to stop. Later calls stop the old adapter and
        // detach the shared listener so it does not stay on two queries.
        if (mAuthorsFirebaseAdapter != null) {
            mAuthorsFirebaseAdapter.stopListening();
            mAuthorsQuery.removeEventListener(mValueEventListener);
        }
        mAuthorsQuery = query;
        FirebaseRecyclerOptions<AuthorsModel> options = new FirebaseRecyclerOptions.Builder<AuthorsModel>()
                .setQuery(query, AuthorsModel.class)
                .build();
        mAuthorsFirebaseAdapter = new AuthorsFirebaseAdapter(options, this);
        mAuthorsList.setAdapter(mAuthorsFirebaseAdapter);
        mAuthorsList.invalidate();
        // The listener is attached before the adapter starts, so the progress bar hides once data
        // for the new query arrives.
        query.addValueEventListener(mValueEventListener);
        mAuthorsFirebaseAdapter.startListening();

    }

    //Add up button to respond to the onclick event
    @Override
    public boolean onSupportNavigateUp() {
        // The Up button behaves like Back, returning to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This relies on getAuthors having run in onCreate, so that mAuthorsQuery is set.
        mAuthorsQuery.removeEventListener(mValueEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the adapter already exists. This restarts it after
        // onStop paused it.
        mAuthorsFirebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuthorsFirebaseAdapter.stopListening();
    }

    @Override
    public void clickAuthor(View v, int index, String authorId, String authorName, String quoteId) {
        Intent mIntent = new Intent(this, ShowListActivity.class);
        mIntent.putExtra("author", authorId);
        mIntent.putExtra("author_name",authorName);
        startActivity(mIntent);
    }
}
