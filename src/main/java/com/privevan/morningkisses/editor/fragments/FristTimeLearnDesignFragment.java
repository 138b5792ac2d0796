package com.privevan.morningkisses.editor.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shown by the editor on its first start with the first Help entry: title, thumbnail and a button
 * that opens the video. Showing it sets "HowTodesign" in the host's getPreferences, which the
 * host checks, so it shows once.
 */
public class FristTimeLearnDesignFragment extends DialogFragment {
    private static final String ARG_KEY = "Key";
    private static final String ARG_TITLE = "Title";
    private static final String ARG_VIDEO_IMAGE = "VideoImage";

    public FristTimeLearnDesignFragment() {
        // Required empty public constructor
    }

    /**
     * key is the video id, videoImage the thumbnail URL.
     */
    public static FristTimeLearnDesignFragment newInstance(String key, String title, String videoImage) {
        FristTimeLearnDesignFragment fragment = new FristTimeLearnDesignFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VIDEO_IMAGE, videoImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DIALOG);
        requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("HowTodesign", true).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_frist_time_learn_design, container, false);

        TextView txt_title = view.findViewById(R.id.txt_title);
        ImageView img_video = view.findViewById(R.id.img_video);
        Button bt_watch = view.findViewById(R.id.bt_watch);
        Button bt_close = view.findViewById(R.id.bt_close);

        final String key = getArguments().getString(ARG_KEY);
        txt_title.setText(getArguments().getString(ARG_TITLE));
        Glide.with(view.getContext()).load(getArguments().getString(ARG_VIDEO_IMAGE))
                .apply(new RequestOptions().centerCrop()).into(img_video);

        bt_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + key)));
                dismiss();
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
