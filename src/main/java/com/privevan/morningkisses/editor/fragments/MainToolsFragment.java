/*
 * Shows the editor's main toolbar and sends each button either to the host through
 * MainToolsListener or to a dialog that the fragment opens itself. Two flags, passed to
 * newInstance and read back in onCreate, decide whether the upload and post buttons are made
 * visible. The text and stickers buttons share one fragment tag, so opening either one replaces
 * whichever of the two is showing. The host must implement MainToolsListener, and taps that arrive
 * after detach are dropped.
 */
package com.privevan.morningkisses.editor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privevan.morningkisses.R;

@SuppressWarnings("ALL")
public class MainToolsFragment extends Fragment{
    /**
     * Bundle keys for the two flags; keeping them in the arguments lets them survive the fragment
     * being recreated.
     */
    private static final String ARG_Admin = "Admin";
    private static final String ARG_Post = "isPost";
    private Button upload;
    private Button ma_post;
    private MainToolsListener mListener;
    private boolean Admin;
    private boolean isPost;
    /**
     * Use this factory instead of the constructor so the flags reach onCreate through the
     * arguments.
     */
    public static MainToolsFragment newInstance(boolean Admin,boolean isPost) {
        MainToolsFragment fragment = new MainToolsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_Admin, Admin);
        args.putBoolean(ARG_Post,isPost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false and neither extra button is made visible.
        if (getArguments() != null) {
            Admin = getArguments().getBoolean(ARG_Admin);
            isPost= getArguments().getBoolean(ARG_Post);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_main_tools, container, false);
        Button bt_background=v.findViewById(R.id.ma_background);
        Button bt_stickers=v.findViewById(R.id.ma_stickers);
        Button bt_text=v.findViewById(R.id.ma_text);
        Button bt_share=v.findViewById(R.id.ma_share);
        Button bt_save=v.findViewById(R.id.ma_save);
        upload=v.findViewById(R.id.ma_upload);
        ma_post=v.findViewById(R.id.ma_post);
        // Visibility is only ever raised here; otherwise the buttons keep the state the layout
        // gives them.
        if (Admin) {
            upload.setVisibility(View.VISIBLE);
        }
        if (isPost) {
            ma_post.setVisibility(View.VISIBLE);
        }
        bt_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.background();
                }
            }
        });
        bt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, and the tap is then ignored.
                if (getActivity()!=null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Any dialog already shown under MyDialogFragment is removed in the same
                    // transaction, so only one stays open, and addToBackStack lets Back undo the
                    // show.
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    DialogFragment newFragment = AddTextFragment.newInstance("1", "2");
                    newFragment.show(transaction, "MyDialogFragment");
                }
            }
        });

        bt_stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()!=null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment prev=getActivity().getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
                    if (prev!=null){
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    // This uses the same MyDialogFragment tag as the text dialog, so each one
                    // replaces the other.
                    DialogFragment newFragment = StickersFragment.newInstance();
                    newFragment.show(transaction,"MyDialogFragment");
                }
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null checks drop taps that arrive after onDetach has cleared the listener.
                if (mListener != null) {
                    mListener.save();
                }
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.ShareImage();
                }
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.upload();
                }
            }
        });
        ma_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.post();
                }
            }
        });
        return v;

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MainToolsListener, or attaching throws.
        if (context instanceof MainToolsListener) {
            mListener = (MainToolsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Deprecated
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older callback repeats the check only below API 23.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            if (activity instanceof MainToolsListener) {
                mListener = (MainToolsListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callbacks, one for each button the fragment does not handle itself.
     */
    public interface MainToolsListener {
        void background();
        void upload();
        void post();
        void save();
        void ShareImage();
    }
}
