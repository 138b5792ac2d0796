/*
 * Shows a Yes/Cancel dialog. Yes calls PositiveButton on the host, and Cancel just dismisses the
 * dialog. The host must implement clickButtonListener; both attach callbacks check this and throw
 * if the host does not.
 */
package com.privevan.morningkisses.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LoginFragment extends DialogFragment {

    private clickButtonListener mClickButtonListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to join or log Into Quotes Designer?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host callback is reached only while attached, since onDetach clears
                        // the listener.
                        if (getActivity() != null) {
                            mClickButtonListener.PositiveButton();

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LoginFragment.this.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public LoginFragment() {
        // Required empty public constructor
    }


    /**
     * Places the title in the arguments under "Title".
     */
    public static LoginFragment newInstance(String title) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("Title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time instead of on the
        // first button press.
        if (context instanceof clickButtonListener) {
            mClickButtonListener = (clickButtonListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload repeats the same check only on SDK levels below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof clickButtonListener) {
                mClickButtonListener = (clickButtonListener) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the fragment from holding it after detach.
        mClickButtonListener = null;
    }


    public interface clickButtonListener {
        void PositiveButton();
    }
}
