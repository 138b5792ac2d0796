/*
 * Shows the bundled privacy policy page in a WebView inside a dialog, in one of two modes chosen
 * by an int argument. Mode 2 only displays the policy: the checkbox and agree button are hidden
 * and the cancel button becomes Close. Any other mode asks the user to tick the checkbox and press
 * agree, which reports the mode to the host activity and closes the dialog. The host must
 * implement OnPrivacyPolicyListener or attaching fails.
 */
package com.privevan.morningkisses.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PrivacyPolicyFragment.OnPrivacyPolicyListener} interface
 * to handle interaction events.
 * Use the {@link PrivacyPolicyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrivacyPolicyFragment extends DialogFragment {

    private static final String ARG_PARAM = "callBackType";


    /**
     * Stays 0 when no arguments were set. That is not 2, so the dialog then shows the accept flow.
     */
    private int mCallBackType;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null while
     * detached.
     */
    private OnPrivacyPolicyListener mListener;

    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param callBackType If = 1, must accept policy agreement, if callBackType = 2, just open info privacy policy
     * @return A new instance of fragment PrivacyPolicyFragment.
     */
    public static PrivacyPolicyFragment newInstance(int callBackType) {
        // The mode goes into the arguments, not a field, so it survives the fragment being
        // recreated and is read back in onCreate.
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, callBackType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallBackType = getArguments().getInt(ARG_PARAM);
        }
        // The style is set in onCreate because it must be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.FILL_HORIZONTAL;
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        WebView webView = view.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        Button bt_agree_policy = view.findViewById(R.id.bt_agree_policy);
        Button bt_cancel_policy = view.findViewById(R.id.bt_cancel_policy);
        final AppCompatCheckBox cb_policy = view.findViewById(R.id.cb_policy);

        // In info-only mode, nothing can call the listener: agree is hidden and Close just
        // dismisses.
        if (mCallBackType == 2){
            cb_policy.setVisibility(View.GONE);
            bt_agree_policy.setVisibility(View.GONE);
            bt_cancel_policy.setText("Close");

        }

        cb_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agree button is enabled only while the box is ticked.
                if (!cb_policy.isChecked()) {
                    bt_agree_policy.setEnabled(false);

                } else {
                    bt_agree_policy.setEnabled(true);

                }
            }
        });

        bt_agree_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-checks the box, so a press while it is unticked does nothing.
                if (cb_policy.isChecked()) {
                    mListener.onCallBackPolicy(mCallBackType);
                    dismiss();


                }

            }
        });

        bt_cancel_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Reports the stored mode without any button press; the null check keeps it harmless while
     * detached.
     */
    public void onLoginPolicy() {

        if (mListener != null) {
            mListener.onCallBackPolicy(mCallBackType);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host does not implement the interface, since
        // agree would otherwise have no one to notify.
        if (context instanceof PrivacyPolicyFragment.OnPrivacyPolicyListener) {
            mListener = (PrivacyPolicyFragment.OnPrivacyPolicyListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnPrivacyPolicyListener {

        void onCallBackPolicy(int callBackType);
    }

}
