/*
 * Shows a seek bar plus colour and back buttons, and forwards the user's choices to the host
 * activity through StrokeListener. newInstance stores the bar settings in the arguments, and
 * onCreateView reads them back. The host is captured in onAttach and dropped in onDetach, so the
 * callbacks only reach it while the fragment is attached. Back pops the activity's fragment back
 * stack.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privevan.morningkisses.R;

/**
 * Seekbar that sends a stroke width to the host, a stroke colour button and a back button.
 */
public class TextStrokeFragment extends Fragment {


    /**
     * The host activity. The seek bar and colour button call it without a null check, so they
     * depend on the fragment being attached.
     */
    private StrokeListener mListener;

    public TextStrokeFragment() {
        // Required empty public constructor
    }

    /**
     * The bar works in scaled units: it starts at currentProgress * factor and sends progress /
     * factor. Example: currentProgress 4 with factor 10 starts at 40, and dragging to 55 sends 5.5.
     */
    public TextStrokeFragment newInstance(int Max, float currentProgress, float factor) {


        TextStrokeFragment fragment = new TextStrokeFragment();

        // Arguments, not fields, carry the settings, so they are still there when the framework
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("Max",Max );
        args.putFloat("currentProgress",currentProgress );
        args.putFloat("factor",factor );

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_text_stroke, container, false);

        Button tt_back = view.findViewById(R.id.tt_back);
        Button tt_color = view.findViewById(R.id.tt_color);
        SeekBar seekBar = view.findViewById(R.id.seekBar);


        // Needs the arguments from newInstance. Max is in scaled units: for example, Max 100 with
        // factor 10 allows widths up to 10.
        int Max = getArguments().getInt("Max");
        float currentProgress = getArguments().getFloat("currentProgress") ;
        final float factor = getArguments().getFloat("factor");


        // Max without Factor
        seekBar.setMax(Max);
        // current progress without Factor
        seekBar.setProgress((int) (currentProgress * factor));
        // Attached after setProgress, so the initial position is not reported.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // factor is a float, so this divides as a float (progress 7 with factor 2 sends
                // 3.5). factor must be non-zero. fromUser is ignored, so later calls to
                // setProgress from code also report.
                mListener.setStroke(progress/factor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        tt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setStrokeColor();
            }
        });


        tt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getActivity() is null once the fragment is detached; in that case the tap does
                // nothing.
                if(getActivity()!=null){
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StrokeListener, otherwise attaching throws.
        if (context instanceof StrokeListener) {
            this.mListener = (StrokeListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload sets the listener; on later versions the Context overload
        // does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof StrokeListener) {
                this.mListener = (StrokeListener) activity;
            }else{
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer points at the activity after detaching.
        mListener = null;
    }


    /**
     * setStroke receives the unscaled width (progress / factor). setStrokeColor takes no argument,
     * so the host chooses the colour.
     */
    public interface StrokeListener {

        void setStroke(float stroke);
        void setStrokeColor();

    }

}
