/*
 * Shows a small row of sticker tools with four buttons and passes each tap to the host activity
 * through StirckerToolsListener. The two flip buttons share one setFlip call and pass a mode
 * number, horizontal as 1 and vertical as 2. The other two buttons call UpStircker and
 * DownViewStircker. The fragment keeps no state apart from the listener, which is bound in
 * onAttach and cleared in onDetach.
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

import com.privevan.morningkisses.R;

public class StirckerToolsFragment extends Fragment {


    /**
     * Host activity; onAttach throws if the host does not implement the interface.
     */
    private StirckerToolsListener mListener;

    public StirckerToolsFragment() {
        // Required empty public constructor
    }

    /**
     * Declared as an instance method, so the caller needs a fragment object already; it returns a
     * new fragment with no arguments.
     */
    public StirckerToolsFragment newInstance() {

        return new StirckerToolsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stickers_tools, container, false);

        Button st_up = view.findViewById(R.id.st_up);
        Button st_down = view.findViewById(R.id.st_down);
        Button st_flip_h = view.findViewById(R.id.st_flip_h);
        Button st_flip_v = view.findViewById(R.id.st_flip_v);

        st_flip_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 stands for the horizontal flip button.
                mListener.setFlip(1);
            }
        });

        st_flip_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 stands for the vertical flip button.
                mListener.setFlip(2);
            }
        });


        st_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.UpStircker();
            }
        });

        st_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.DownViewStircker();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Context overload is the one that binds the listener on API 23 and above.
        if (context instanceof StirckerToolsListener) {
            this.mListener = (StirckerToolsListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this Activity overload carries out the same check and binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof StirckerToolsListener) {
                this.mListener = (StirckerToolsListener) activity;
            }else{
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * setFlip's Mode argument takes 1 or 2, as sent by the two flip buttons.
     */
    public interface StirckerToolsListener {

        void setFlip(int Mode);

        void UpStircker();
        void DownViewStircker();

    }
}
