/*
 * Shows the text-highlight panel: one button toggles the highlight, one asks for its colour, and
 * two seek bars set its size and corner rounding. Each seek bar takes a maximum, a current value
 * and a factor from the arguments. The bar's integer position is the value times the factor, and
 * each move sends position divided by the factor back to the host's HighlightListener. Back pops
 * the activity's fragment back stack.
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

public class TextHighlightFragment extends Fragment {


    private HighlightListener mListener;

    public TextHighlightFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here must match the names read in onCreateView. Example: factorSize 10 and
     * currentProgressSize 2.5 start the bar at 25, and moving it to 30 reports a size of 3.0.
     */
    public TextHighlightFragment newInstance(int MaxSize, float currentProgressSize, float factorSize, int MaxRound, float currentProgressRound, float factorRound) {

        // Arguments are kept in a Bundle so the fragment can be rebuilt from them.
        Bundle args = new Bundle();

        TextHighlightFragment fragment = new TextHighlightFragment();

        args.putInt("MaxSize",MaxSize );
        args.putFloat("currentProgressSize",currentProgressSize );
        args.putFloat("factorSize",factorSize );

        args.putInt("MaxRound",MaxRound );
        args.putFloat("currentProgressRound",currentProgressRound );
        args.putFloat("factorRound",factorRound );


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
        View view = inflater.inflate(R.layout.fragment_text_highlight, container, false);

        Button tt_enable_highlight = view.findViewById(R.id.tt_enable_highlight);
        Button tt_color_highlight = view.findViewById(R.id.tt_color_highlight);
        Button tt_back = view.findViewById(R.id.tt_back);

        SeekBar seekBar_round = view.findViewById(R.id.seekBar_round);
        SeekBar seekBar_size = view.findViewById(R.id.seekBar_size);

        tt_enable_highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setEnableHighligh();
            }
        });

        tt_color_highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setHighligh();
            }
        });



        // Configurar tamaño del resaltado
        final int MaxSize = getArguments().getInt("MaxSize");
        final float currentProgressSize = getArguments().getFloat("currentProgressSize") ;
        final float factorSize = getArguments().getFloat("factorSize");

        // Max without Factor
        seekBar_size.setMax(MaxSize);
        // current progress without Factor
        seekBar_size.setProgress((int) (currentProgressSize * factorSize));
        // The listener is attached after setProgress, so the starting position is not sent back to
        // the host.
        seekBar_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // set the result from seekbar to the interface to set the size  with formule
                mListener.setHighlightSize(progress/factorSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Configurar redondeo del resaltado
        final int MaxRound = getArguments().getInt("MaxRound");
        final float currentProgressRound = getArguments().getFloat("currentProgressRound") ;
        final float factorRound = getArguments().getFloat("factorRound");

        // Max without Factor
        seekBar_round.setMax(MaxRound);
        // current progress without Factor
        seekBar_round.setProgress((int) (currentProgressRound * factorRound));
        seekBar_round.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // set the result from seekbar to the interface to set the round  with formule
                mListener.setHighlightRound(progress/factorRound);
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
                    // Pops the top back-stack entry of the activity's manager; this only closes
                    // this panel if the panel was added to that back stack.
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
        // HighlightListener.
        if (context instanceof HighlightListener) {
            this.mListener = (HighlightListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this Activity overload does the same binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof HighlightListener) {
                this.mListener = (HighlightListener) activity;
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
     * Size and round arrive already divided by their factors, in the host's own units.
     */
    public interface HighlightListener {

        void setEnableHighligh();
        void setHighligh();

        void setHighlightSize(float size);
        void setHighlightRound(float round);

    }
}
