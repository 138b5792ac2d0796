package com.privevan.morningkisses.editor.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privevan.morningkisses.R;

import java.io.IOException;

/**
 * Row of the fonts in assets/fonts, each written in its own face. A tap sends the typeface and
 * its file name, which the host saves as F and reloads as "fonts/" + F.
 */
public class FontsFragment extends Fragment {


    private FontsListener mListener;

    public FontsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fonts, container, false);

        Button tt_back = view.findViewById(R.id.tt_back);
        LinearLayout fonts_list = view.findViewById(R.id.fonts_list);

        String[] fonts = new String[0];
        try {
            fonts = inflater.getContext().getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (final String file : fonts) {
            final Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/" + file);
            TextView textView = new TextView(inflater.getContext());
            // The name without its extension, so "Roboto Regular.ttf" shows "Roboto Regular".
            textView.setText(file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file);
            textView.setTypeface(font);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(24, 0, 24, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.Font(font, file);
                }
            });
            fonts_list.addView(textView);
        }

        tt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pops the activity's back stack only while attached.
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
        // The host must implement FontsListener, otherwise attaching throws.
        if (context instanceof FontsListener) {
            this.mListener = (FontsListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Repeats the check only below API 23. Marked final so it cannot be overridden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof FontsListener) {
                this.mListener = (FontsListener) activity;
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


    public interface FontsListener {

        void Font(Typeface Font, String fileName);

    }

}
