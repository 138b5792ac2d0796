package com.privevan.morningkisses.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.privevan.morningkisses.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Creates the Users record of a Google account that has none, signs it in to Firebase and
 * restarts the app through WelcomeActivity.
 */
public class RegisterActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private GoogleSignInAccount account;
    private EditText ed_name, ed_username;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAuth = FirebaseAuth.getInstance();
        mProgress = new ProgressDialog(this);
        // MainActivity passes nothing: the account is the one just signed in to Google.
        account = GoogleSignIn.getLastSignedInAccount(this);
        ed_name = findViewById(R.id.ed_name);
        ed_username = findViewById(R.id.ed_username);
        Button bt_register = findViewById(R.id.bt_register);
        ed_name.setText(account.getDisplayName());

        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = ed_name.getText().toString().trim();
                final String username = ed_username.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(RegisterActivity.this, "Enter your name", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(username)) {
                    Toast.makeText(RegisterActivity.this, "Enter a username", Toast.LENGTH_LONG).show();
                } else {
                    mProgress.setMessage("Registering ....");
                    mProgress.show();
                    AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                    mAuth.signInWithCredential(credential).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                mProgress.dismiss();
                                Toast.makeText(RegisterActivity.this, "Sign in failed", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Map<String, Object> user = new HashMap<>();
                            user.put("e", account.getEmail());
                            user.put("fN", name);
                            user.put("UN", username);
                            if (account.getPhotoUrl() != null) {
                                user.put("img", account.getPhotoUrl().toString());
                            }
                            user.put("CA", ServerValue.TIMESTAMP);
                            FirebaseDatabase.getInstance().getReference().child("Users").child(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                                    .updateChildren(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    mProgress.dismiss();
                                    // As MainActivity.restartActivity: the app starts again at
                                    // WelcomeActivity, now signed in; the old MainActivity goes.
                                    Intent intent = new Intent(RegisterActivity.this, WelcomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
