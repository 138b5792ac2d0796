/*
 * Shows a full-screen dialog where the user picks an image stored under PhotoEditor/Gallery in
 * Firebase Realtime Database, and hands its link to the host. A four-column grid is filled by
 * ImageAdapter, which shows the images node in reverse snapshot order. A category spinner, built
 * from the Categories node, and tag chips, read from a tapped image's tg child, each replace the
 * adapter with one over a narrower query. The fields mDatabase, mImageAdapter, image_pic and tags
 * carry this state between callbacks. The adapter listens between onStart and onStop, and the host
 * must implement GalleryListener to receive the chosen link when OK is pressed.
 */
package com.privevan.morningkisses.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

@SuppressWarnings("ALL")
public class GalleryFragment extends DialogFragment {
    /**
     * Host context, set in onAttach and cleared in onDetach; the category listener checks it for
     * null before building its adapter.
     */
    private Context mContext;
    private RecyclerView gridview;
    private ImageView img_preview;
    /**
     * Link of the last tapped image; it stays null until a tap, so OK does nothing before then.
     */
    private String image_pic;
    /**
     * Replaced whenever the filter changes, so onStart and onStop always act on whichever adapter
     * is current.
     */
    private ImageAdapter mImageAdapter;
    private GridLayout tags;
    /**
     * mDatabase is the node the grid currently reads, either the images list or Tags/<key> after a
     * tag tap, and an image's tag lookup is resolved against it.
     */
    private DatabaseReference mDatabase,mCategory;
    private Query query;
    private Spinner sp_categories;
    private ArrayAdapter<String> categoryAdapter;
    private GalleryListener mListener;
    /**
     * Kept so onDestroyView can detach it from mCategory.
     */
    private ValueEventListener categoryListener;

