/*
 * Lets the user browse sticker categories stored under PhotoEditor/Stickers in the Firebase
 * Realtime Database, open one to see its stickers, and open a dialog to add a category or a
 * sticker. A ViewFlipper holds two pages. The category grid is filled live by a FirebaseUI adapter
 * that listens between onStart and onStop. The sticker grid is filled by a one-time read when
 * clickSticker reports a tapped category. That category is kept in mCategory and passed to the
 * add-sticker dialog; before any tap it is null, the same value the add-category dialog gets.
 */
package com.privevan.morningkisses.editor.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.StickerCategoryModel;
import com.privevan.morningkisses.editor.adapters.StickersCategoryFirebaseAdapter;
import com.privevan.morningkisses.editor.fragments.Add_Stickers_Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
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

public class StickersSettingActivity extends AppCompatActivity implements StickersCategoryFirebaseAdapter.ClickListenerSticker {
    private RecyclerView stickerList;
    private StickersCategoryFirebaseAdapter mStickersCategoryFirebaseAdapter;
    private DatabaseReference mDatabase;
    private ViewFlipper flipper;
    /**
     * Stays set after the back button returns to the category page, so the add-sticker dialog
     * still receives the last opened category.
     */
    private String mCategory = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_setting);

        mDatabase = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Stickers");
        // Keeps the whole Stickers node mirrored in the local cache even with no listener
        // attached, which covers every category's sticker list that getStickes reads later.
        mDatabase.keepSynced(true);


        flipper = findViewById(R.id.flipper);
        // The same slide-left animations apply to showNext and to showPrevious, so going back also
        // slides left.
        flipper.setInAnimation(this, R.anim.activity_slide_left_in);
        flipper.setOutAnimation(this, R.anim.activity_slide_left_out);
        RecyclerView categoryList = findViewById(R.id.category_stickers_list);
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new GridLayoutManager(this, 4));

        TextView backButton = findViewById(R.id.st_back);

        stickerList = findViewById(R.id.stickers_list);
        stickerList.setHasFixedSize(true);
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));


        // The query is the Stickers node itself, so each direct child becomes one
        // StickerCategoryModel cell in the four-column grid.
        FirebaseRecyclerOptions<StickerCategoryModel> options =
                new FirebaseRecyclerOptions.Builder<StickerCategoryModel>()
                        .setQuery(mDatabase, StickerCategoryModel.class)
                        .build();
        // Passing this as the listener routes category taps to clickSticker.
        mStickersCategoryFirebaseAdapter = new StickersCategoryFirebaseAdapter(options, this);
        categoryList.setAdapter(mStickersCategoryFirebaseAdapter);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches pages; the sticker adapter and mCategory keep their values for the
                // next visit.
                flipper.showPrevious();
            }
        });


        Button button_category = findViewById(R.id.bt_add_sticker_cat);
        button_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any dialog already shown under the tag dialog is removed in the same
                // transaction, so only one stays open. Adding to the back stack lets the Back key
                // pop it, and show commits the transaction.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment dialogFragment = Add_Stickers_Fragment.newInstance(null);
                dialogFragment.show(ft, "dialog");
            }
        });

        Button button_sticker= findViewById(R.id.bt_add_sticker);
        button_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // mCategory is read at tap time, so it is whichever category clickSticker last
                // stored, or null if none was opened.
                DialogFragment dialogFragment = Add_Stickers_Fragment.newInstance(mCategory);
                dialogFragment.show(ft, "dialog");
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // startListening must pair with stopListening in onStop, or the adapter's database
        // listener keeps running after the screen is hidden.
        mStickersCategoryFirebaseAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        mStickersCategoryFirebaseAdapter.stopListening();
    }


    @Override
    public void clickSticker(View v, int pos, String category) {
        // The read is asynchronous, so the page flips at once and shows the previous category's
        // grid, or an empty grid the first time, until onDataChange swaps in the new adapter.
        getStickes(category);
        flipper.showNext();
        mCategory = category;
    }

    private void getStickes(String category) {
        // mDatabase is only null before onCreate has run.
        if (mDatabase != null) {
            // Each read fills a list of its own, so the shown adapter's list never changes under
            // it and two reads never mix.
            final ArrayList<String> stickers = new ArrayList<>();
            // Reads PhotoEditor/Stickers/<category>/Stickers once; later changes there do not
            // refresh the grid until the category is tapped again.
            mDatabase.child(category).child("Stickers").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot stickerSnapshot : dataSnapshot.getChildren()) {
                        // A child with no URL value still adds an entry, the text null, because
                        // String.valueOf turns a null into that string.
                        stickers.add(String.valueOf(stickerSnapshot.child("URL").getValue()));
                    }
                    // A new adapter replaces the old one on every read; a category with no
                    // stickers yields an empty grid.
                    stickerList.setAdapter(new StickerAdapter(stickers));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Shows a fixed list of sticker image URLs, one grid cell each; the list comes in through the
     * constructor and is not changed afterwards.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private final ArrayList<String> mylist;

        StickerAdapter(ArrayList<String> mylist) {
            this.mylist = mylist;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
            return new StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            holder.setImage(mylist.get(holder.getAdapterPosition()));
            // Logs every bind under the tag myFire, so scrolling cells back into view logs their
            // URLs again.
            Log.d("myFire", mylist.get(holder.getAdapterPosition()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView icon;
            ProgressBar progress_bar;

            StickerViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                icon = mView.findViewById(R.id.icon);
                progress_bar = mView.findViewById(R.id.progress_bar);
            }

            /**
             * thumbnail(0.1f) asks Glide to load the same image at a tenth of its size alongside
             * the full one. Returning false from both callbacks keeps Glide's default handling, so
             * it still places the image or the failure result into icon itself; the callbacks only
             * hide the spinner.
             */
            void setImage(String imageUrl) {
                Glide.with(mView.getContext())
                        .load(imageUrl)
                        .thumbnail(0.1f)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                progress_bar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                progress_bar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(icon);
            }
        }
    }

}
