package com.privevan.morningkisses.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privevan.morningkisses.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Edits the signed-in user's name, username, bio and private-account flag in Users/{uid}.
 */
public class SetupActivity extends AppCompatActivity {

    private DatabaseReference mUser;
    private EditText ed_name, ed_username, ed_bio;
    private CheckBox cb_private;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ed_name = findViewById(R.id.ed_name);
        ed_username = findViewById(R.id.ed_username);
        ed_bio = findViewById(R.id.ed_bio);
        cb_private = findViewById(R.id.cb_private);
        Button bt_save = findViewById(R.id.bt_save);
        mUser = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());

        // A single read, so the values being typed are not overwritten.
        mUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ed_name.setText(dataSnapshot.child("fN").getValue(String.class));
                ed_username.setText(dataSnapshot.child("UN").getValue(String.class));
                ed_bio.setText(dataSnapshot.child("BI").getValue(String.class));
                // The account is private whenever a "pRv" child exists.
                cb_private.setChecked(dataSnapshot.child("pRv").exists());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ed_name.getText().toString().trim();
                String username = ed_username.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(SetupActivity.this, "Enter your name", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(username)) {
                    Toast.makeText(SetupActivity.this, "Enter a username", Toast.LENGTH_LONG).show();
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("fN", name);
                    map.put("UN", username);
                    map.put("BI", ed_bio.getText().toString().trim());
                    // A null value in updateChildren removes "pRv".
                    map.put("pRv", cb_private.isChecked() ? true : null);
                    mUser.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(SetupActivity.this, "Saved", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
