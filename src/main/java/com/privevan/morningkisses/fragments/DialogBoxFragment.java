/*
 * Shows a confirm dialog whose message, button text and action key come from newInstance
 * arguments, and reports confirmation to the hosting context. The key picks which of the two
 * listener methods runs on confirm. It also serves as the SharedPreferences name for the "don't
 * show" checkbox. onAttach requires the host to implement the listener, and onDetach drops that
 * reference.
 */
package com.privevan.morningkisses.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;

public class DialogBoxFragment extends DialogFragment {

    private static final String _key = "key";
    private static final String _txt_message = "txt_message";
    private static final String _txt_botton = "txt_botton";

    private String key;
    private String message;
    private String txtBotton;

    private OnDialogBoxFragmentListener mListener;

    public DialogBoxFragment() {
    }

    /**
     * The key decides the confirm action and the preference name. The message and button text are
     * shown as given.
     */
    public static DialogBoxFragment newInstance(String key, String txt_message, String txt_botton) {
        DialogBoxFragment fragment = new DialogBoxFragment();
        Bundle args = new Bundle();
        args.putString(_key, key);
        args.putString(_txt_message, txt_message);
        args.putString(_txt_botton, txt_botton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three fields stay null, and key.equals in the confirm handler
        // would then throw.
        if (getArguments() != null) {
            key = getArguments().getString(_key);
            message = getArguments().getString(_txt_message);
            txtBotton = getArguments().getString(_txt_botton);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Centers the dialog window horizontally before inflating its layout.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
        }

        View view = inflater.inflate(R.layout.dialog_box, container, false);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_comfirm = view.findViewById(R.id.bt_comfirm);
        CheckBox cb_dont_show = view.findViewById(R.id.cb_dont_show);
        TextView txt_message = view.findViewById(R.id.txt_message);
        txt_message.setText(message);
        bt_comfirm.setText(txtBotton);

        bt_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact key "FirstDesign" runs the first-design callback. Any other key
                // runs the sign-in callback, and the dialog closes afterward either way.
                if (key.equals("FirstDesign")) {
                    mListener.OnFirstDesignConfirm_Listener();
                } else {
                    mListener.OnsignInConfirm_Listener();
                }

                dismiss();
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cb_dont_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    // getPreferences opens preferences private to the hosting activity, so the
                    // stored flag is visible only to that activity.
                    SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();

                    // Each click writes the checkbox's current state under the dialog's key.
                    // Unchecking writes false instead of removing the entry, and apply saves in
                    // the background.
                    if (cb_dont_show.isChecked()) {
                        prefsEditor.putBoolean(key, true);
                    } else {
                        prefsEditor.putBoolean(key, false);
                    }

                    prefsEditor.apply();
                }

            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any host that does not implement OnDialogBoxFragmentListener fails at attach time with a
        // RuntimeException, before any button can be pressed.
        if (context instanceof OnDialogBoxFragmentListener) {
            mListener = (OnDialogBoxFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog stops holding the host once it is detached.
        mListener = null;
    }

    public interface OnDialogBoxFragmentListener {
        void OnFirstDesignConfirm_Listener();

        void OnsignInConfirm_Listener();
    }
}
