/*
 * Shows a scrollable list of quotes and posts read from one Firebase Realtime Database node,
 * chosen in onCreate from the intent extras, above an adaptive banner ad. The activity builds a
 * Query, hands it to QuoteAdapter, and then serves as the adapter's ClickListenerQuote, so each
 * tap on a row comes back here through one of the click methods. Those handlers open the editor
 * and profile screens, show comment, like-list and report dialog fragments, share text or rendered
 * images, toggle likes in two mirrored paths, and delete a post from every index path that refers
 * to it. mDatabase, mAuth and mQuoteAdapter are shared by all handlers, and the two like handlers
 * also share mProcessLike.
 */
package com.privevan.morningkisses.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.adapters.ClickListenerQuote;
import com.privevan.morningkisses.adapters.QuoteAdapter;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.fragments.CommentsFragment;
import com.privevan.morningkisses.fragments.LikesFragment;
import com.privevan.morningkisses.fragments.ReportFragment;
import com.privevan.morningkisses.utilis.DrawUtili;
import com.privevan.morningkisses.utilis.ShareUtilits;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class ShowListActivity extends AppCompatActivity implements ClickListenerQuote {

    /**
     * List-source extras copied from the launching intent; onCreate checks them in a fixed order
     * and the first non-null one picks the database node, while author_name only supplies the
     * toolbar title for the author case.
     */
    private String Selection, category, author, author_name, like, tag;

    private DatabaseReference mDatabase;
    /**
     * Stays null when no extra matched, in which case no adapter is created and the list stays
     * empty.
     */
    private Query query;
    private FirebaseAuth mAuth;
    private QuoteAdapter mQuoteAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Label bitmap drawn onto shared images; both image-share callbacks decode and overwrite it
     * each time, so it holds no state between shares.
     */
    private Bitmap logo;
    /**
     * Set to true just before a like toggle reads the user's Likes node and reset to false once
     * the write has been issued; both clickLike and clickLikePost use this one flag.
     */
    private boolean mProcessLike = false;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);

        mSwipeRefreshLayout = findViewById(R.id.swipe);

        // The AdView is created in code and added to the FrameLayout rather than inflated, so the
        // banner size can be worked out from the screen width in loadBanner.
        FrameLayout adContainerView = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainerView.addView(adView);
        loadBanner();

        ProgressBar progressBar = findViewById(R.id.pb_list);

        // Extras are only read when a bundle exists; without one every selector stays null and
        // query is never set.
        if (getIntent().getExtras() != null) {
            Selection = getIntent().getExtras().getString("Selection");
            category = getIntent().getExtras().getString("category");
            author = getIntent().getExtras().getString("author");
            author_name = getIntent().getExtras().getString("author_name");
            like = getIntent().getExtras().getString("like");
            tag = getIntent().getExtras().getString("tag");
        }

        Toolbar mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        // The title is cleared first and replaced below by the branch that picks the list source,
        // so an unmatched launch shows no title.
        Objects.requireNonNull(getSupportActionBar()).setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView mBlogList = findViewById(R.id.mBlogList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        mBlogList.setHasFixedSize(true);
        mBlogList.setLayoutManager(mLayoutManager);

        mAuth = FirebaseAuth.getInstance();

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // First match wins: Selection, then category, then author, then like, then tag. For
        // example, an intent carrying both category "Love" and a tag reads Quotes_Category/Love
        // and is titled "Love".
        if (Selection != null) {
            query = mDatabase.child("Quotes");
            getSupportActionBar().setTitle("Quotes");
        } else if (category != null) {
            query = mDatabase.child("Quotes_Category").child(category);
            getSupportActionBar().setTitle(category);
        } else if (author != null) {
            query = mDatabase.child("Quotes_Author").child(author);
            getSupportActionBar().setTitle(author_name);
        } else if (like != null && mAuth.getCurrentUser() != null) {
            query = mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid());
            getSupportActionBar().setTitle("Likes");
        } else if (tag != null) {
            query = mDatabase.child("Tags").child(tag);
            getSupportActionBar().setTitle(tag);
        }

        if (query != null) {
            // keepSynced makes the Firebase client keep this location's data cached and current
            // locally, so the list can load from cache as well as from the network.
            query.keepSynced(true);
            mQuoteAdapter = new QuoteAdapter(ShowListActivity.this, mBlogList);
            // The adapter is configured with a page limit of 20, the progress bar and the query
            // before inte() is called, and only then attached to the RecyclerView.
            mQuoteAdapter.setLimit(20).setProgress(progressBar).setDatabase(query).inte();
            mBlogList.setAdapter(mQuoteAdapter);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No adapter exists when no list source was selected
                if (mQuoteAdapter != null) {
                    mQuoteAdapter.Refresh();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds a default ad request and sets the adaptive size before loading, since an AdView needs
     * its size set before loadAd is called.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner.
     * For example, 1080 pixels at density 2.75 gives 392.7, truncated by the cast to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, finishing this screen
        // rather than navigating to a declared parent.
        onBackPressed();
        return true;
    }

    /**
     * Callback the adapter can use to stop the pull-to-refresh spinner once reloaded data has
     * arrived.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clickComment(View view, String PostKey, String userKey) {

        // Signed-out users get no response to the comment tap.
        if (mAuth.getCurrentUser() != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any dialog fragment already shown under the "dialog" tag is removed in the same
            // transaction, so comment, like-list and report dialogs never stack; addToBackStack
            // lets the back button pop the dialog, and show commits the transaction.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            CommentsFragment commentsFragment = CommentsFragment.newInstance(PostKey, userKey);
            commentsFragment.show(ft, "dialog");
        }

    }

    @Override
    public void clickShare(View view, final String PostKey, final String Quote, final String Author, final String image, final String color, final String imageQuote) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.share_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.edit_image: {

                        Intent intent = new Intent(ShowListActivity.this, ShareEditActivity.class);
                        intent.putExtra("PostKey", PostKey);
                        intent.putExtra("Quote", Quote);
                        intent.putExtra("Author", Author);

                        // The editor gets either an image URL or a color extra, never both; a
                        // quote with an image ignores its color here.
                        if (image != null) {
                            intent.putExtra("image", image);
                        } else {
                            intent.putExtra("color", color);
                        }
                        startActivity(intent);
                        return true;
                    }

                    case R.id.text_share: {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, Quote + System.getProperty("line.separator") + System.getProperty("line.separator") + Author);
                        startActivity(Intent.createChooser(sharingIntent, "Share Text"));
                        return true;
                    }

                    case R.id.image_share: {

                        // Three rendering paths in order of preference: a ready-made quote image
                        // gets the label stamped on it, a background image gets the text drawn on
                        // it by DrawUtili, and otherwise DrawUtili draws the text with a null
                        // bitmap and the color.
                        if (imageQuote != null) {

                            Glide.with(ShowListActivity.this)
                                    .asBitmap()
                                    .load(imageQuote)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            // ThumbnailUtils scales and center-crops the label
                                            // drawable to 800 by 65 pixels, and it is drawn at x 0
                                            // with its bottom edge on the bottom edge of the
                                            // loaded bitmap.
                                            logo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
                                            Canvas canvas = new Canvas(resource);
                                            canvas.drawBitmap(logo, 0.0f, canvas.getHeight() - logo.getHeight(), null);
                                            canvas.save();
                                            canvas.restore();
                                            // The loaded bitmap itself is modified and shared;
                                            // Glide calls this back on the main thread once
                                            // loading finishes, so the share sheet opens after
                                            // this handler has already returned true.
                                            ShareUtilits.ShareImage(ShowListActivity.this, resource);

                                        }

                                        // Nothing is released here because the bitmap is only used
                                        // inside onResourceReady.
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });

                        } else if (image != null) {

                            Glide.with(ShowListActivity.this)
                                    .asBitmap()
                                    .load(image)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            ShareUtilits.ShareImage(ShowListActivity.this, DrawUtili.drawText(ShowListActivity.this, Quote + System.getProperty("line.separator") + System.getProperty("line.separator") + Author, resource, color));
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        } else {

                            ShareUtilits.ShareImage(ShowListActivity.this, DrawUtili.drawText(ShowListActivity.this, Quote + System.getProperty("line.separator") + System.getProperty("line.separator") + Author, null, color));

                        }

                        return true;
                    }

                    case R.id.copy_text: {

                        // The toast is shown even when the clipboard service is unavailable and
                        // nothing was copied.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", Quote + System.getProperty("line.separator") + System.getProperty("line.separator") + Author);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Quote Copied", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
        });

        popupMenu.show();

    }

    @Override
    public void clickQuote(View view, String PostKey, String Quote, String Author, String image, String color) {

        Intent intent = new Intent(ShowListActivity.this, ShareEditActivity.class);
        intent.putExtra("PostKey", PostKey);
        intent.putExtra("Quote", Quote);
        intent.putExtra("Author", Author);

        if (image != null) {
            intent.putExtra("image", image);
        } else {
            intent.putExtra("color", color);
        }
        startActivity(intent);
    }

    @Override
    public void clickLike(View view, final String PostKey, final int position) {

        // The toggle reads the whole Likes node of the current user once, and decides from the
        // presence of PostKey whether to like or unlike.
        if (mAuth.getCurrentUser() != null) {

            mProcessLike = true;

            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (mProcessLike) {
                        // Already liked: both mirrored entries are removed, the one under the
                        // user's Likes node and the user's uid under the post's L child in
                        // MainTimeline.
                        if (snapshot.child(PostKey).exists()) {
                            mDatabase.child("Likes").child(Objects.requireNonNull(mAuth.getCurrentUser()).getUid()).child(PostKey).removeValue();

                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                            mProcessLike = false;

                        } else {

                            // Not yet liked: the same two entries are written as true, so both
                            // paths stay in step.
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).setValue(true);
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(Objects.requireNonNull(mAuth.getCurrentUser()).getUid()).setValue(true);

                            mProcessLike = false;
                        }
                    }
                    // The row is redrawn at its adapter position whether or not a write was made,
                    // so it reflects the new like state.
                    mQuoteAdapter.notifyItemChanged(position);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void clickUsersLike(View view, String PostKey) {

        // Opens the list of users who liked the post; unlike comments, this dialog is shown to
        // signed-out users too.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        LikesFragment likesFragment = LikesFragment.newInstance(PostKey);
        likesFragment.show(ft, "dialog");

    }

    @Override
    public void clickDelete(View view, final String PostKey) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can only be closed through Yes or No.
        builder.setCancelable(false);
        builder.setTitle("Delete Post..!!");
        builder.setMessage("Do you want to delete this post ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // The post's MainTimeline entry is read first because its children name the other
                // index entries to remove: each key under L is used as a user id in Likes, each
                // key under tg as a tag name in Tags, and the C and aID values as the category and
                // author nodes.
                mDatabase.child("MainTimeline").child(PostKey).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                for (DataSnapshot likeSnapshot : snapshot.child("L").getChildren()) {
                                    mDatabase.child("Likes").child(Objects.requireNonNull(likeSnapshot.getKey())).child(PostKey).removeValue();
                                }
                                for (DataSnapshot tagSnapshot : snapshot.child("tg").getChildren()) {
                                    mDatabase.child("Tags").child(Objects.requireNonNull(tagSnapshot.getKey())).child(PostKey).removeValue();
                                }

                                // Category and author entries are removed only when the post
                                // stores those values; the value read is used as the child name.
                                if (snapshot.child("C").getValue() != null) {
                                    mDatabase.child("Quotes_Category").child(Objects.requireNonNull(snapshot.child("C").getValue(String.class))).child(PostKey).removeValue();
                                }
                                if (snapshot.child("aID").getValue() != null) {
                                    mDatabase.child("Quotes_Author").child(Objects.requireNonNull(snapshot.child("aID").getValue(String.class))).child(PostKey).removeValue();
                                }

                                // The MainTimeline entry is removed only after its children have
                                // been read above, since its contents are what locate the other
                                // index entries.
                                mDatabase.child("MainTimeline").child(PostKey).removeValue();
                                mDatabase.child("Quotes").child(PostKey).removeValue();

                                // The post is removed from the adapter's local data and the whole
                                // list redrawn, since its position is not known here.
                                mQuoteAdapter.removePost(PostKey);
                                mQuoteAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }
                );

                // UsersTimeline and UsersPosts record no owner on the post, so every user's node
                // is read and PostKey removed under each; these reads run alongside the
                // MainTimeline read with no set order between them.
                mDatabase.child("UsersTimeline").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                            mDatabase.child("UsersTimeline").child(Objects.requireNonNull(userSnapshot.getKey())).child(PostKey).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


                mDatabase.child("UsersPosts").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                            mDatabase.child("UsersPosts").child(Objects.requireNonNull(userSnapshot.getKey())).child(PostKey).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                // The dialog closes at once, before any of the three reads or their removals have
                // completed.
                dialog.dismiss();

            }
        }).setNegativeButton("No ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialogue = builder.create();
        alertDialogue.show();

    }

    @Override
    public void clickUser(View view, String userId) {

        // Profiles open only for signed-in users; the tapped user's id goes to UserProfileActivity
        // as user_id.
        if (mAuth.getCurrentUser() != null) {
            Intent intent = new Intent(ShowListActivity.this, UserProfileActivity.class);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }
    }

    @Override
    public void clickPostMenu(View view, final String post_key) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.post_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.report: {
                        // Signed out, the report tap is consumed without showing anything; signed
                        // in, the report dialog replaces any open "dialog" fragment the same way
                        // as comments.
                        if (mAuth.getCurrentUser() == null) {
                            return true;
                        }
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        ReportFragment reportFragment = ReportFragment.newInstance(post_key);
                        reportFragment.show(ft, "dialog");
                        break;
                    }
                }
                return false;
            }
        });
        popupMenu.show();

    }

    @Override
    public void clickSharePost(View view, final String PostKey, final String image) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.share_menu_post, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.edit_image: {

                        Intent intent = new Intent(ShowListActivity.this, ShareEditActivity.class);
                        intent.putExtra("PostKey", PostKey);

                        // The editor receives only the post key, plus the image URL when present,
                        // with no quote, author or color extras.
                        if (image != null) {
                            intent.putExtra("image", image);
                        }
                        startActivity(intent);
                        return true;
                    }

                    case R.id.image_share: {
                        // A post without an image does nothing on image share, though the click is
                        // still reported as handled.
                        if (image != null) {

                            Glide.with(ShowListActivity.this)
                                    .asBitmap()
                                    .load(image)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            // Same label stamping as for quote images: an 800 by
                                            // 65 pixel crop of the drawable laid along the
                                            // bottom-left edge of the loaded bitmap before
                                            // sharing.
                                            logo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
                                            Canvas canvas = new Canvas(resource);
                                            canvas.drawBitmap(logo, 0.0f, canvas.getHeight() - logo.getHeight(), null);
                                            canvas.save();
                                            canvas.restore();
                                            ShareUtilits.ShareImage(ShowListActivity.this, resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        popupMenu.show();

    }

    @Override
    public void clickPost(View view, String PostKey, String image) {

        Intent intent = new Intent(ShowListActivity.this, ShareEditActivity.class);
        intent.putExtra("PostKey", PostKey);

        if (image != null) {
            intent.putExtra("image", image);
        }
        startActivity(intent);
    }

    @Override
    public void clickLikePost(View view, final String PostKey, final int position) {
        if (mAuth.getCurrentUser() != null) {
            mProcessLike = true;

            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (mProcessLike) {

                        if (dataSnapshot.child(PostKey).exists()) {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).removeValue();
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                            mProcessLike = false;
                        } else {
                            mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).setValue(true);
                            mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).setValue(true);
                            mProcessLike = false;
                        }
                    }
                    // Redraws only the tapped row; it runs on every read result, including when
                    // the flag was already cleared.
                    mQuoteAdapter.notifyItemChanged(position);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
