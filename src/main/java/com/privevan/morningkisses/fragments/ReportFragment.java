/*
 * Shows a dialog listing three report reasons for one post. Tapping a reason writes it for the
 * signed-in user under Reports/Posts/<post key>/<user id>. The write is skipped when no user is
 * signed in or the post key is missing, though the list click still closes the dialog. The only
 * button, labelled Cancel, just dismisses.
 */
package com.privevan.morningkisses.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass for reporting a post.
 */
public class ReportFragment extends DialogFragment {

    private String post_key;


    /**
     * The key goes into the arguments so it survives recreation; onCreateDialog reads it back and
     * passes it on with no check for missing arguments.
     */
    public static ReportFragment newInstance(String postKey) {

        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString("post_key", postKey);
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // May be null if the key was missing; the click handler then writes nothing.
        post_key = bundle.getString("post_key");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Help us to understand the issue");
        // The only button is the positive one, labelled Cancel, and it only dismisses; reporting
        // happens by tapping a list item.
        builder.setPositiveButton("Cancel", new PositiveButtonClickListener());
        // The same strings are shown to the user and stored as the issue value, so changing the
        // wording changes what is saved.
        final String[] mCases = {"It's spam", "It displays a sensitive image", "It's abusive or harmful"};
        builder.setItems(mCases, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FirebaseAuth mAuth;
                DatabaseReference mDatabaseRef;
                mAuth = FirebaseAuth.getInstance();
                if (post_key != null) {
                    if (mAuth.getCurrentUser() != null) {

                        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
                        Map<String, Object> issues = new HashMap<>();
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            // which is the tapped row's index, e.g. tapping the second row gives 1
                            // and stores "It displays a sensitive image".
                            case 0:
                                issues.put("issue", mCases[0]);
                                break;
                            case 1:
                                issues.put("issue", mCases[1]);
                                break;
                            case 2:
                                issues.put("issue", mCases[2]);
                                break;
                        }

                        // Keyed by post and then user id, so a user holds at most one report per
                        // post; reporting again overwrites the issue field.
                        mDatabaseRef.child("Reports").child("Posts").child(post_key).child(mAuth.getCurrentUser().getUid()).updateChildren(issues);

                    }
                }
            }
        });
        return builder.create();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shown as a dialog, the AlertDialog from onCreateDialog holds all the content: a view
        // returned here would be set as the dialog's content before the AlertDialog installs its
        // own, which throws on API 21 and 22.
        return getShowsDialog() ? null : inflater.inflate(R.layout.fragment_report, container, false);
    }


    /**
     * Inner listener for the Cancel button; dismissing here just closes the dialog.
     */
    class PositiveButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }


}
