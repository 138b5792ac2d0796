/*
 * Runs a three-page dialog in a ViewFlipper: the user enters text, then picks an image from a
 * Firebase-backed gallery grid, then confirms, and the text and image link go to the host through
 * AddKissListener. The grid is a FirebaseRecyclerAdapter shown in reverse snapshot order. It
 * starts on the PhotoEditor/Gallery/images node and is re-pointed by the category spinner, by tag
 * chips built from a tapped image's "tg" children, and by a red X chip that restores the full
 * list. The fields mDatabase, mImageAdapter, query, image_pic and Text are shared and reassigned
 * by these listeners. Every swap stops the old adapter, installs a new one and starts it. The host
 * context must implement AddKissListener or attaching throws.
 */
package com.privevan.morningkisses.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddKissFragment extends DialogFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "TEXT";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Upper bound checked by both the next and the design buttons; with 251 or more characters the
     * click does nothing and shows no message.
     */
    private static final int CounterMaxLength=250;
    private ViewFlipper flipper;
    private Button bt_next_txt,bt_next_pic,bt_next_des,bt_design;
    private EditText tb_edit_text;
    private ImageView img_preview,gif_img;
    private GridLayout tags;
    /**
     * Holds the accepted text; it is set only after a text button's checks pass, and the finish
     * button reads it later.
     */
    private String Text;
    /**
     * Host context set in onAttach; used for the grid layout manager, the spinner adapter and the
     * tag TextViews, and the category callback builds no adapter while it is null.
     */
    private Context mContext;
    private RecyclerView gridview;
    private ImageAdapter mImageAdapter;
    /**
     * mDatabase is reassigned by the category, tag and X chip handlers, so an image tap looks up
     * "tg" under whichever node it currently names; mCategory stays fixed for the fragment's life.
     */
    private DatabaseReference mDatabase,mCategory;
    private ArrayAdapter<String> categoryAdapter;
    /**
     * Kept so onDestroyView can remove exactly the listener that was registered.
     */
    private ValueEventListener mCategoryListener;
    private Spinner sp_categories;
    /**
     * Null until the spinner first installs its own query; onItemSelected uses that to tell the
     * automatic first "All" selection from a later one.
     */
    private Query query;
    /**
     * Link of the most recently tapped gallery image; it stays null until a tap and gates both the
     * picture page's next button and the finish button.
     */
    private String image_pic;
    private String mText;
    private String mParam2;

    /**
     * Host callback taken from the attached context and cleared in onDetach.
     */
    private AddKissListener mListener;

    public AddKissFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static AddKissFragment newInstance(String param1, String param2) {
        AddKissFragment fragment = new AddKissFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mText = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both references sit under PhotoEditor/Gallery; keepSynced keeps a local copy of each
        // node current so the grid and the spinner can fill from the cache.
        mDatabase=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
        mCategory=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Categories");
        mDatabase.keepSynced(true);
        mCategory.keepSynced(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // FILL_HORIZONTAL stretches the dialog window across the screen width, and the
            // transparent drawable replaces the default window background so only the inflated
            // layout draws.
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.FILL_HORIZONTAL;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }
        View view=inflater.inflate(R.layout.fragment_add_kiss, container, false);
        flipper=view.findViewById(R.id.flipper);
        // The same pair of animations is used for showNext here and for showPrevious in the back
        // handler.
        flipper.setInAnimation(getActivity(), R.anim.activity_slide_left_in);
        flipper.setOutAnimation(getActivity(), R.anim.activity_slide_left_out);
        tb_edit_text=view.findViewById(R.id.tb_edit_text);
        bt_next_txt=view.findViewById(R.id.bt_next_txt);
        bt_next_pic=view.findViewById(R.id.bt_next_pic);
        bt_next_des=view.findViewById(R.id.bt_next_des);
        gif_img=view.findViewById(R.id.gif_img);
        bt_design=view.findViewById(R.id.bt_design);

        bt_next_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text or text longer than CounterMaxLength leaves the flipper on the text
                // page.
                if (!TextUtils.isEmpty(tb_edit_text.getText())){
                    if(tb_edit_text.getText().length()<=CounterMaxLength) {
                        Text=tb_edit_text.getText().toString();
                        flipper.showNext();
                    }
                }
            }
        });
        bt_next_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture page cannot be left until an image has been tapped; moving on also
                // loads the animated GIF resource into gif_img on the last page.
                if(image_pic!=null) {
                    flipper.showNext();
                    Glide.with(gif_img.getContext())
                            .asGif()
                            .load(R.drawable.edit_design)
                            .into(gif_img);
                }
            }
        });
        bt_next_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the stored text and image link to the host, then closes the dialog; the
                // dialog stays open while image_pic is null.
                if(!Text.isEmpty()&& image_pic!=null){
                    mListener.AddKiss(Text, image_pic);
                    dismiss();
                }
            }
        });
        bt_design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the text checks of the first next button but skips the picture step, so
                // the host receives a null photo.
                if (!TextUtils.isEmpty(tb_edit_text.getText())){
                    if(tb_edit_text.getText().length()<=CounterMaxLength) {
                        Text=tb_edit_text.getText().toString();
                        mListener.AddKiss(Text,null);
                        dismiss();
                    }
                }
            }
        });
        tags=view.findViewById(R.id.tags);
        img_preview=view.findViewById(R.id.img_preview);
        gridview = view.findViewById(R.id.gridview);
        sp_categories= view.findViewById(R.id.sp_categories);
        GridLayoutManager cLayoutManager;
        int NoOfColumn = 3;
        // Three columns per row; mContext is already set because onAttach runs before
        // onCreateView.
        cLayoutManager = new GridLayoutManager(mContext,NoOfColumn);
        gridview.setHasFixedSize(true);
        gridview.setLayoutManager(cLayoutManager);
        // The first adapter lists the whole images node; it is not started here but in onStart.
        FirebaseRecyclerOptions<ImageModel> options =
                new FirebaseRecyclerOptions.Builder<ImageModel>()
                        .setQuery(mDatabase, ImageModel.class)
                        .build();
        mImageAdapter=new ImageAdapter(options);
        gridview.setAdapter(mImageAdapter);
        // Rebuilds the spinner list on every change to the Categories node: "All" at index 0, then
        // each child's "C" string in snapshot order, so 3 children give 4 entries.
        mCategoryListener = mCategory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> categories = new ArrayList<>();
                categories.add("All");
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    categories.add(ds.child("C").getValue(String.class));
                }
                if (mContext!=null) {
                    categoryAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, categories);
                    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Each new adapter resets the spinner to position 0, which fires
                    // onItemSelected as the comment there describes.
                    sp_categories.setAdapter(categoryAdapter);
                }
            }
                @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        sp_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // "All" is always the first entry, so the spinner reports it when its adapter is
                // first set; then it keeps the current adapter. Choosing it after a category (or a
                // category list update that resets the spinner to it) lists the whole images node.
                if(position != 0 || query != null) {
                    // The old adapter is stopped first so it no longer pushes updates into the
                    // grid once it is replaced.
                    mImageAdapter.stopListening();
                    mDatabase=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
                    // A category matches images whose "C" child equals the chosen category name,
                    // the same field the category list is built from.
                    query = position == 0 ? mDatabase : mDatabase.orderByChild("C").equalTo(adapterView.getItemAtPosition(position).toString());
                    FirebaseRecyclerOptions<ImageModel> options =
                            new FirebaseRecyclerOptions.Builder<ImageModel>()
                                    .setQuery(query, ImageModel.class)
                                    .build();
                    mImageAdapter = new ImageAdapter(options);
                    gridview.setAdapter(mImageAdapter);
                    mImageAdapter.startListening();
                    // Chips from the previously tapped image are cleared because they no longer
                    // match the grid's contents.
                    tags.removeAllViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog intercepts back presses: on pages 1 and 2 back steps to the
        // previous page, and only page 0 closes the dialog.
        return new Dialog(Objects.requireNonNull(getActivity()), getTheme()){
            @Override
            public void onBackPressed() {
                if (flipper.getDisplayedChild()!= 0) {
                    flipper.showPrevious();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }
    @Override
    public void onStart() {
        super.onStart();
        // Starts whichever adapter is current; mDatabase has already been assigned in onCreate by
        // this point.
        if (mDatabase != null) {
            mImageAdapter.startListening();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops the current adapter without replacing it, so onStart resumes the same category or
        // tag filter.
        mImageAdapter.stopListening();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the category listener so later changes to the Categories node stop reaching the
        // spinner of a destroyed view.
        mCategory.removeEventListener(mCategoryListener);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            if (context instanceof AddKissListener) {
                mContext=context;
                mListener = (AddKissListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (activity instanceof AddKissListener) {
                    mContext=activity;
                    mListener = (AddKissListener) activity;
                } else {
                    throw new RuntimeException(activity.toString()
                            + " must implement OnFragmentInteractionListener");
                }
            }
        }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; mContext keeps its value after detach.
        mListener = null;
    }

    /**
     * Maps an image entry's "upl" and "lnk" children through PropertyName on the fields and the
     * accessors; Firebase deserialization builds instances through the public no-argument
     * constructor and the setters.
     */
    static class ImageModel{
        @PropertyName(value = "upl")
        private String Uploader;
        @PropertyName(value = "lnk")
        private String link;
        public ImageModel() {
        }
        public ImageModel(String uploader, String link) {
            Uploader = uploader;
            this.link = link;
        }
        @PropertyName("upl")
        public String getUploader() {
            return Uploader;
        }
        @PropertyName("upl")
        public void setUploader(String uploader) {
            Uploader = uploader;
        }

         @PropertyName(value = "lnk")
         public String getLink() {
            return link;
        }
        @PropertyName(value = "lnk")
        public void setLink(String link) {
            this.link = link;
        }
    }
    /**
     * A non-static inner class, so its click handlers can reach the fragment's tags, img_preview,
     * image_pic, mDatabase and gridview.
     */
    class ImageAdapter extends FirebaseRecyclerAdapter<ImageModel, ImageAdapter.ImageViewHolder> {
        ImageAdapter(FirebaseRecyclerOptions<ImageModel> options) {
            super(options);
        }

        // newest entries first
        @Override
        public ImageModel getItem(int position) {
            // With 5 items, position 0 returns snapshot index 4 and position 4 returns snapshot
            // index 0.
            return super.getItem(getItemCount() - (position + 1));
        }

        // Changes come with snapshot indexes, so they are mirrored as in getItem. After a removal the
        // count no longer holds the removed item.
        @Override
        public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
            // With 5 items after an add at snapshot index 4, last is 4 and position 0 is notified;
            // with 4 left after removing old index 4, last is also 4, so position 0 is notified
            // again.
            int last = getItemCount() - (type == ChangeEventType.REMOVED ? 0 : 1);
            super.onChildChanged(type, snapshot, last - newIndex, last - oldIndex);
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell inflates item_grid_image, which holds the image and its progress bar.
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            return new ImageViewHolder(v);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView image_gallery;
            ProgressBar image_progress;

            ImageViewHolder(final View itemView) {
                super(itemView);
                mView = itemView;
                image_gallery=mView.findViewById(R.id.image_gallery);
                image_progress=mView.findViewById(R.id.image_progress);
            }

            /**
             * Loads a 10 percent size thumbnail first, then the centre-cropped full image, with an
             * error drawable on failure; both listener methods return false so Glide still sets
             * the target itself.
             */
            void setImage(String link){
                Glide.with(mView.getContext())
                        .load(link)
                        .thumbnail(0.1f)
                        .apply(new RequestOptions().centerCrop().error(R.drawable.sticker_delete))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The progress bar is hidden only when a resource arrives, so
                                // after a failure it stays visible over the error drawable.
                                image_progress.setVisibility(View.GONE);
                                return false;
                            }})
                        .into(image_gallery);
            }
        }

        @Override
        protected void onBindViewHolder(@NonNull final ImageViewHolder viewHolder, final int position, @NonNull final ImageModel model) {
            viewHolder.setImage(model.getLink());
            // The cell's own click handler does nothing; only taps on image_gallery select an
            // image.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            viewHolder.image_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap clears the old chips, records the link that the next and finish
                    // buttons check, and shows the image in the preview; clearOnDetach releases
                    // the request when img_preview leaves the window.
                    tags.removeAllViews();
                    image_pic=model.getLink();
                    Glide.with(viewHolder.image_gallery.getContext())
                            .load(model.getLink())
                            .apply(new RequestOptions().centerCrop())
                            .into(img_preview)
                            .clearOnDetach();
                    if (mDatabase!=null) {
                        // This mirrors the reversal in getItem for the row's current position, so
                        // the key belongs to the tapped image and not to the one at the same raw
                        // index. With 5 items, tapping position 1 looks up the ref at index 3.
                        String key = getRef((getItemCount() - (viewHolder.getAdapterPosition() + 1))).getKey();
                        // A single-value read, so the listener detaches itself after one result
                        // and needs no removal.
                        mDatabase.child(Objects.requireNonNull(key)).child("tg").addListenerForSingleValueEvent(new ValueEventListener() {
                            int tagId=0;
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The red X chip is added first, and only when the image has at
                                // least one tag; tapping it points the grid back at the full
                                // images node.
                                if (dataSnapshot.getChildrenCount()!=0 ) {
                                   TextView tv = new TextView(mContext);
                                    tv.setText("X");
                                    tv.setTextSize(16);
                                    tv.setBackgroundColor(Color.RED);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                                    tv.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            1f
                                    );
                                    params.setMargins(4, 4, 4, 4);
                                    params.weight = 1;
                                    tv.setLayoutParams(params);
                                    tv.setPadding(20, 5, 20, 5);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tags.removeAllViews();
                                            // The X chip changes the grid but not the spinner or
                                            // query, so the spinner may still show a category
                                            // while the grid lists everything.
                                            mDatabase=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
                                            FirebaseRecyclerOptions<ImageModel> options =
                                                    new FirebaseRecyclerOptions.Builder<ImageModel>()
                                                            .setQuery(mDatabase, ImageModel.class)
                                                            .build();
                                            mImageAdapter.stopListening();
                                            mImageAdapter=new ImageAdapter(options);
                                            gridview.setAdapter(mImageAdapter);
                                            mImageAdapter.startListening();
                                        }
                                    });
                                    tags.addView(tv);
                                }
                                // Adds one blue chip per child key of "tg" in snapshot order; the
                                // key is both the label and the child name used under
                                // Gallery/Tags.
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    TextView tv = new TextView(mContext);
                                    tv.setText(ds.getKey());
                                    tv.setId(tagId + 1);
                                    tv.setTextSize(16);
                                    tv.setBackgroundColor(Color.BLUE);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setTypeface(Typeface.DEFAULT);
                                    tv.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            1f
                                    );
                                    params.setMargins(4, 4, 4, 4);
                                    params.weight = 1;
                                    params.gravity = Gravity.CENTER;
                                    tv.setLayoutParams(params);
                                    tv.setPadding(20, 5, 20, 5);
                                    // Copied into a final local so the click listener, which runs
                                    // later, can use this child's key.
                                    final String key = ds.getKey();
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tags.removeAllViews();
                                            mImageAdapter.stopListening();
                                            // The node Tags/<key> is read as a list of image
                                            // entries with the same "upl" and "lnk" fields as the
                                            // images node.
                                            mDatabase=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Tags").child(Objects.requireNonNull(key));
                                            FirebaseRecyclerOptions<ImageModel> options =
                                                    new FirebaseRecyclerOptions.Builder<ImageModel>()
                                                            .setQuery(mDatabase, ImageModel.class)
                                                            .build();
                                            mImageAdapter=new ImageAdapter(options);
                                            gridview.setAdapter(mImageAdapter);
                                            mImageAdapter.startListening();
                                        }
                                    });
                                    // Chips are appended to the GridLayout in the order created,
                                    // after the X chip when there is one.
                                    tags.addView(tv);
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Implemented by the host to receive the result: the text plus the chosen image link, or null
     * as the photo when the design button is used.
     */
    public interface AddKissListener {
        void AddKiss(String TEXT,String PHOTO);
    }
}