    /**
     * Both arguments are ignored; the dialog takes no state from a Bundle.
     */
    public static GalleryFragment newInstance(String param1, String param2) {
        return new GalleryFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.DIALOG);
        mDatabase= FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
        mCategory=FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Categories");
        // keepSynced keeps local copies of both nodes up to date, so the grid and spinner can fill
        // from the cache.
        mDatabase.keepSynced(true);
        mCategory.keepSynced(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(Objects.requireNonNull(getDialog()).getWindow()!=null){
            // Stretching the window to the parent and clearing its background lets the layout fill
            // the screen instead of sitting in the default dialog frame.
            WindowManager.LayoutParams params = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(params);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = inflater.inflate(R.layout.dialog_gallery, container, false);
        tags=v.findViewById(R.id.tags);
        img_preview=v.findViewById(R.id.img_preview);
        gridview =  v.findViewById(R.id.gridview);
        sp_categories=v.findViewById(R.id.sp_categories);
        // Four columns; mContext is already set because onAttach runs before onCreateView.
        GridLayoutManager layoutManager= new GridLayoutManager(mContext, 4);
        gridview.setHasFixedSize(true);

        gridview.setLayoutManager(layoutManager);
        // The first adapter covers every image and only starts listening in onStart.
        FirebaseRecyclerOptions<ImageModel> options =
                new FirebaseRecyclerOptions.Builder<ImageModel>()
                        .setQuery(mDatabase, ImageModel.class)
                        .build();
        mImageAdapter= new ImageAdapter(options);

        gridview.setAdapter(mImageAdapter);
        Button ok=v.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any image is chosen is ignored; the host receives the raw link
                // string and the dialog closes.
                if (image_pic!=null) {
                    mListener.setBackground(image_pic);
                    dismiss();
                }
            }
        });
        // This runs again on every change to Categories and rebuilds the spinner. "All" is always
        // at position 0, followed by each child's C value in snapshot order. It is removed when the
        // view is destroyed.
        mCategory.addValueEventListener(categoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> categories = new ArrayList<>();
                categories.add("All");
                for (DataSnapshot ds:dataSnapshot.getChildren()){
                    String category=ds.child("C").getValue(String.class);
                    categories.add(category);
                }
                // The snapshot can arrive after onDetach has cleared mContext, and the spinner is
                // then left as it was.
                if (mContext !=null) {
                    categoryAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, categories);
                    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                // Selecting All, including the spinner's automatic first selection of position 0,
                // leaves the current grid unchanged. Any other entry swaps in an adapter over the
                // images whose C child equals that name.
                if (!adapterView.getItemAtPosition(position).equals("All")){
                    // The old adapter is stopped before it is dropped, so its database listener is
                    // released.
                    mImageAdapter.stopListening();
                    // This resets mDatabase because a tag tap may have pointed it at Tags/<key>,
                    // and later tag lookups then read from images again.
                    mDatabase= FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
                    query= mDatabase.orderByChild("C").equalTo(adapterView.getItemAtPosition(position).toString());
                    FirebaseRecyclerOptions<ImageModel> options =
                            new FirebaseRecyclerOptions.Builder<ImageModel>()
                                    .setQuery(query, ImageModel.class)
                                    .build();
                    mImageAdapter= new ImageAdapter(options);
                    gridview.setAdapter(mImageAdapter);
                    mImageAdapter.startListening();
                    // Chips from a previously tapped image are cleared because they belonged to
                    // the old list.
                    tags.removeAllViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }

    /**
     * Binds each database child to a grid cell, presents the list in reverse order, and lets a tap
     * on an image select it, preview it and load its tags.
     */
    class ImageAdapter extends FirebaseRecyclerAdapter<ImageModel, ImageAdapter.ImageViewHolder>{
        ImageAdapter(@NonNull FirebaseRecyclerOptions<ImageModel> options) {
            super(options);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView image_gallery;
            ProgressBar image_progress;

            ImageViewHolder(View v){
                super(v);
                mView=v;
                image_gallery=mView.findViewById(R.id.image_gallery);
                image_progress=mView.findViewById(R.id.image_progress);

            }
            /**
             * Loads the link center-cropped, with a 10% thumbnail first, and shows sticker_delete
             * if the load fails. Only onResourceReady hides the progress bar, so the bar stays
             * visible after a failure. Returning false from both callbacks lets Glide still set
             * the target itself.
             */
            void setImage(String link){
                Glide.with(mView.getContext()).load(link).thumbnail(0.1f).apply(
                        new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.sticker_delete)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        image_progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image_gallery);
                }
        }

        // Items are shown in reverse order
        @Override
        public ImageModel getItem(int position) {
            // For example, with 5 items position 0 returns snapshot item 4, and position 4 returns
            // snapshot item 0.
            return super.getItem(getItemCount() - (position + 1));
        }

        // Changes come with snapshot indexes, so they are mirrored as in getItem. After a removal the
        // count no longer holds the removed item.
        @Override
        public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
            // For an add appended at index 5 of a list that now holds 6, last is 5, so the item
            // shows at 5-5=0, the top. For removing index 1 of 5, the count is now 4, so the
            // result is 4-1=3, the slot the item used to fill. Moves mirror both indexes the same
            // way.
            int last = getItemCount() - (type == ChangeEventType.REMOVED ? 0 : 1);
            super.onChildChanged(type, snapshot, last - newIndex, last - oldIndex);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false applies the grid's layout params without
            // attaching the view twice.
            @SuppressLint("InflateParams") View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(final ImageViewHolder viewHolder, final  int position,final ImageModel model) {
            viewHolder.setImage(model.getLink());
            // A click on the cell itself does nothing; selection happens only through taps on the
            // image view.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewHolder.image_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chips from any earlier selection are cleared before the new lookup adds its
                    // own.
                    tags.removeAllViews();
                    image_pic=model.getLink();
                    // clearOnDetach clears the preview request if img_preview is detached from the
                    // window.
                    Glide.with(viewHolder.image_gallery.getContext()).load(model.getLink())
                            .apply(new RequestOptions().centerCrop()).into(img_preview).clearOnDetach();
                    if (mDatabase!=null) {
                        // getRef is not reversed, so the row's current index is mirrored here to
                        // match getItem. For example, position 0 of 5 reads ref 4. The tag list is
                        // then read once from the current mDatabase/<key>/tg.
                        final String listKey = getRef(getItemCount()-(viewHolder.getAdapterPosition()+1)).getKey();
                        // A single-value read fires once, so there is no listener to remove
                        // afterwards.
                        mDatabase.child(Objects.requireNonNull(listKey)).child("tg").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                int i = 0;
                                // The red X chip is added first, and only when the image has at
                                // least one tag; tapping it returns the grid to all images.
                                if (dataSnapshot.getChildrenCount() != 0){
                                    TextView textView = new TextView(mContext);
                                    textView.setText("X");
                                    textView.setTextSize(16);
                                    textView.setBackgroundColor(Color.RED);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                                    textView.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                            (LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                                    params.setMargins(4, 4, 4, 4);
                                    params.weight = 1;
                                    textView.setLayoutParams(params);
                                    textView.setPadding(20, 5, 20, 5);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tags.removeAllViews();
                                            // Pointing mDatabase back at images also makes later
                                            // tag lookups read from there again.
                                            mDatabase= FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("images");
                                            FirebaseRecyclerOptions<ImageModel> options =
                                                    new FirebaseRecyclerOptions.Builder<ImageModel>()
                                                            .setQuery(mDatabase, ImageModel.class)
                                                            .build();
                                            mImageAdapter.stopListening();
                                            mImageAdapter= new ImageAdapter(options);
                                            gridview.setAdapter(mImageAdapter);
                                            mImageAdapter.startListening();
                                        }
                                    });
                                    tags.addView(textView);
                                }
                                // Each tag key becomes a blue chip, in snapshot order after the X
                                // chip.
                                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                                    TextView textView = new TextView(mContext);
                                    textView.setText(ds.getKey());
                                    textView.setId(i + 1);
                                    textView.setTextSize(16);
                                    textView.setBackgroundColor(Color.BLUE);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setTypeface(Typeface.DEFAULT);
                                    textView.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                            (LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                                    params.setMargins(4, 4, 4, 4);
                                    params.weight = 1;
                                    params.gravity = Gravity.CENTER;
                                    textView.setLayoutParams(params);
                                    textView.setPadding(20, 5, 20, 5);
                                    final String key= ds.getKey();
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tags.removeAllViews();
                                            mImageAdapter.stopListening();
                                            // The grid now reads Gallery/Tags/<key>, whose
                                            // children are parsed as ImageModel, and later image
                                            // taps look up tg under this node.
                                            mDatabase = FirebaseDatabase.getInstance().getReference().child("PhotoEditor").child("Gallery").child("Tags").child(Objects.requireNonNull(key));
                                            FirebaseRecyclerOptions<ImageModel> options =
                                                    new FirebaseRecyclerOptions.Builder<ImageModel>()
                                                            .setQuery(mDatabase, ImageModel.class)
                                                            .build();
                                            mImageAdapter= new ImageAdapter(options);
                                            gridview.setAdapter(mImageAdapter);
                                            mImageAdapter.startListening();
                                        }
                                    });
                                    tags.addView(textView);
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
     * Firebase maps the lnk and upl children onto these fields through PropertyName on both the
     * fields and the accessors; the public no-argument constructor is what the SDK uses to build
     * each instance.
     */
    static class ImageModel {
        @PropertyName("lnk")
        private String link;
        @PropertyName("upl")
        private String Uploader;
        @SuppressWarnings("unused")
        public ImageModel(){
        }
        @SuppressWarnings("unused")
        public ImageModel(String UploaderID,String link){
            this.Uploader=UploaderID;
            this.link=link;
        }
        @SuppressWarnings("unused")
        @PropertyName("upl")
        public String getUploader() {
            return Uploader;
        }
        @SuppressWarnings("unused")
        @PropertyName("upl")
        public void setUploader(String uploader) {
            Uploader = uploader;
        }
        @SuppressWarnings("unused")
        @PropertyName("lnk")
        public String getLink() {
            return link;
        }
        @SuppressWarnings("unused")
        @PropertyName("lnk")
        public void setLink(String link) {
            this.link = link;
        }
    }
    /**
     * mDatabase is set in onCreate, so the check passes whenever the fragment starts; listening
     * resumes each time the dialog becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mDatabase!=null) {
            mImageAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart so that no database listener stays active while the fragment is
        // stopped.
        mImageAdapter.stopListening();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the spinner listener added in onCreateView; each new view adds a fresh one.
        mCategory.removeEventListener(categoryListener);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GalleryListener, or attaching throws.
        if (context instanceof GalleryListener) {
            mListener = (GalleryListener) context;
            mContext=context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Deprecated
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older callback repeats the check and the assignments only below API 23.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            if (activity instanceof GalleryListener) {
                mContext = activity;
                mListener = (GalleryListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both fields keeps later callbacks from reaching a host that has gone; the
        // category listener checks mContext for this.
        mListener = null;
        mContext=null;
    }


    /**
     * Implemented by the host to receive the link of the chosen image.
     */
    public interface GalleryListener {
        void setBackground(String link);
    }

}
