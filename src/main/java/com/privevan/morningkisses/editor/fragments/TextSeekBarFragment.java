/*
 * Shows a single seek bar used to set the text shadow size, plus a back button that pops the
 * activity's fragment back stack. The bar starts at the currentProgress argument times factor and
 * is capped at Max. Every move reports position divided by 10 to the host's ShadowSizeListener.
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

public class TextSeekBarFragment extends Fragment {


    private ShadowSizeListener mListener;



    public TextSeekBarFragment() {
        // Required empty public constructor
    }

    /**
     * An instance method that returns a new fragment carrying Max, currentProgress and factor
     * under the keys read back in onCreateView.
     */
    public TextSeekBarFragment newInstance(int Max, float currentProgress, float factor) {


        TextSeekBarFragment fragment = new TextSeekBarFragment();

        Bundle args = new Bundle();
        args.putInt("Max",Max );
        args.putFloat("currentProgress",currentProgress );
        args.putFloat("factor",factor );

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_text_seekbar, container, false);

        Button tt_back = view.findViewById(R.id.tt_back);
        final SeekBar seekBar = view.findViewById(R.id.seekBar);


        // Get Sized
        int Max = getArguments().getInt("Max");
        float currentProgress = getArguments().getFloat("currentProgress") ;
        float factor = getArguments().getFloat("factor");


        // Max without Factor
        seekBar.setMax(Max);
        // current progress without Factor
        seekBar.setProgress((int) (currentProgress * factor));
        // Attached after the initial setProgress, so the starting value is not reported back to
        // the host.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // set the result from seekbar to the interface size shadow / 10
                mListener.setShadowSize(progress/10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        tt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity()!=null){
                    // Pops the top back-stack entry of the activity's manager.
                    getActivity().getSupportFragmentManager().popBackStack();
                }


            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binds the host on API 23 and above and throws if the host does not implement
        // ShadowSizeListener.
        if (context instanceof ShadowSizeListener) {
            this.mListener = (ShadowSizeListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this Activity overload does the same binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof ShadowSizeListener) {
                this.mListener = (ShadowSizeListener) activity;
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



    public interface ShadowSizeListener {

        void setShadowSize(float size);


    }



}
