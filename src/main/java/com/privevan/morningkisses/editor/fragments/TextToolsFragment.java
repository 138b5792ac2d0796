/*
 * Wires a panel of eleven buttons that act on a text layer. The host is cast to TextToolsListener
 * in onAttach and cleared in onDetach. Nine buttons call the matching listener method directly.
 * The font and shadow buttons go through showPanel, which swaps the content of R.id.bottom_gallery
 * in one back-stack transaction, so popping that entry brings this panel back.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privevan.morningkisses.R;

/**
 * Tools for the selected text layer. Most buttons only notify the host; shadow and font open
 * their panels in R.id.bottom_gallery, with a back-stack entry their back button pops.
 */
public class TextToolsFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDetach. The click handlers call it without a null check, so
     * they depend on the fragment being attached when a button is tapped.
     */
    private TextToolsListener mListener;

    public TextToolsFragment() {
        // Required empty public constructor
    }

    /**
     * This is an instance method, so a caller needs an instance first, as in new
     * TextShadowFragment().newInstance() below. It returns a new fragment, not this one.
     */
    public TextToolsFragment newInstance() {

        return new TextToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must contain all eleven button ids below. If one is missing, findViewById
        // returns null and the matching setOnClickListener call throws.
        View view = inflater.inflate(R.layout.fragment_text_tools, container, false);

        Button tt_edit = view.findViewById(R.id.tt_edit);
        Button tt_font = view.findViewById(R.id.tt_font);
        Button tt_color = view.findViewById(R.id.tt_color);
        Button tt_left = view.findViewById(R.id.tt_left);
        Button tt_center = view.findViewById(R.id.tt_center);
        Button tt_right = view.findViewById(R.id.tt_right);
        Button tt_stroke = view.findViewById(R.id.tt_stroke);
        Button tt_shadow = view.findViewById(R.id.tt_shadow);
        Button tt_highlight = view.findViewById(R.id.tt_highlight);
        Button tt_up = view.findViewById(R.id.tt_up);
        Button tt_down = view.findViewById(R.id.tt_down);

        tt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.Edit();
            }
        });

        tt_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FontsFragment is built with its no-argument constructor and receives no
                // arguments.
                showPanel(new FontsFragment());
            }
        });

        tt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.Color();
            }
        });

        // The left, center and right buttons map to LeftText, CenterText and RightText
        // respectively.
        tt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.LeftText();
            }
        });

        tt_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.CenterText();
            }
        });

        tt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.RightText();
            }
        });

        tt_stroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.Stroke();
            }
        });

        tt_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the instance-method newInstance pattern shared by these panels.
                showPanel(new TextShadowFragment().newInstance());
            }
        });

        tt_highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.Highlight();
            }
        });

        // tt_up calls UpView and tt_down calls DownView. The fragment passes no layer or position;
        // the host decides what to act on.
        tt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.UpView();
            }
        });

        tt_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.DownView();
            }
        });

        return view;
    }

    /**
     * Replaces this panel with the given one; its back button pops back to this one.
     */
    private void showPanel(Fragment fragment) {
        // getActivity is null once detached, and then the tap does nothing.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // replace removes every fragment currently in R.id.bottom_gallery and adds the new
            // panel in its place.
            ft.replace(R.id.bottom_gallery, fragment);
            // The unnamed back-stack entry records the removal, so one popBackStack puts the
            // previous content back.
            ft.addToBackStack(null);
            // commit is applied asynchronously on a later main-thread pass, and it throws if
            // called after the activity has saved its state.
            ft.commit();
        }
    }

    /**
     * The host must implement TextToolsListener, otherwise attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextToolsListener) {
            this.mListener = (TextToolsListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Repeats the check only below API 23. Marked final so it cannot be overridden.
     */
    @Override
    public final void onAttach(@NonNull Activity activity) {
        // super.onAttach is called first, as the framework requires for lifecycle callbacks.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof TextToolsListener) {
                this.mListener = (TextToolsListener) activity;
            }else{
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host so the detached fragment no longer holds the activity.
        mListener = null;
    }

    /**
     * The host applies each action to its current text layer.
     */
    public interface TextToolsListener {

        /**
         * The three alignment calls carry no argument; the host knows which text layer is current.
         */
        void CenterText();
        void RightText();
        void LeftText();

        void DownView();
        void UpView();

        /**
         * Called by the tt_highlight, tt_edit, tt_color and tt_stroke buttons respectively.
         */
        void Highlight();
        void Edit();
        void Color();
        void Stroke();

    }
}
