/*
 * Shows a waiting dialog with a spinner and a banner ad, then shows a final message when
 * onCompletePressed is called. newInstance stores the message and the close button label in the
 * arguments, and onCreate reads them back. The hosting context must implement
 * OnConfirmFragmentListener, or attaching throws.
 */
package com.privevan.morningkisses.editor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Use the {@link ConfirmFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressWarnings("all")
public class ConfirmFragment extends DialogFragment {
    // the fragment initialization parameters
    private static final String Text_Message = "Text_Message";
    private static final String Confirm_Yes = "Confirm_Yes";
    private static final String Confirm_No = "Confirm_No";

    private View rootView;
    private TextView txt_message;
    private Button bt_close;
    private ProgressBar pb_loading;

    private String TextMessage;
    private String ConfirmNo;
    private String ConfirmYes;
    private OnConfirmFragmentListener mListener;

    public ConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are restored when the fragment is recreated, unlike constructor parameters.
     */
    public static ConfirmFragment newInstance(String msg,String confirmNo) {
        ConfirmFragment fragment = new ConfirmFragment();
        Bundle args = new Bundle();
        args.putString(Text_Message, msg);
        args.putString(Confirm_No, confirmNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            TextMessage = getArguments().getString(Text_Message);
            ConfirmNo = getArguments().getString(Confirm_No);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // FILL_HORIZONTAL stretches the dialog window across the screen width.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        }

        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_confirm, container, false);

        pb_loading=rootView.findViewById(R.id.pb_loading);
        bt_close=rootView.findViewById(R.id.bt_close);
        txt_message=rootView.findViewById(R.id.txt_message);

        // The dialog always opens on this waiting text; onCompletePressed replaces it.
        txt_message.setText("Please wait....");

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = rootView.findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // Asks for ads rated no higher than T through the AdMob network extras.
        extras.putString("max_ad_content_rating", "T");
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mAdView.loadAd(request);

        // The close button carries the label passed as confirmNo and only dismisses the dialog.
        bt_close.setText( ConfirmNo);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return  rootView;
    }

    /**
     * Called before onCreateView, when rootView is still null, the message is dropped rather than
     * kept for later.
     */
    public void onCompletePressed(String msg) {
        if(rootView!=null){
            txt_message.setText(msg);
            bt_close.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing on attach makes a host without the listener fail at once instead of later.
        if (context instanceof OnConfirmFragmentListener) {
            mListener = (OnConfirmFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment keeps no hold on the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnConfirmFragmentListener {
        void OnConfirm_Yes_tListener();

    }

}
