/*
 * Shows the text-shadow menu: buttons for shadow colour, turning the shadow on or off, size and
 * distance, plus back. Each option button only forwards the tap to the host's TextShadowListener,
 * and the host decides what happens next. The back button pops the activity's fragment back stack.
 * The listener is bound in onAttach and cleared in onDetach.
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

public class TextShadowFragment extends Fragment{

    private boolean isShadow = false;

    private TextShadowListener mListener;
    public TextShadowFragment() {
        // Required empty public constructor
    }

    /**
     * An instance method that returns a new fragment with no arguments.
     */
    public TextShadowFragment newInstance() {


        return new TextShadowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_text_shadow, container, false);

        Button tt_back = view.findViewById(R.id.tt_back);
        Button tt_enable_shadow = view.findViewById(R.id.tt_enable_shadow);

        Button tt_DistanceShadow = view.findViewById(R.id.tt_DistanceShadow);
        Button tt_sizeShadow = view.findViewById(R.id.tt_sizeShadow);

        Button tt_color = view.findViewById(R.id.tt_color);



        tt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The null check skips the call if the fragment has been detached and mListener
                // cleared.
                if (mListener != null) {
                    mListener.SetShadowColor();
                }
            }
        });


        tt_enable_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListener != null) {
                    mListener.enable_shadow();
                }


            }
        });

        tt_sizeShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the tap straight to the host's sizeShadow handler; the size value itself
                // is not set in this menu.
                mListener.sizeShadow();

            }
        });


        tt_DistanceShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guarded the same way as the colour button.
                if (mListener != null) {
                    mListener.setDistanceShadow();
                }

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
        // TextShadowListener.
        if (context instanceof TextShadowListener) {
            this.mListener = (TextShadowListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this Activity overload does the same binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof TextShadowListener) {
                this.mListener = (TextShadowListener) activity;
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
     * Every method takes no arguments, because each one only signals which button was pressed.
     */
    public interface TextShadowListener {

        void SetShadowColor();

        void enable_shadow();
        void sizeShadow();
        void setDistanceShadow();
    }

}
