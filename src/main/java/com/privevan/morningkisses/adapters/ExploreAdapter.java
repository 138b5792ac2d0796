/*
 * Builds a two-level explore screen from the Firebase Realtime Database: the constructor reads
 * every entry under "Categories" once, then fires one query per category name for up to four
 * matching "MainTimeline" entries. Each finished query adds one ExploreModel row, and the field
 * count tallies how many replies have come back. When that tally equals the number of categories,
 * the listener's OnLoadData runs and the list refreshes. Each row shows the category name above a
 * nested RecyclerView whose SubCategory adapter shows the images in a wrapping flexbox layout.
 * Taps on a name or an image go out through ExploreListiner.
 */
package com.privevan.morningkisses.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.models.ExploreModel;
import com.privevan.morningkisses.models.QuotesModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.CategorysViewHolder> {


    /**
     * Root database reference set in the constructor and shared by the category read and every
     * per-category query.
     */
    private DatabaseReference mDatabase;
    /**
     * Rows shown by this adapter, one per category whose query has returned; the whole list is
     * reversed after each add, so its order depends on reply order.
     */
    private List<ExploreModel> mExploreModel;
    /**
     * Number of per-category queries that have returned so far, compared in addModel against the
     * total category count.
     */
    private int count = 0;
    /**
     * Receives load-complete and click callbacks; it is called without a null check, so the
     * constructor argument must not be null.
     */
    private ExploreListiner mExploreListiner;

    /**
     * A single pool handed to every row's inner RecyclerView in onCreateViewHolder, so image item
     * views can be reused across category rows.
     */
    private RecyclerView.RecycledViewPool viewPool;

    class CategorysViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView txt_category;
        RecyclerView gridview;

        /**
         * A new SubCategory adapter is set on each bind, replacing whatever a recycled row showed
         * before.
         */
        synchronized void onBinding(List<QuotesModel> mQuotesModel) {
            gridview.setAdapter(new SubCategory(mQuotesModel));
        }

        CategorysViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txt_category = mView.findViewById(R.id.txt_category);
            gridview = mView.findViewById(R.id.gridview);
            gridview.setHasFixedSize(true);

            // Items flow left to right, wrap onto a new line when the row is full, start at the
            // leading edge and stretch to the tallest item in their line.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(gridview.getContext());
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            gridview.setLayoutManager(layoutManager);
        }

        void setCategoryName(String name) {
            txt_category.setText(name);
        }
    }


    /**
     * Lists the quotes of one category, at most four because of limitToLast(4) and only those that
     * have an "img" child.
     */
    class SubCategory extends RecyclerView.Adapter<SubCategory.SubCategoryViewHolder> {

        private List<QuotesModel> model;

        SubCategory(List<QuotesModel> model) {
            this.model = model;
        }

        @NonNull
        @Override
        public SubCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_item_explore, parent, false);
            return new SubCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubCategoryViewHolder holder, final int position) {
            holder.setImageCategory(model.get(position).getImage());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends every field of the quote at the bound position, so the receiver needs
                    // no further lookup.
                    mExploreListiner.OnClickExploreImage(model.get(position).getNodeKey(), model.get(position).getQuote(), model.get(position).getCategory(), model.get(position).getImage(), model.get(position).getType(),
                            model.get(position).getaID(), model.get(position).getCreationDate(), model.get(position).getUID());
                }
            });

        }

        @Override
        public int getItemCount() {
            return model.size();
        }

        class SubCategoryViewHolder extends RecyclerView.ViewHolder {

            View mView;
            ImageView image_gallery;
            ProgressBar image_progress;

            SubCategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;

                image_gallery = mView.findViewById(R.id.image_gallery);
                image_progress = mView.findViewById(R.id.image_progress);
            }

            /**
             * Glide first shows a version at a tenth of the full size, then the full image, and
             * keeps both the original and the cropped result in its disk cache.
             */
            void setImageCategory(final String imgurl) {
                Glide.with(mView.getContext())
                        .load(imgurl)
                        .thumbnail(0.1f)
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure itself; the
                                // progress bar stays visible because only onResourceReady hides
                                // it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false after hiding the spinner still lets Glide put
                                // the drawable into image_gallery.
                                image_progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(image_gallery).clearOnDetach();
            }
        }

    }


    public interface ExploreListiner {
        public void OnLoadData();

        void OnClickExploreImage(String key, String quote, String category, String image, String type, String aID, Long createdDate, String UID);

        void OnClickExploreCategory(String Category);
    }


    /**
     * Loading runs in the background, so getItemCount is zero until the first category reply
     * arrives.
     */
    public ExploreAdapter(ExploreListiner mExploreListiner) {
        this.mExploreListiner = mExploreListiner;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mExploreModel = new ArrayList<>();
        viewPool = new RecyclerView.RecycledViewPool();
        mDatabase.child("Categories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every addModel call gets this total. Example: with 3 categories, the refresh
                // happens on the third reply, whatever order the replies arrive in.
                long totalcount = dataSnapshot.getChildrenCount();
                for (DataSnapshot mdata : dataSnapshot.getChildren()) {
                    String categoryname = mdata.child("C").getValue(String.class);
                    addModel(categoryname, totalcount);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    private void addModel(final String Categoryname, final long count) {

        // Orders MainTimeline entries by their "C" child, keeps those equal to this category, and
        // returns the last four in that order.
        mDatabase.child("MainTimeline").orderByChild("C").equalTo(Categoryname).limitToLast(4).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public synchronized void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The tally goes up before parsing, so a reply with no usable entries still counts
                // toward the refresh.
                ExploreAdapter.this.count++;

                List<QuotesModel> mQuotesModel = new ArrayList<>();
                ExploreModel exploreModel = new ExploreModel();
                for (DataSnapshot mdata : dataSnapshot.getChildren()) {
                    QuotesModel quotesModel = new QuotesModel();
                    // Entries without "img" are skipped, so a row may hold 0 to 4 images; an empty
                    // list still adds the row.
                    if (mdata.hasChild("img")) {
                        quotesModel.setNodeKey(mdata.getKey());
                        quotesModel.setQuote(mdata.child("Q").getValue(String.class));
                        quotesModel.setCategory(mdata.child("C").getValue(String.class));
                        quotesModel.setImage(mdata.child("img").getValue(String.class));
                        quotesModel.setType(mdata.child("T").getValue(String.class));
                        quotesModel.setaID(mdata.child("aID").getValue(String.class));
                        quotesModel.setCreationDate(mdata.child("CA").getValue(Long.class));
                        quotesModel.setUID(mdata.child("UID").getValue(String.class));
                        mQuotesModel.add(quotesModel);
                    }
                }
                exploreModel.setName(Categoryname);
                exploreModel.setQuotesModel(mQuotesModel);
                mExploreModel.add(exploreModel);
                // Trace for replies A, B, C: [A], then [A,B] reversed to [B,A], then [B,A,C]
                // reversed to [C,A,B].
                Collections.reverse(mExploreModel);
                // Refresh only once every category has reported back
                if (count == ExploreAdapter.this.count) {
                    // The listener is told first, then the whole list is redrawn.
                    mExploreListiner.OnLoadData();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull CategorysViewHolder holder, final int position) {
        final ExploreModel exploreModel = mExploreModel.get(position);
        holder.setCategoryName(exploreModel.getName());
        holder.txt_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the model captured at bind time, so the name sent is the one shown in this
                // row.
                mExploreListiner.OnClickExploreCategory(exploreModel.getName());
            }
        });
        holder.onBinding(exploreModel.getQuotesModel());
    }

    @Override
    public int getItemCount() {
        return mExploreModel.size();
    }

    @NonNull
    @Override
    public CategorysViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore, parent, false);
        CategorysViewHolder categorysViewHolder = new CategorysViewHolder(mView);
        categorysViewHolder.gridview.setRecycledViewPool(viewPool);
        return categorysViewHolder;
    }
}
