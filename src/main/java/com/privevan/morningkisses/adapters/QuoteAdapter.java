/*
 * Shows a paged, newest-first feed of timeline entries in a RecyclerView and loads more as the
 * user nears the end. A page starts in getData, which asks the query set by setDatabase for a
 * range of keys. The shared listener then fetches each key's entry under MainTimeline one at a
 * time, and addModel gathers the results until the page is complete before appending it in one
 * step. The counters asked and answered, together with count, temp and pageSize, are shared by
 * these callbacks and tie each result to the page it belongs to. Each row is drawn by one of two
 * holder classes, chosen by the entry's type and image; the holders fetch likes, comment counts
 * and author or user details on their own and pass every tap to the ClickListenerQuote.
 * setDatabase must be called before inte, Refresh or a scroll starts a load.
 */
package com.privevan.morningkisses.adapters;

import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.app.GlideApp;
import com.privevan.morningkisses.models.QuotesModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Uses the base ViewHolder type so that one adapter can return both holder classes;
 * onBindViewHolder casts by view type.
 */
public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int Text = 0;
    private static final int ImageQuote = 1;
    private static final int Post = 2;
    private ClickListenerQuote mClickListenerQuote;
    private DatabaseReference mDatabase;
    private StorageReference storageRef;
    private FirebaseAuth mAuth;
    /**
     * Entries shown, newest first, one per row; addModel appends them a page at a time, and inte
     * and Refresh clear them.
     */
    private List<QuotesModel> mQuotesModel;
    /**
     * Points to the same database root as mDatabase; process uses it for entry lookups, while the
     * holders use mDatabase.
     */
    private DatabaseReference mFirebaseDatabase;
    /**
     * Key source for paging. getData dereferences it, so it must be set through setDatabase before
     * the first load.
     */
    private Query query;
    /**
     * Results received for the current page, found or missing; getData resets it and addModel
     * compares it to pageSize.
     */
    private Integer count = 0;
    /**
     * Entries of the page in progress, in arrival order, until addModel appends them to the list.
     */
    private List<QuotesModel> temp = new ArrayList<>();
    /**
     * True from a scroll-triggered getData until addModel flushes the page or the key query fails;
     * while true, scrolling starts no further loads.
     */
    private boolean mIsLoading = false;
    private int mTotalItemCount = 0;
    private int mVisibleThreshold = 10;
    private int mLastVisibleItemPosition;
    private ProgressBar progressBar = null;
    /**
     * One listener shared by every key query, so every answer goes through the same asked/answered
     * check and stopListening can remove it.
     */
    private ValueEventListener mValueEventListener;
    /**
     * Page size asked of the query. Refresh puts it back to 20.
     */
    private int postsPerPage = 20;
    /**
     * Number of entries of the page being loaded; onDataChange lowers it when a page comes back
     * short, without changing postsPerPage.
     */
    private int pageSize = 20;
    /**
     * Set by stopListening and cleared by inte and Refresh; while set, process starts no lookups
     * and onDataChange leaves pageSize as it is.
     */
    private boolean isStop = false;
    /**
     * Pages asked for by getData, and page answers come back. Answers come in the order asked, so
     * only the answer to the last request is used, and only the lookups of that page are added.
     */
    private int asked = 0, answered = 0;
    /** Every holder made, so that stopListening can take their comment listeners off. */
    private final List<BaseViewHolder> mHolders = new ArrayList<>();

    /**
     * Takes the click receiver and the list to page. Scroll paging is set up only when the
     * RecyclerView already has a LinearLayoutManager; with any other manager, or none yet, loading
     * happens only through inte and Refresh. No data is requested here.
     */
    public QuoteAdapter(final ClickListenerQuote mClickListenerQuote, RecyclerView recyclerView) {
        this.mClickListenerQuote = mClickListenerQuote;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storageRef = FirebaseStorage.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        this.mQuotesModel = new ArrayList<>();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: with 20 items at positions 0 to 19, a new page is asked for once
                    // position 10 or later is the last one visible, since 20 <= 10 + 10.
                    mTotalItemCount = layoutManager.getItemCount();
                    mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (!mIsLoading && (mTotalItemCount <= (mLastVisibleItemPosition + mVisibleThreshold))) {
                        // The last item is the oldest key shown, so the next page ends at it; with
                        // an empty list the key is null and the newest page is asked for again.
                        getData(getLastItemId());
                        // Blocks further scroll triggers until addModel flushes this page or the
                        // key query fails.
                        mIsLoading = true;
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);

                    }
                }
            });
        }

        mValueEventListener = new ValueEventListener() {
            @Override
            public synchronized void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // The answer to a request that a later getData replaced is dropped.
                if (++answered != asked)
                    return;

                // If the query returns fewer keys than the page size, this page's size shrinks to
                // match, so that addModel still reaches count == postSize. For example, with a
                // limit of 20 and 7 children, the page is flushed after the 7th entry.
                if (!isStop)
                    pageSize = (int) Math.min(postsPerPage, snapshot.getChildrenCount());

                // Only each child's key is used here; process reads the entry itself again from
                // MainTimeline.
                for (DataSnapshot child : snapshot.getChildren()) {
                    process(child);
                }

                // Called once the lookups are requested, before their answers arrive; the rows
                // appear later, when addModel flushes the page.
                mClickListenerQuote.onRefresh();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                // Counting the failed answer keeps answered in step with asked, so the answer to
                // the next request is not dropped. Without it, answered would stay one behind and
                // every later answer would be ignored.
                answered++;
                mIsLoading = false;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Requests one entry by key from MainTimeline. Several lookups of a page run at once, and each
     * reports to addModel on its own.
     */
    private synchronized void process(final DataSnapshot child) {
        if (!isStop) {
            // The request number at lookup time; if getData runs again before this answer arrives,
            // asked moves on and the answer is ignored.
            final int page = asked;
            mFirebaseDatabase.child("MainTimeline").child(Objects.requireNonNull(child.getKey()))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public synchronized void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A lookup of a page that a later getData replaced is dropped.
                            if (page != asked)
                                return;
                            QuotesModel quote = snapshot.getValue(QuotesModel.class);
                            // A lookup that returns no value is not added, but it still counts
                            // toward the page size.
                            if (quote != null) {
                                quote.setNodeKey(snapshot.getKey());
                            }
                            // Read when the answer arrives. The page is appended in one step only
                            // after all its lookups, so the last item is still the anchor passed
                            // to endAt, or null on a first page; pageSize is likewise the value
                            // onDataChange set.
                            addModel(quote, getLastItemId(), pageSize);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError e) {
                            // Only hides the progress bar; the failed lookup is not passed to
                            // addModel, so it does not count toward the page.
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Clears the list and loads the newest page again, keeping the page size set by setLimit.
     * Refresh does the same but first resets the size to 20.
     */
    public void inte() {
        // Clearing isStop lets process start lookups again after stopListening.
        isStop = false;
        if (mQuotesModel != null)
            mQuotesModel.clear();
        getData(null);
    }

    /** Drops the entry with this key from the list; the caller announces the change. */
    public void removePost(String nodeKey) {
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // checked; every entry with this key is removed. nodeKey must not be null.
        for (int i = mQuotesModel.size() - 1; i >= 0; i--) {
            if (nodeKey.equals(mQuotesModel.get(i).getNodeKey()))
                mQuotesModel.remove(i);
        }
    }

    /**
     * Sets the key source that getData pages through; returns the adapter so that the setters can
     * be chained.
     */
    public QuoteAdapter setDatabase(Query mQuery) {
        this.query = mQuery;
        return this;
    }


    /**
     * Optional; every show or hide of the bar is skipped while it is null.
     */
    public QuoteAdapter setProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    /**
     * Used by the next getData. A follow-up page repeats its anchor key, so it adds at most limit
     * - 1 new entries.
     */
    public QuoteAdapter setLimit(int limit) {
        this.postsPerPage = limit;
        return this;
    }

    /**
     * Starting a new page resets count and drops what an earlier page collected. A null key asks
     * for the newest postsPerPage keys. Otherwise endAt(nodeKey) is inclusive and returns nodeKey
     * plus older keys.
     */
    private synchronized void getData(String nodeKey) {

        Log.d("GetData", String.valueOf(nodeKey));
        // Advancing asked makes any key answer or lookup still in flight for an earlier request
        // stale, so it is ignored.
        asked++;
        count = 0;
        temp.clear();
        if (nodeKey == null) {
            query.orderByKey().limitToLast(postsPerPage).addListenerForSingleValueEvent(mValueEventListener);
        } else {
            // Example: with keys k1 < k2 < ... < k50, a limit of 20 and anchor k31, the query
            // returns k12 through k31; k31 is already shown, and addModel drops it.
            query.orderByKey().endAt(nodeKey).limitToLast(postsPerPage)
                    .addListenerForSingleValueEvent(mValueEventListener);
        }

    }

    /**
     * Collects one entry, or counts a missing one (null). When postSize results have arrived, the
     * whole page is added at the end of the list in one go.
     */
    private synchronized void addModel(QuotesModel quotesModel, String nKey, int postSize) {
        // Missing entries count too, so the page still completes when some keys no longer have an
        // entry.
        count++;
        if (quotesModel != null)
            temp.add(quotesModel);
        if (count == postSize) {
            // On a follow-up page, the last entry collected is the repeated anchor key and is
            // dropped. Keys arrive in ascending order, so the largest key is the anchor that endAt
            // included.
            if (nKey != null && !temp.isEmpty() && nKey.equals(temp.get(temp.size() - 1).getNodeKey()))
                temp.remove(temp.size() - 1);
            // Reversing puts the newest entry first, so the list stays newest-first and its last
            // item is the oldest key, which getLastItemId passes to the next query. Example: a
            // page k12..k30 is appended as k30 down to k12, and the next query ends at k12.
            Collections.reverse(temp);

            mQuotesModel.addAll(temp);
            temp.clear();

            // Rebinds every visible row, which also runs their like and comment lookups again.
            notifyDataSetChanged();
            mIsLoading = false;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Key of the oldest entry shown, or null when the list is empty; it serves as the anchor for
     * the next page.
     */
    private String getLastItemId() {
        if (mQuotesModel.size() > 0) {
            return mQuotesModel.get(mQuotesModel.size() - 1).getNodeKey();
        }
        return null;

    }

    @Override
    public int getItemCount() {
        return mQuotesModel.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A type of "P" marks a post and wins over an image; otherwise an image makes it an image
        // quote, and anything else is shown as text. Example: type "P" with an image gives Post.
        QuotesModel model = mQuotesModel.get(position);

        if (model.getType() != null && model.getType().equals("P")) return Post;
        if (model.getImage() != null) return ImageQuote;
        return Text;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Image and text quotes share QuoteViewHolder and differ only in layout; every other code
        // falls through to the text layout.
        if (viewType == ImageQuote) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_quote, parent, false);
            return new QuoteViewHolder(view);
        } else if (viewType == Post) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
            return new PostViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            return new QuoteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int position) {
        final QuotesModel model = mQuotesModel.get(position);
        // The row's key, so that a lookup coming back after the row was bound again is dropped.
        mHolder.itemView.setTag(model.getNodeKey());
        // The view type matches the holder made in onCreateViewHolder: Post rows get a
        // PostViewHolder, all others a QuoteViewHolder.
        if (mHolder.getItemViewType() == Post) {
            final PostViewHolder holder = (PostViewHolder) mHolder;
            // setUser and setLike start database lookups that check the tag when they return,
            // setComment replaces the holder's comment listener, and setImage starts a Glide load.
            holder.setUser(model.getUID());
            holder.setImage(model.getImage());
            holder.setLike(model.getNodeKey());
            holder.setComment(model.getNodeKey());

            // Listeners are set on every bind so that each captures the model of the row now
            // shown, replacing those of the row bound before.
            holder.commnentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });
            // The age is shown relative to the current time, with seconds as the finest unit, such
            // as "5 minutes ago"; any exception is only logged.
            if (model.getCreationDate() != null) {
                try {
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                            model.getCreationDate(),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    holder.txt_timestamp.setText(timeAgo);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // The avatar and the full name both pass the poster's UID to clickUser.
            holder.img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUser(v, model.getUID());
                }
            });
            holder.txt_fullName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUser(v, model.getUID());
                }
            });

            holder.post_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickPostMenu(v, model.getNodeKey());
                }
            });

            // Both like count views lead to clickUsersLike with the post key.
            holder.txt_likecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUsersLike(v, model.getNodeKey());
                }
            });

            holder.likecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUsersLike(v, model.getNodeKey());
                }
            });

            // Both comment count views, like the comment button, lead to clickComment with the key
            // and UID.
            holder.tv_commentcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            holder.txt_commentcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            holder.mLikebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than from the bound position, so it
                    // stays correct after items have moved.
                    mClickListenerQuote.clickLikePost(v, model.getNodeKey(), mHolder.getAdapterPosition());
                }
            });

            holder.commnentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            // Sharing and opening a post pass its image value along with the key.
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickSharePost(v, model.getNodeKey(), model.getImage());
                }
            });

            // The holder constructors make this button visible when the signed-in user's UID is a
            // child of Admin.
            holder.deletBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickDelete(v, model.getNodeKey());
                }
            });

            holder.post_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickPost(v, model.getNodeKey(), model.getImage());
                }
            });


        } else {
            // Text quotes and image quotes both land here.
            final QuoteViewHolder holder = (QuoteViewHolder) mHolder;
            holder.setTitle(model.getQuote());
            holder.setLike(model.getNodeKey());
            holder.setComment(model.getNodeKey());
            // The author lookup runs only when the entry has an author ID.
            if (model.getaID() != null)
                holder.setAuthor(model.getaID());
            // An image takes precedence; the background color is applied only when there is no
            // image.
            if (model.getImage() != null)
                holder.setImage(model.getImage());
            else if (model.getColor() != null)
                holder.setColor(model.getColor());
            if (model.getCreationDate() != null) {
                try {
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                            model.getCreationDate(),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    holder.txt_timestamp.setText(timeAgo);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            holder.tv_commentcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            holder.txt_commentcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            holder.txt_likecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUsersLike(v, model.getNodeKey());
                }
            });

            holder.likecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickUsersLike(v, model.getNodeKey());
                }
            });

            holder.mLikebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quotes report likes through clickLike and posts through clickLikePost; both
                    // read the position at click time.
                    mClickListenerQuote.clickLike(v, model.getNodeKey(), mHolder.getAdapterPosition());
                }
            });

            holder.commnentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickComment(v, model.getNodeKey(), model.getUID());
                }
            });

            holder.layout_quote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.Author is read at click time, so it carries the name from the latest
                    // setAuthor answer that matched this holder's tag.
                    mClickListenerQuote.clickQuote(v, model.getNodeKey(),
                            model.getQuote(),
                            holder.Author,
                            model.getImage(), model.getColor());

                }
            });

            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image value is passed twice, as the fifth and the last argument.
                    mClickListenerQuote.clickShare(v, model.getNodeKey(),
                            model.getQuote(),
                            holder.Author,
                            model.getImage(), model.getColor(), model.getImage());

                }
            });
            holder.deletBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListenerQuote.clickDelete(v, model.getNodeKey());
                }
            });
        }
    }

    /**
     * Holds the views and lookups shared by posts and quotes. Each view is found by ID in the
     * row's layout, so a view the layout lacks stays null. The constructor adds the holder to
     * mHolders and shows the delete button when the signed-in user's UID is listed under Admin.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView post_image;
        TextView txt_likecount, txt_commentcount, likecount, tv_commentcount;
        Button mLikebtn, commnentBtn, shareBtn;
        ImageButton deletBtn;
        /**
         * Shared Glide options for post images: a placeholder while loading, fitting inside the
         * view, and disk caching of both source and resized images.
         */
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.progress_05)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        View layout_quote;
        View layout_back;
        /** The comment count listener of the row this holder shows last. */
        ValueEventListener commentListener;

        BaseViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mHolders.add(this);
            // Asks the Firebase client to keep the whole database root synchronized in its local
            // cache; this runs again for every holder created.
            mDatabase.keepSynced(true);
            layout_quote = mView.findViewById(R.id.layout_quote);
            layout_back = mView.findViewById(R.id.layout_back);
            txt_likecount = mView.findViewById(R.id.txt_likecount);
            txt_commentcount = mView.findViewById(R.id.txt_commentcount);
            mLikebtn = mView.findViewById(R.id.likeBtn);
            commnentBtn = mView.findViewById(R.id.commnentBtn);
            shareBtn = mView.findViewById(R.id.shareBtn);
            deletBtn = mView.findViewById(R.id.deletBtn);
            likecount = mView.findViewById(R.id.likecount);
            tv_commentcount = mView.findViewById(R.id.tv_commentcount);

            post_image = mView.findViewById(R.id.post_image);
            // Signed-out users skip the check. The button is only ever made visible here, never
            // hidden, so otherwise it keeps the layout's visibility.
            if (mAuth.getCurrentUser() != null) {
                final String user_id = mAuth.getCurrentUser().getUid();
                mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild(user_id)) {
                            deletBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError e) {

                    }
                });
            }
        }

        /**
         * A tenth-size thumbnail is shown first; clearOnDetach cancels the load and frees the view
         * when it is detached from the window.
         */
        void setImage(String image) {
            Glide.with(mView.getContext()).load(image)
                    .apply(options).thumbnail(.1f).into(post_image).clearOnDetach();
        }

        void setComment(final String key) {
            // A persistent listener on the whole Comments node. It runs again on every change
            // anywhere under it and reads only the count for this key. It is removed when the
            // holder is bound again and by stopListening.
            if (commentListener != null)
                mDatabase.child("Comments").removeEventListener(commentListener);
            // addValueEventListener returns the listener it was given, which is kept here for
            // later removal.
            commentListener = mDatabase.child("Comments").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    tv_commentcount.setText(String.valueOf(snapshot.child(key).getChildrenCount()));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * Row holder for text and image quotes. It adds the title, the author's name and picture, the
     * timestamp and the background color, and keeps the author name for clicks.
     */
    class QuoteViewHolder extends BaseViewHolder {
        TextView post_title;
        ImageView img_author;
        TextView txt_timestamp;
        /**
         * Name of the author last loaded for this holder, sent with quote and share clicks. It
         * starts empty and becomes null when the author has no N child.
         */
        public String Author = "";


        QuoteViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            post_title = mView.findViewById(R.id.post_title);
            img_author = mView.findViewById(R.id.img_author);
            txt_timestamp = mView.findViewById(R.id.txt_timestamp);
            // Repeats the admin check that BaseViewHolder already made, so a quote holder runs two
            // such lookups.
            if (mAuth.getCurrentUser() != null) {
                final String user_id = mAuth.getCurrentUser().getUid();
                mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild(user_id)) {
                            deletBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError e) {

                    }
                });
            }
        }

        /**
         * Reads the likes once. The number of children of the entry's L node is the like count,
         * and the button turns red when the signed-in user's UID is among them, black otherwise.
         * Below Android M the text color changes; from M on, the right-hand drawable is swapped.
         */
        void setLike(final String likeKey) {
            mDatabase.child("MainTimeline").child(likeKey).child("L").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Drops the answer if the holder now shows another row.
                    if (!likeKey.equals(mView.getTag()))
                        return;
                    likecount.setText(String.valueOf(snapshot.getChildrenCount()));

                    // When no user is signed in, only the count is set and the button keeps its
                    // previous look.
                    if (mAuth.getCurrentUser() != null)
                        if (snapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mLikebtn.setTextColor(Color.RED);
                            } else {
                                mLikebtn.setCompoundDrawablesWithIntrinsicBounds(0,
                                        0, R.drawable.ic_like_red_24dp, 0);
                            }


                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mLikebtn.setTextColor(Color.BLACK);
                            } else {
                                mLikebtn.setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0,
                                        R.drawable.ic_like_black_24dp, 0);
                            }


                        }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        public void setTitle(String title) {

            post_title.setText(title);
        }

        public void setColor(String color) {

            // The stored color has no leading "#"; for example "FF0000" becomes "#FF0000". A value
            // parseColor cannot read throws IllegalArgumentException. An alpha of 150 out of 255
            // leaves the background about 59% opaque.
            LinearLayout back = mView.findViewById(R.id.layout_back);
            back.setBackgroundColor(Color.parseColor("#" + color));
            back.getBackground().setAlpha(150);

        }

        void setAuthorName(String authorName) {
            TextView authorName_tv = mView.findViewById(R.id.name_author);
            authorName_tv.setText(authorName);
        }

        /**
         * Loads the picture from Firebase Storage at Authors/<image> through GlideApp, cropping it
         * to fill the view and showing the app icon until it arrives.
         */
        void setImageAuthor(final String image) {
            if (mView.getContext() != null) {
                StorageReference imageRef = storageRef.child("Authors/" + image);

                GlideApp.with(mView.getContext()).load(imageRef)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop().placeholder(R.mipmap.ic_launcher))
                        .thumbnail(0.1f)
                        .into(img_author).clearOnDetach();
            }


        }

        public void setAuthor(final String id) {
            if (id != null) {
                DatabaseReference authorRef = mDatabase.child("Authors").child(id);
                // The row key at request time; it is compared when the answer arrives, so a holder
                // bound again meanwhile ignores the answer.
                final Object key = mView.getTag();

                authorRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!Objects.equals(key, mView.getTag()))
                            return;

                        // Child N holds the author's name and child imgN the picture's file name.
                        Author = dataSnapshot.child("N").getValue(String.class);

                        setAuthorName(Author);
                        String image = dataSnapshot.child("imgN").getValue(String.class);
                        setImageAuthor(image);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }


        }

    }


    /**
     * Row holder for user posts: shows the poster's names, avatar and timestamp, and the post
     * menu.
     */
    private class PostViewHolder extends BaseViewHolder {
        ImageView img_user;
        TextView txt_username;
        TextView txt_timestamp;
        TextView txt_fullName;
        ImageView post_menu;

        PostViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txt_fullName = mView.findViewById(R.id.txt_fullName);
            txt_username = mView.findViewById(R.id.txt_username);
            img_user = mView.findViewById(R.id.img_user);
            txt_timestamp = mView.findViewById(R.id.txt_timestamp);
            post_menu = mView.findViewById(R.id.post_menu);
        }

        void setUser(String userId) {
            if (userId != null) {
                DatabaseReference user = mDatabase.child("Users").child(userId);
                // Captured so that an answer for a row since rebound is ignored.
                final Object key = mView.getTag();
                user.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!Objects.equals(key, mView.getTag()))
                            return;
                        // fN is shown as the full name and UN as the user name.
                        String fullName = dataSnapshot.child("fN").getValue(String.class);
                        String userName = dataSnapshot.child("UN").getValue(String.class);
                        txt_fullName.setText(fullName);
                        // The user name is shown with an "@" prefix. The avatar is loaded only
                        // when the user has an "img" child; otherwise the placeholder is shown.
                        txt_username.setText(String.format("@%s", userName));

                        if (mView.getContext() != null && dataSnapshot.hasChild("img")) {
                            Glide.with(mView.getContext()).load(dataSnapshot.child("img").getValue())
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_person_black_24dp))
                                    .apply(RequestOptions.circleCropTransform()).thumbnail(0.1f)
                                    .into(img_user).clearOnDetach();
                        } else {
                            // Clearing the Glide request first stops a pending avatar load for an
                            // earlier row from replacing the placeholder.
                            Glide.with(mView.getContext()).clear(img_user);
                            img_user.setImageResource(R.drawable.ic_person_black_24dp);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }


                });
            }

        }

        /**
         * Same read of the likes as QuoteViewHolder.setLike, checked against the tag in the same
         * way.
         */
        void setLike(final String postKey) {
            mDatabase.child("MainTimeline").child(postKey).child("L").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (!postKey.equals(mView.getTag()))
                        return;
                    likecount.setText(String.valueOf(snapshot.getChildrenCount()));

                    if (mAuth.getCurrentUser() != null)
                        if (snapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mLikebtn.setTextColor(Color.RED);
                            } else {
                                mLikebtn.setCompoundDrawablesWithIntrinsicBounds(0,
                                        0, R.drawable.ic_like_red_24dp, 0);
                            }


                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mLikebtn.setTextColor(Color.BLACK);
                            } else {
                                mLikebtn.setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0,
                                        R.drawable.ic_like_black_24dp, 0);
                            }


                        }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }


    /**
     * Works like inte, but first puts the page size back to 20, dropping any value set by
     * setLimit.
     */
    public void Refresh() {
        isStop = false;
        postsPerPage = 20;
        if (mQuotesModel != null)
            mQuotesModel.clear();
        getData(null);
    }

    public void stopListening() {
        // Stops lookups that have not started yet and blocks further page-size changes. Lookups
        // already requested still call addModel when they return, unless a later getData has
        // asked for another page. The rows' comment listeners are taken off; binding a row adds
        // its listener again.
        isStop = true;
        // The shared listener is removed from the query set by setDatabase; this is skipped when
        // no query was set.
        if (query != null)
            query.removeEventListener(mValueEventListener);
        for (BaseViewHolder holder : mHolders)
            if (holder.commentListener != null)
                mDatabase.child("Comments").removeEventListener(holder.commentListener);

    }


}
