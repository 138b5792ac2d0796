/*
 * Shows a titled-free dialog whose list is filled once from the database's Help node, then lets
 * the user open an entry's video. onCreateView sets up an adapter that reads mHelpList directly,
 * then starts a one-time database read that rebuilds that list and tells the adapter to redraw. A
 * tap on a row goes through openVideo, which opens the video with an ACTION_VIEW intent and then
 * forwards the same URI to the host. The host is stored in onAttach and cleared in onDetach, so a
 * tap after detaching opens the video without notifying anyone.
 */
package com.privevan.morningkisses.editor.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.HelpModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Dialog listing the Help entries (title and video thumbnail). Picking one opens its video.
 */
public class HelpFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Shared between the database callback, which writes it, and the adapter, which reads it. It
     * starts empty, so the list shows no rows until the read completes.
     */
    private ArrayList<HelpModel> mHelpList = new ArrayList<>();

    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * The two parameters are not used; the host passes null, null.
     */
    public static HelpFragment newInstance(String param1, String param2) {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style must be set before the dialog is built.
        // STYLE_NO_TITLE removes the title bar, and R.style.DIALOG is the theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        final RecyclerView help_list = view.findViewById(R.id.help_list);
        // The adapter is attached before any data exists, so the list starts at zero rows and
        // fills in when notifyDataSetChanged runs.
        help_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        help_list.setAdapter(new HelpAdapter());

        // Each Help child gives Key (the video id), Title and VideoImage (the thumbnail URL).
        FirebaseDatabase.getInstance().getReference().child("Help").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The fragment instance, and so mHelpList, can outlive its view. A recreated view
                // starts another read, and clearing first keeps entries from being added twice.
                mHelpList.clear();
                // Children arrive in the database's key order, and the rows keep that order.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    HelpModel help = new HelpModel();
                    // A child without Key, Title or VideoImage gives null for that field rather
                    // than failing.
                    help.setKey(ds.child("Key").getValue(String.class));
                    help.setTitle(ds.child("Title").getValue(String.class));
                    help.setVideoImage(ds.child("VideoImage").getValue(String.class));
                    mHelpList.add(help);
                }
                // help_list is the final local captured from onCreateView, so this refreshes the
                // view that started this read.
                help_list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return view;
    }

    /**
     * Opens the video of the given id and tells the host its URI.
     */
    private void openVideo(String key) {
        // The key is appended as the v query parameter of the watch page.
        Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + key);
        // ACTION_VIEW lets the system choose a browser or video app for the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // mListener is null after onDetach, and this check keeps a late tap from throwing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Inner rather than static, so it can read the fragment's mHelpList and call openVideo.
     */
    class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

        @NonNull
        @Override
        public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
            return new HelpViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final HelpViewHolder holder, int position) {
            // help is captured for the click listener. Each bind replaces the listener, so a
            // recycled row always opens the video of the item it currently shows.
            final HelpModel help = mHelpList.get(position);
            holder.help_title.setText(help.getTitle());
            // Glide ties the load to the row's context, and centerCrop fills the ImageView
            // whatever the thumbnail's shape.
            Glide.with(holder.mView.getContext()).load(help.getVideoImage())
                    .apply(new RequestOptions().centerCrop()).into(holder.help_image);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(help.getKey());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows mHelpList, so it is zero before the database read completes.
            return mHelpList.size();
        }

        class HelpViewHolder extends RecyclerView.ViewHolder {

            View mView;
            ImageView help_image;
            TextView help_title;

            /**
             * The two child views are looked up once per holder and reused on every bind.
             */
            HelpViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                help_image = mView.findViewById(R.id.help_image);
                help_title = mView.findViewById(R.id.help_title);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means openVideo stops notifying a host this fragment has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the video URI that was just opened.
         */
        void onFragmentInteraction(Uri uri);
    }
}
