/*
 * Lets the user set a shadow's X and Y offsets with two seek bars and sends every change to the
 * hosting activity through DistanceShadowListener. The arguments give the bars' maximum, the
 * current offsets and a factor that places them on the bars, and progress p reports an offset of
 * (p - 100) / 10. The back button pops the fragment off the activity's back stack. The host must
 * implement the listener, which is stored on attach and cleared on detach.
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
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.privevan.morningkisses.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DistanceSeekBarFragment.DistanceShadowListener} interface
 * to handle interaction events.
 * Use the {@link DistanceSeekBarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressWarnings("all")
public class DistanceSeekBarFragment extends Fragment {

    /**
     * Host callback; the seek bar listeners call it without a check, so they rely on the fragment
     * being attached.
     */
    private DistanceShadowListener mListener;

    /**
     * Builds a separate fragment holding the arguments that onCreateView reads; the instance it is
     * called on is left unchanged.
     */
    public DistanceSeekBarFragment newInstance(int max, float currentXProgress, float currentYProgress, float factor) {
        DistanceSeekBarFragment fragment = new DistanceSeekBarFragment();
        Bundle args = new Bundle();
        args.putInt("Max", max);
        args.putFloat("currentXProgress", currentXProgress);
        args.putFloat("currentYProgress", currentYProgress);
        args.putFloat("factor", factor);
        fragment.setArguments(args);
        return fragment;
    }

    public DistanceSeekBarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distance_shadow, container, false);

        Button btn_back = view.findViewById(R.id.tt_back);
        SeekBar xSeekBar = view.findViewById(R.id.xSeekBar);
        SeekBar ySeekBar = view.findViewById(R.id.ySeekBar);

        // Without arguments the bars keep their layout defaults and get no listeners, and the back
        // button does nothing.
        if(getArguments()!=null) {
            int max=getArguments().getInt("Max");
            float currentXProgress=getArguments().getFloat("currentXProgress");
            float currentYProgress=getArguments().getFloat("currentYProgress");
            float factor=getArguments().getFloat("factor");

            // Both bars share this maximum, and progress 100 stands for a zero offset.
            xSeekBar.setMax(max);
            // currentXProgress is truncated to int before being multiplied by the factor. For
            // example, 2.7 with factor 10 gives 100 + 2 * 10 = 120.
            xSeekBar.setProgress((int) (100.0f + (int) currentXProgress * factor));
            xSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 130 reports 3.0, 100 reports 0 and 50 reports -5.0; with a factor
                    // of 10 this reverses the starting position set above for whole offsets.
                    mListener.setWidthShadowSize((progress-100.0f)/10.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            ySeekBar.setMax(max);
            // Same mapping as the X bar: the current value is truncated, multiplied by the factor
            // and added to 100.
            ySeekBar.setProgress((int) (100.0f + (int) currentYProgress * factor));
            ySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same mapping as the X bar, reported as the height offset.
                    mListener.setHightShadowSize((progress-100.0f)/10.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity is null once the fragment is detached, leaving no back stack to
                    // pop.
                    if (getActivity()!=null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

        return  view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here at attach rather than on the first drag.
        if (context instanceof DistanceShadowListener) {
            mListener = (DistanceShadowListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @Deprecated
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload assigns the listener only below API 23, and being final it cannot be
        // changed by a subclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof DistanceShadowListener) {
                mListener = (DistanceShadowListener) activity;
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

    public interface DistanceShadowListener {
        /**
         * Offsets arrive as (progress - 100) / 10, so a bar at 100 reports zero.
         */
        void setHightShadowSize(float offset);
        void setWidthShadowSize(float offset);
    }
}
