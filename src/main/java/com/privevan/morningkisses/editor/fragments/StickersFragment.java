/*
 * Shows a dialog for picking a sticker from the Firebase Realtime Database subtree
 * PhotoEditor/Stickers. The first page is a four-column grid of categories fed by a FirebaseUI
 * adapter. When the adapter reports a category tap through clickSticker, the category's sticker
 * URLs are read once into a second grid and a ViewFlipper slides over to it; the back label slides
 * back. Tapping a sticker hands its URL to the host activity's AddStickersListener and dismisses
 * the dialog. The category adapter listens only between onStart and onStop, and the host must
 * implement the listener or attaching throws.
 */
package com.privevan.morningkisses.editor.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.StickerCategoryModel;
import com.privevan.morningkisses.editor.adapters.StickersCategoryFirebaseAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implementing ClickListenerSticker lets the category adapter, which receives this fragment in its
 * constructor, call clickSticker when a category is tapped.
 */
public class StickersFragment extends DialogFragment implements StickersCategoryFirebaseAdapter.ClickListenerSticker {



    /**
     * Set to the host in onAttach and cleared in onDetach; the sticker tap handler calls it before
     * dismissing.
     */
    private AddStickersListener mListener;
    private RecyclerView stickerList;

    /**
     * One list shared with every StickerAdapter this fragment creates: getStickes clears and
     * refills it in place, then hands the same instance to a new adapter.
     */
    private ArrayList<String> mylist;

    /**
     * Built in onCreate, so it exists before onCreateView uses it as the category query and before
     * any per-category read is made beneath it.
     */
    private DatabaseReference mDatabase;
    private StickersCategoryFirebaseAdapter mStickersCategoryFirebaseAdapter;

    // Animation
    private ViewFlipper flipper;


    public static StickersFragment newInstance() {

        return new StickersFragment();
    }


    public StickersFragment() {
        // Required empty public constructor
        this.mylist = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DIALOG);

        // keepSynced(true) keeps a local copy of this whole subtree up to date, so both the
        // category list and the later single-value reads of sticker URLs can be served from that
        // copy.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Stickers");
        mDatabase.keepSynced(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the dialog window transparent so only the inflated layout's own drawing shows;
        // requireNonNull throws a NullPointerException if there is no dialog or no window at this
        // point.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_stickers, container, false);

        // The flipper holds the category grid and the sticker grid; showNext slides forward to the
        // stickers and showPrevious slides back.
        flipper = view.findViewById(R.id.flipper);
        flipper.setInAnimation(getActivity(), R.anim.activity_slide_left_in); // set animation on next
        flipper.setOutAnimation(getActivity(), R.anim.activity_slide_left_out); // set animation on previous

        RecyclerView category_stickers_list = view.findViewById(R.id.category_stickers_list);
        category_stickers_list.setHasFixedSize(true);
        category_stickers_list.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        TextView st_back = view.findViewById(R.id.st_back);

        stickerList = view.findViewById(R.id.stickers_list);
        stickerList.setHasFixedSize(true);
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 4));


        // Each child under PhotoEditor/Stickers becomes one StickerCategoryModel row in the
        // category grid.
        FirebaseRecyclerOptions<StickerCategoryModel> options =
                new FirebaseRecyclerOptions.Builder<StickerCategoryModel>()
                        .setQuery(mDatabase, StickerCategoryModel.class)
                        .build();

        // The adapter is created here, after the view exists and before onStart, which calls
        // startListening on it.
        mStickersCategoryFirebaseAdapter =  new StickersCategoryFirebaseAdapter(options,this);
        category_stickers_list.setAdapter(mStickersCategoryFirebaseAdapter);

        st_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the category grid; the sticker grid keeps its last adapter until
                // another category is loaded.
                flipper.showPrevious();
            }
        });


        return view;
    }

    public void swipToStickerDetails(String categoryName) {
        // Animacion de Siguiente Item
        flipper.showNext();

    }



    @Override
    public void onStart() {
        super.onStart();
        // Listening is paired with onStop so no database updates reach the adapter while the
        // fragment is stopped.
        mStickersCategoryFirebaseAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        mStickersCategoryFirebaseAdapter.stopListening();
    }


    @Override
    public void clickSticker(View stickerView, int position, String categoryName) {

        // The read is asynchronous and the flip happens at once, so the sticker grid may be empty,
        // or may still show the previous category, until onDataChange sets the new adapter.
        getStickes(categoryName);
        // Mostrar siguiente vista
        flipper.showNext();

    }


    private void getStickes(String categoryName){

        // Obtener todos los links byName Category Name
        if(mDatabase != null){

            // Reads PhotoEditor/Stickers/<categoryName>/Stickers a single time; the listener is
            // removed once it has fired.
            mDatabase.child(categoryName).child("Stickers").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Clearing first keeps URLs from the previously opened category out of this
                    // one.
                    mylist.clear();
                    for(DataSnapshot chilDataSnapshot : dataSnapshot.getChildren()) {
                         // String.valueOf turns a child with no URL value into the text "null",
                         // which is then handed to Glide like any other entry.
                         mylist.add(String.valueOf(chilDataSnapshot.child("URL").getValue()));
                    }

                    // A fresh adapter on each load; it wraps the same shared list, so the grid
                    // shows exactly the URLs just read.
                    stickerList.setAdapter(new StickerAdapter(mylist));

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

    }



    /**
     * An inner (non-static) class so its click handler can reach mListener and dismiss() on the
     * enclosing fragment.
     */
    class  StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>{

        private final ArrayList<String> mylist;

        StickerAdapter(ArrayList<String> mylist){

            this.mylist = mylist;

        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
            return new StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final StickerViewHolder holder, int position) {

            // Reads the URL at the holder's current adapter position and loads it into the cell.
            holder.setImage(this.mylist.get(holder.getAdapterPosition()));
            Log.d("myFire",this.mylist.get(holder.getAdapterPosition()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enviar imagenes al OnFragmentInteractionListener
                    mListener.AddSticker(mylist.get(holder.getAdapterPosition()));
                    // Cerrar Dialogo
                    dismiss();
                }
            });


        }

        @Override
        public int getItemCount() {
            return this.mylist.size();
        }



        class StickerViewHolder extends RecyclerView.ViewHolder {

            View mView;
            ImageView icon;
            ProgressBar progress_bar;

            StickerViewHolder(View itemView){

                super(itemView);

                mView = itemView;

                icon = mView.findViewById(R.id.icon);
                progress_bar = mView.findViewById(R.id.progress_bar);

            }

            void setImage(String url){

                // thumbnail(0.1f) shows a version at one tenth of the size first; whether the load
                // succeeds or fails, the listener hides the spinner, and returning false lets
                // Glide still put the image or its failure handling into icon.
                Glide.with(mView.getContext())
                        .load(url)
                        .thumbnail( 0.1f )
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progress_bar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                progress_bar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(icon);

            }

        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host cannot receive stickers, so the later AddSticker call always has
        // a target while the fragment is attached.
        if (context instanceof AddStickersListener) {
            this.mListener = (AddStickersListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the Context overload already performs the check, so this Activity
        // overload does it only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof AddStickersListener) {
                this.mListener = (AddStickersListener) activity;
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
     * Implemented by the host activity; AddSticker receives the download URL of the tapped
     * sticker.
     */
    public interface AddStickersListener {
        void AddSticker(String path);
    }

}
