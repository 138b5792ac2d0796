/*
 * Lets a signed-in user write feedback that is stored as a new child under "Feedback". While the
 * screen is open, it listens to the user's own record at "Users/<uid>" to greet them with the "fN"
 * value and to show the "img" picture. The name it reads is kept and written along with the
 * feedback. Submitting pushes the UID, that name, the trimmed text and a server timestamp. Success
 * shows a thank-you toast and closes the screen, while failure shows an error toast and leaves the
 * text in place.
 */
package com.privevan.morningkisses.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privevan.morningkisses.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FeedBackActivity extends AppCompatActivity {

    /**
     * mUserRef and mUserListener are set only when a user is signed in during onCreate, which is
     * why onDestroy checks the listener before removing it.
     */
    private DatabaseReference mDatabase, mUserRef;
    private FirebaseAuth mAuth;
    private ValueEventListener mUserListener;

    private TextView txt_name;
    private ImageView imageView;
    private EditText editText;

    /**
     * Holds the most recent name read from the user record, and it is reused as the "fN" field of
     * the submitted feedback.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        imageView = findViewById(R.id.imageView);
        txt_name = findViewById(R.id.txt_name);
        editText = findViewById(R.id.editText);
        Button bt_submit = findViewById(R.id.bt_submit);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Centre crop with a person icon placeholder shown while the image loads; at the load site
        // a circle crop is applied on top.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_person_black_24dp);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // With nobody signed in, no user record is read and the greeting stays as the layout
        // defines it.
        if (mAuth.getCurrentUser() != null && mDatabase != null) {
            mUserRef = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid());
            // addValueEventListener returns the listener it registered, and it is kept so
            // onDestroy can detach it.
            mUserListener = mUserRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing "fN" falls back to "Guest": a record with fN "Ana" gives "Hi Ana",
                    // and one without fN gives "Hi Guest".
                    name = dataSnapshot.child("fN").getValue(String.class) == null ? "Guest" : dataSnapshot.child("fN").getValue(String.class);
                    txt_name.setText(String.format("Hi %s", name));
                    if (dataSnapshot.hasChild("img")) {
                        // The image is reloaded only when an "img" child exists; the application
                        // context ties the Glide request to the app's lifetime rather than this
                        // activity's.
                        Glide.with(getApplicationContext()).load(dataSnapshot.child("img").getValue()).apply(options).apply(RequestOptions.circleCropTransform()).into(imageView);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked again at click time, and a click does nothing when no user is
                // signed in or when the text is blank after trimming.
                if (mAuth.getCurrentUser() != null && mDatabase != null) {
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        // push() creates a unique key that orders by creation time, so each
                        // submission becomes its own child.
                        DatabaseReference newRef = mDatabase.child("Feedback").push();
                        Map<String, Object> mapFeedback = new HashMap<>();
                        mapFeedback.put("UID", mAuth.getCurrentUser().getUid());
                        mapFeedback.put("fN", name);
                        mapFeedback.put("feedback", editText.getText().toString().trim());
                        // The server replaces this placeholder with its own write time in
                        // milliseconds since the epoch.
                        mapFeedback.put("CA", ServerValue.TIMESTAMP);
                        // updateChildren writes all four fields under the new key in a single
                        // atomic update.
                        newRef.updateChildren(mapFeedback).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(FeedBackActivity.this, "Your feedback could not be sent.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(FeedBackActivity.this, "Thank you for your feedback.", Toast.LENGTH_LONG).show();
                                // The screen closes only after a successful write, so a failed
                                // send keeps the typed text.
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops reading the user record once the screen is gone.
        if (mUserListener != null)
            mUserRef.removeEventListener(mUserListener);
    }
}
