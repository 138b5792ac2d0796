package com.privevan.morningkisses.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import com.privevan.morningkisses.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Screen for composing a quote. It stores the quote under "MainTimeline" and then adds its key to
 * the tag, category, author, "Quotes" and per-user timeline nodes.
 */
public class AddQuoteActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private Query mIndexQuery;
    private ValueEventListener mIndexListener;
    private TextView txt_index;
    private EditText ed_quote;
    private AutoCompleteTextView ac_tag;
    private GridLayout tags;
    private ArrayList<String> tagsArray = new ArrayList<>();
    private String category = "Morning kisses";
    private String author = "Morning kisses";
    /**
     * Written as "aID" and used as the key under "Quotes_Author" for every quote submitted here.
     */
    private String authorKey = "-LypGWtzTwAZZVyC3E3v";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quote);

        //Get firebase database reference
        mDatabase = FirebaseDatabase.getInstance().getReference();
        tags = findViewById(R.id.tags);
        txt_index = findViewById(R.id.txt_index);
        //Set views
        Button bt_add_tag = findViewById(R.id.bt_add_tag);
        ac_tag = findViewById(R.id.ac_tag);
        ed_quote = findViewById(R.id.ed_quote);
        Button bt_submit = findViewById(R.id.bt_submit);

        // This is a continuous listener on all of "MainTimeline", so txt_index follows the last
        // entry by key that has an "inx". If it is "41", the field shows 42. Entries without
        // "inx", such as published designs, are passed over; with none, the field keeps its 1. A
        // non-numeric "inx" makes Integer.valueOf throw.
        mIndexQuery = mDatabase.child("MainTimeline").orderByKey();
        mIndexListener = mIndexQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot mSnapshot : dataSnapshot.getChildren()){
                    if (mSnapshot.child("inx").getValue(String.class) != null){
                        int index = Integer.valueOf(Objects.requireNonNull(mSnapshot.child("inx").getValue(String.class)));
                        txt_index.setText(String.valueOf(index + 1));

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        final ArrayAdapter<String> autoComplete_category = new ArrayAdapter<String>(AddQuoteActivity.this, android.R.layout.simple_list_item_1);
        mDatabase.child("Categories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot mSnapshot : dataSnapshot.getChildren()){
                    if (mSnapshot.child("C").getValue(String.class) != null){
                        String mCategory = mSnapshot.child("C").getValue(String.class);
                        autoComplete_category.add(mCategory);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        final ArrayAdapter<String> autoComplete_author = new ArrayAdapter<String>(AddQuoteActivity.this, android.R.layout.simple_list_item_1);
        mDatabase.child("Authors").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot mSnapshot : dataSnapshot.getChildren()){
                    if (mSnapshot.child("N").getValue(String.class) != null){
                        String mAuthor = mSnapshot.child("N").getValue(String.class);
                        autoComplete_author.add(mAuthor);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        bt_add_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTag();
            }
        });

        final ArrayAdapter<String> autoComplete_tags = new ArrayAdapter<String>(AddQuoteActivity.this, android.R.layout.simple_list_item_1);
        mDatabase.child("Tags").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot mSnapshot : dataSnapshot.getChildren()){
                        // Tag names are the keys under "Tags", so the keys themselves are the
                        // suggestions.
                        String mTag = mSnapshot.getKey();
                        autoComplete_tags.add(mTag);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        ac_tag.setAdapter(autoComplete_tags);
        ac_tag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key adds a tag the same way the button does. Returning true consumes
                // only that action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addTag();
                    return true;
                }
                return false;
            }
        });




        bt_submit.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {

                // Only non-empty quote text is required. Whitespace-only text passes this check
                // and is stored as an empty string after trim. With no tags, no "tg" entries are
                // written.
                if (!TextUtils.isEmpty(ed_quote.getText()) && author != null && category != null && tagsArray != null){

                    // push() creates a time-ordered key on the client, so PostKey is known before
                    // anything reaches the server.
                    final DatabaseReference postRef = mDatabase.child("MainTimeline").push();
                    final Map<String, Object> quoteValues = new HashMap<>();
                    quoteValues.put("inx",txt_index.getText());
                    quoteValues.put("Q",ed_quote.getText().toString().trim());
                    quoteValues.put("aID",authorKey);
                    quoteValues.put("C",category);
                    quoteValues.put("la","en");
                    quoteValues.put("COR",getRandomColor());
                    quoteValues.put("CA",ServerValue.TIMESTAMP);
                    // In updateChildren, a key with slashes is a path. Each tag becomes tg/<tag> =
                    // true, merged under the post. A tag containing '/' nests deeper; addTag
                    // refuses '.', '#', '$', '[' and ']', which are not valid in keys.
                    for(String tag : tagsArray){
                        quoteValues.put("/tg/"+tag,true);
                    }
                    final String PostKey = postRef.getKey();
                    if (PostKey != null) {
                        // The listener fires on both success and failure. On failure nothing more
                        // is written and the form stays filled.
                        postRef.updateChildren(quoteValues).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(AddQuoteActivity.this,"Quote could not be added",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Each index node maps post key to true. Category, author and
                                // "Quotes" use the same layout.
                                for (String tag : tagsArray){
                                    mDatabase.child("Tags").child(tag).child(PostKey).setValue(true);
                                }

                                mDatabase.child("Quotes_Category").child(category).child(PostKey).setValue(true);
                                mDatabase.child("Quotes_Author").child(authorKey).child(PostKey).setValue(true);
                                mDatabase.child("Quotes").child(PostKey).setValue(true);
                                // Reads all of "UsersTimeline" once and writes the post key under
                                // every child. With N users, that is N separate writes.
                                FirebaseDatabase.getInstance().getReference().child("UsersTimeline").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        for(DataSnapshot mSnapShot : dataSnapshot.getChildren()){
                                            if (mSnapShot.getKey() != null){
                                                FirebaseDatabase.getInstance().getReference().child("UsersTimeline").child(mSnapShot.getKey()).child(PostKey).setValue(true);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                                // The form is cleared only inside the callback, so it stays filled
                                // until the first write succeeds.
                                ed_quote.getText().clear();
                                tagsArray.clear();
                                tags.removeAllViews();
                                Toast.makeText(AddQuoteActivity.this,"Quote has been added",Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIndexQuery.removeEventListener(mIndexListener);
    }

    @SuppressLint("RtlHardcoded")
    private void addTag(){
        String tag = ac_tag.getText().toString();

        // '.', '#', '$', '[' and ']' are not valid in database keys, so such a tag is not added.
        if(!TextUtils.isEmpty(tag.trim()) && !tag.matches(".*[.#$\\[\\]].*")){
            // Duplicates are kept in the list, but in the update map they collapse to a single tg
            // key.
            tagsArray.add(tag.trim());
            TextView mTextView = new TextView(AddQuoteActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);
            mTextView.setText(tag.trim());
            mTextView.setTextSize(16);
            mTextView.setBackgroundColor(Color.BLUE);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setTypeface(Typeface.DEFAULT);
            mTextView.setGravity(Gravity.CENTER);
            params.setMargins(4,4,4,4);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER;
            mTextView.setLayoutParams(params);
            mTextView.setPadding(20,5,20,5);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chip text equals the trimmed tag, so it matches the list entry.
                    // remove(Object) drops only the first matching entry.
                    String valueTextView = ((TextView) v).getText().toString();
                    tagsArray.remove(valueTextView);
                    tags.removeView(v);

                }
            });
            tags.addView(mTextView);
            // The input is cleared only after a tag is added. Blank or refused input is left as
            // typed.
            ac_tag.getText().clear();
        }
    }

    /**
     * Picks one entry uniformly from color_array. An empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public String getRandomColor(){
        String[] mColors = getResources().getStringArray(R.array.color_array);
        int rnd = new Random().nextInt(mColors.length);

        return mColors[rnd];
    }

    /**
     * Interface definition for a callback to be invoked when an activity result is received.
     */
    public interface DataReceivedListener {

        /**
         * Called when an activity result has been received.
         *
         * @param requestCode The request code of the result.
         * @param resultCode The result code.
         * @param data The intent carrying the result data.
         */
        void onReceived(int requestCode,int resultCode, Intent data);
    }

    /**
     * Only one listener is held. Setting another replaces it.
     */
    DataReceivedListener listener;
    /**
     * Sets the listener that will be invoked when an activity result is received.
     */
    public void setDataReceivedListener(DataReceivedListener listener) {
        this.listener = listener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the listener (callback) has been set, then call the method on the listener.
        // This will let the caller know that the data that they are waiting for is available.
        if(listener != null)
            listener.onReceived(requestCode,resultCode,data);
    }
}
