/*
 * Runs a design editor that lays a quote, its author and image stickers over a background inside
 * the work_space frame, then saves, shares or publishes the result through Firebase. onCreate
 * reads the intent extras. It then either rebuilds a saved layout from MainTimeline/PostKey/DES or
 * calls setup to seed default text stickers. Tool fragments swapped into bottom_gallery call back
 * through the listener interfaces. Those callbacks act on the static dTextView and dStickerView
 * selections, which the touch callbacks and the add methods keep current. getBitmapFromView takes
 * the snapshot that save, ShareImage, Uploading and Publish all use; Uploading and uploadViews
 * rewrite an existing post, while Publish creates a new post and fans it out to followers.
 */
package com.privevan.morningkisses.editor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.editor.Model.StickerDesignModel;
import com.privevan.morningkisses.editor.Model.TextDesignModel;
import com.privevan.morningkisses.editor.adapters.ImageFilePath;
import com.privevan.morningkisses.editor.fragments.AddTextFragment;
import com.privevan.morningkisses.editor.fragments.ConfirmFragment;
import com.privevan.morningkisses.editor.fragments.DistanceSeekBarFragment;
import com.privevan.morningkisses.editor.fragments.EditTextFragment;
import com.privevan.morningkisses.editor.fragments.FontsFragment;
import com.privevan.morningkisses.editor.fragments.FristTimeLearnDesignFragment;
import com.privevan.morningkisses.editor.fragments.GalleryFragment;
import com.privevan.morningkisses.editor.fragments.HelpFragment;
import com.privevan.morningkisses.editor.fragments.MainToolsFragment;
import com.privevan.morningkisses.editor.fragments.StickersFragment;
import com.privevan.morningkisses.editor.fragments.StirckerToolsFragment;
import com.privevan.morningkisses.editor.fragments.TextHighlightFragment;
import com.privevan.morningkisses.editor.fragments.TextSeekBarFragment;
import com.privevan.morningkisses.editor.fragments.TextShadowFragment;
import com.privevan.morningkisses.editor.fragments.TextStrokeFragment;
import com.privevan.morningkisses.editor.fragments.TextToolsFragment;
import com.privevan.morningkisses.editor.view.CheckerboardDrawable;
import com.privevan.morningkisses.editor.view.ImageStickerView;
import com.privevan.morningkisses.editor.view.TextStickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements every tool-fragment and sticker-view callback itself, so each fragment talks only to
 * this activity and never to the sticker views directly.
 */
public class ShareEditActivity extends AppCompatActivity implements HelpFragment.OnFragmentInteractionListener,
        TextShadowFragment.TextShadowListener, TextStrokeFragment.StrokeListener, TextHighlightFragment.HighlightListener,
        StirckerToolsFragment.StirckerToolsListener, TextSeekBarFragment.ShadowSizeListener,GalleryFragment.GalleryListener,
        StickersFragment.AddStickersListener, DistanceSeekBarFragment.DistanceShadowListener, EditTextFragment.SetTextListener,
        AddTextFragment.AddTextListener, FontsFragment.FontsListener, TextToolsFragment.TextToolsListener,
        MainToolsFragment.MainToolsListener, ImageStickerView.OnImageViewListener, TextStickerView.OnTextViewListener,
        ConfirmFragment.OnConfirmFragmentListener {

    /**
     * Anchor view for every Snackbar shown by onCreate and post.
     */
    private CoordinatorLayout coordinator;
    /**
     * Local file path of a user-picked background, set by the camera case in background() and by
     * the gallery result, then decoded in onActivityResult.
     */
    private String UserImagePath;
    /**
     * Background source taken from the "image" extra, or from imageUri resolved to a path; setup
     * passes it to setBackgroundImage.
     */
    public String image;
    /**
     * Currently selected image sticker, kept static; setFlip, DownViewStircker and UpStircker act
     * on whatever view it holds.
     */
    public static ImageStickerView dStickerView;
    /**
     * Currently selected text sticker, kept static; every text tool callback (font, colour,
     * stroke, shadow, highlight, alignment, edit) changes whatever view it holds.
     */
    public static TextStickerView dTextView;
    /**
     * Seeded into the first text sticker by setup when no saved design is loaded.
     */
    public String Quote;
    public String Author;
    /**
     * Frame that holds all sticker views; its background is the design background and its snapshot
     * is what gets saved or uploaded.
     */
    public FrameLayout work_space;
    /**
     * Hex colour from the "color" extra without a leading '#'; setBackgroundImage prefixes one
     * before parsing.
     */
    private String color;
    /**
     * Key of an existing MainTimeline post; when non-null, onCreate restores its layout, and
     * Uploading and uploadViews write back under it.
     */
    public String PostKey;
    TextToolsFragment mTextToolsFragment;
    private StirckerToolsFragment mStirckerToolsFragment;
    private FragmentTransaction mFragmentTransaction;
    private MainToolsFragment mMainToolsFragment;
    /**
     * Request codes double as the caller's choice in requestStoragePermission and are matched
     * again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_READ_STORAGE = 11;
    private static final int PERMISSION_REQUEST_WRITE_STORAGE = 22;
    private ConstraintLayout constraintLayout;
    private FirebaseAuth mAuth;
    /**
     * Set from the Admin node lookup in onCreate and passed to MainToolsFragment.newInstance.
     */
    private boolean isAdmin = false;
    private boolean isPost = false;
    /**
     * From the "Private" extra; Publish writes pRv=true when set.
     */
    private boolean isPrivate;
    /**
     * Remaining publishes, read from the "post_available" extra with a default of 5; post refuses
     * at zero or below, and Publish decrements it and writes it back.
     */
    private int post_available;
    /**
     * Created by Uploading and dismissed from the uploadViews callbacks or on a failed upload.
     */
    private ProgressDialog mProgress;
    /**
     * Background colour used when there is no image; it comes from a saved design's COR or from
     * the parsed color extra, and uploadViews stores it as COR.
     */
    private int mColor = 0;
    /**
     * Current background image source; written by setBackgroundImage, by the path extra and by a
     * restored design, and stored as BC/img on upload and publish.
     */
    public String image_path;
    /**
     * Width:height ratio string applied to work_space through ConstraintSet and saved as RO; "1:1"
     * gives a square canvas.
     */
    private String Ratio = "1:1";
    /**
     * True only after setBackground (the gallery listener); camera and device-gallery results
     * reset it, and post requires it before publishing.
     */
    private boolean isSetFromGallery = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById below, because the restore and setup
        // paths need work_space and constraintLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        coordinator =  findViewById(R.id.coordinator);
        constraintLayout =  findViewById(R.id.constraintLayout);
        mAuth = FirebaseAuth.getInstance();
        // Final so that the anonymous listeners below can use the same root reference.
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        Intent mIntent = getIntent();
        PostKey = mIntent.getStringExtra("PostKey");
        Quote  = mIntent.getStringExtra("Quote");
        Author  = mIntent.getStringExtra("Author");
        image   = mIntent.getStringExtra("image");
        final String path = mIntent.getStringExtra("path");
        isPost = mIntent.getBooleanExtra("isPost",false);
        isPrivate = mIntent.getBooleanExtra("Private",false);
        // When the extra is missing, the 5 default lets the user publish; an explicit 0 or a
        // negative value triggers the snackbar below.
        post_available = mIntent.getIntExtra("post_available",5);
        Uri imageUri = mIntent.getParcelableExtra ("imageUri");
        // A picked content Uri overrides the plain "image" extra with a resolved file path; if
        // resolution throws, image keeps its extra value.
        if (imageUri != null && !isFinishing()) {
            try {
                image = ImageFilePath.getPath(this,imageUri);
            }catch (Exception e){
            }
        }
        // The admin lookup only runs for a signed-in user editing an existing post.
        if(mAuth.getCurrentUser() !=null && PostKey !=null) {
            final String user_id = mAuth.getCurrentUser().getUid();
            mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A user is admin when their uid exists as a child key of the Admin node.
                    if(dataSnapshot.hasChild(user_id)){
                        isAdmin = true;
                        // This callback arrives asynchronously, after the synchronous assignment
                        // further down has run, so it replaces that instance with one built with
                        // isAdmin true for later fragment replacements.
                        mMainToolsFragment = MainToolsFragment.newInstance(isAdmin,isPost);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // The user is warned on entry when the quota is spent; post shows a similar snackbar and
        // blocks publishing.
        if(mAuth.getCurrentUser() !=null && post_available <=0) {
            final Snackbar snackBar = Snackbar.make(coordinator,"Sorry you can't publish , You've hit your daily usage limit, try again later.",Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE);
            snackBar.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackBar.dismiss();
                }
            });
            snackBar.show();
        }

        color = mIntent.getStringExtra("color");
        work_space =  findViewById(R.id.work_space);
        // With no colour extra, a checkerboard backs the work space until an image or colour is
        // applied.
        if(color ==null) {
            CheckerboardDrawable checkerboard = new CheckerboardDrawable.Builder()
                    .colorOdd(Color.WHITE)
                    .colorEven(Color.parseColor("#d7d7d7"))
                    .size(40)
                    .build();
            work_space.setBackground(checkerboard);
        }
        // Routing the path through setBackground also marks the background as gallery-chosen,
        // which post requires.
        if(path !=null){
            image_path = path;
            setBackground(image_path);
        }
        // Set Toolbar
        Toolbar toolbar =  findViewById(R.id.app_bar);
        // The toolbar becomes the action bar so that onCreateOptionsMenu and the home button work;
        // the title is cleared in favour of the custom toolbar_title view.
        setSupportActionBar(toolbar);
        if((getSupportActionBar() != null)) {
            getSupportActionBar().setTitle(null);
        }
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ThirstyRoughBold.otf"));
        // Placeholder selections keep dTextView and dStickerView non-null before anything is
        // touched; they are never added to work_space, so uploadViews never serialises them.
        dTextView = new TextStickerView(this);
        dStickerView = new ImageStickerView(this);

        mTextToolsFragment = new TextToolsFragment().newInstance();
        mStirckerToolsFragment = new StirckerToolsFragment().newInstance();
        // Built with isAdmin still false at this point; the Admin lookup above may replace it
        // later.
        mMainToolsFragment = MainToolsFragment.newInstance(isAdmin,isPost);
        // An existing post either restores its saved DES layout or, if it has none, falls back to
        // the default setup.
        if(PostKey != null) {
            mDatabase.child("MainTimeline").child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChild("DES")) {
                        // BC/img may be absent for a colour background, leaving image_path null so
                        // the delayed runnable paints mColor instead.
                        image_path = dataSnapshot.child("DES").child("BC").child("img").getValue(String.class);
                        String RO = dataSnapshot.child("DES").child("BC").child("RO").getValue(String.class);
                        Integer COR = dataSnapshot.child("DES").child("BC").child("COR").getValue(int.class);
                        if(COR !=null) {
                            mColor = COR;
                        }
                        if(RO !=null) {
                            Ratio =RO;
                        }
                        // The saved ratio is applied to work_space's constraints, for example
                        // "4:5" to make the frame taller than it is wide.
                        ConstraintSet set = new ConstraintSet();
                        set.clone(constraintLayout);
                        set.setDimensionRatio(work_space.getId(),Ratio);
                        set.applyTo(constraintLayout);
                        // The 100 ms delay lets the ratio change lay out first, because
                        // setBackgroundImage sizes its Glide request from work_space's current
                        // width and height.
                        work_space.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(image_path !=null) {
                                    setBackgroundImage(image_path);
                                }else {
                                    work_space.setBackgroundColor(mColor);
                                }
                            }
                        }, 100);
                        // Each saved layer is rebuilt from its T marker: "TSV" maps to a text
                        // sticker and "ISV" to an image sticker; any other marker is skipped.
                        for (DataSnapshot ds: dataSnapshot.child("DES").child("LO").getChildren()) {
                            if(String.valueOf(ds.child("T").getValue()).equals("TSV")){
                                TextDesignModel textModel = ds.getValue(TextDesignModel.class);
                                if(textModel != null){
                                    TextStickerView sticker = new TextStickerView(ShareEditActivity.this, textModel);
                                    work_space.addView(sticker);
                                    // Each restored view becomes the current selection, so after
                                    // the loop the last text and image layers of each kind are the
                                    // ones the tools act on.
                                    dTextView = sticker;
                                    dTextView.setOnClickLisner(ShareEditActivity.this);
                                }
                            }else if(String.valueOf(ds.child("T").getValue()).equals("ISV")){
                                StickerDesignModel imageStickerModel = ds.getValue(StickerDesignModel.class);
                                if(imageStickerModel != null){
                                    ImageStickerView sticker = new ImageStickerView(ShareEditActivity.this, imageStickerModel);
                                    work_space.addView(sticker);
                                    dStickerView = sticker;
                                    dStickerView.setOnClickLisner(ShareEditActivity.this);
                                }
                            }
                        }
                    }else {
                        // A post without a DES node falls back to the same default layout as a new
                        // design.
                        setup();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }else {
            setup();
        }
        // Runs on every create; the preference flag inside decides whether the tutorial actually
        // appears.
        ShowFirstTime();
    }

    /**
     * Shows the first Help entry as a tutorial dialog when the HowTodesign preference is still
     * false; nothing here sets that flag.
     */
    private void ShowFirstTime() {
        /// check for the user's first time entering the activity
        SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
        Boolean howToShown = mPrefs.getBoolean("HowTodesign", false);
        if(!howToShown){
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Help");
            // keepSynced on the same query keeps its one-item result cached locally, so it can be
            // served when offline.
            mDatabase.orderByKey().limitToFirst(1).keepSynced(true);
            mDatabase.orderByKey().limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                String key,helpKey,img_YouTube,txt_message;
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // limitToFirst(1) yields at most one child, so the loop reads that entry's
                    // Key, Title and VideoImage.
                    for (DataSnapshot Snapshot : dataSnapshot.getChildren()) {
                        helpKey = Snapshot.getKey();
                        if(helpKey!= null){
                            key = dataSnapshot.child(helpKey).child("Key").getValue(String.class);
                            txt_message =  dataSnapshot.child(helpKey).child("Title").getValue(String.class);
                            img_YouTube = dataSnapshot.child(helpKey).child("VideoImage").getValue(String.class);
                        }
                    }
                    // If the Help node is empty or the entry has no Key, no dialog is shown.
                    if(key !=null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        FristTimeLearnDesignFragment newFragment = FristTimeLearnDesignFragment.newInstance(key,txt_message,img_YouTube);
                        newFragment.show(ft, "dialog");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_edit_menu, menu);
        // Returning the super result still shows the menu, because the inflate call already added
        // its items.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The toolbar home button goes through the same double-press exit logic as the hardware
        // back key.
        if (id ==  android.R.id.home) {
            onBackPressed();
        }
        // Any dialog already tagged "dialog" (help, confirm or tutorial) is removed first so that
        // only one is shown under that tag.
        if (id == R.id.action_help) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            HelpFragment.newInstance(null,null).show(ft,"dialog");
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads image_path through Glide, crops it to a centred square and sets the result as the work
     * space background; with a null path it paints the color extra instead.
     */
    private void setBackgroundImage(final String image_path) {
        final RequestOptions options = new RequestOptions()
                .override(work_space.getWidth(), work_space.getHeight())
                .fitCenter()
                .centerCrop();
        // Assigning the field here is what makes later uploads record this background path.
        if(image_path !=null) {
            try {
                this.image_path = image_path;
                Glide.with(this).asBitmap().load(image_path).apply(options).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap bitmap;
                        // The square side is the shorter edge and the crop is centred on the
                        // longer one; for a 1200x800 bitmap, x = 600 - 400 = 200 and the crop is
                        // 800x800 at (200, 0).
                        if (resource.getWidth() >= resource.getHeight()) {
                            bitmap = Bitmap.createBitmap(
                                    resource,
                                    resource.getWidth() / 2 - resource.getHeight() / 2,
                                    0,
                                    resource.getHeight(),
                                    resource.getHeight()
                            );
                        } else {
                            // For a portrait 800x1200 bitmap, y = 600 - 400 = 200 and the crop is
                            // 800x800 at (0, 200).
                            bitmap = Bitmap.createBitmap(
                                    resource,
                                    0,
                                    resource.getHeight() / 2 - resource.getWidth() / 2,
                                    resource.getWidth(),
                                    resource.getWidth()
                            );
                        }
                        work_space.setBackground(new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }catch (Exception ignored){}
        }else {
            // The stored colour lacks '#', so for example "ff0000" becomes "#ff0000"; with no
            // color extra either, the background is left untouched.
            if(color !=null) {
                mColor = Color.parseColor("#" + color);
                work_space.setBackgroundColor(mColor);
            }
        }
    }

    /**
     * Builds the default layout: the background from image, a large white quote sticker and, when
     * present, a smaller author sticker placed lower down.
     */
    private void setup() {
        setBackgroundImage(image);
        TextStickerView sticker = new TextStickerView(ShareEditActivity.this);
        sticker.setText(Quote);
        sticker.setTextColor(Color.WHITE);
        // Fixed starting style for the quote: 1.4 scale, stroke 4, text width 540, threshold 3 and
        // Roboto Regular; the font file name is stored so it can be saved as F.
        sticker.setScale(1.4f);
        sticker.setmStrock(4.f);
        sticker.setTextWidth(540);
        sticker.setThreshold(3.f);
        sticker.setTextFont(Typeface.createFromAsset(getAssets(),"fonts/Roboto Regular.ttf"),"Roboto Regular.ttf");
        // The help box is hidden so that the seeded text starts unselected.
        sticker.isShowHelpBox = false;
        sticker.invalidate();
        work_space.addView(sticker);
        // The quote becomes the selection, and the author sticker below replaces it when an author
        // is given.
        dTextView = sticker;
        dTextView.setOnClickLisner(this);
        if(dTextView != null){
            dStickerView.setOnClickLisner(this);
        }

        if(Author !=null) {
            TextStickerView authorSticker = new TextStickerView(ShareEditActivity.this);
            authorSticker.setText(Author);
            authorSticker.setTextColor(Color.WHITE);
            authorSticker.isShowHelpBox = false;
            // 100 dp is converted to pixels; at a density of 2.75 this gives 275 px for the
            // author's y position.
            int positionY =  (int)(100 * getResources().getDisplayMetrics().density);
            authorSticker.setPostion_y(positionY);
            Log.d("hight",String.valueOf(positionY));
            authorSticker.invalidate();
            work_space.addView(authorSticker);
            dTextView = authorSticker;
            dTextView.setOnClickLisner(this);
            if (dTextView != null) {
                dStickerView.setOnClickLisner(this);
            }
        }
    }

    /**
     * Applies to the current text selection only; the font name travels with the typeface so that
     * uploadViews can store it as F.
     */
    public void changeFontTextView(Typeface typeface, String fontName){

        dTextView.setTextFont(typeface,fontName);
    }

    /**
     * Loads the sticker image asynchronously; the view is created, selected and followed by the
     * sticker tools only once the bitmap is ready.
     */
    public void addSticker(final String url){

        Glide.with(ShareEditActivity.this).asBitmap()
                .load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ImageStickerView stickerImage = new ImageStickerView(ShareEditActivity.this);
                // The URL is kept on the view because uploadViews and Publish store it as SUl, and
                // the restore path reloads from it.
                stickerImage.setStickerUrl(url);
                stickerImage.setBitmap(resource);
                work_space.addView(stickerImage);
                dStickerView = stickerImage;
                dStickerView.setOnClickLisner(ShareEditActivity.this);
                // This commit is not added to the back stack, unlike the touch-driven swaps below.
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.bottom_gallery, mStirckerToolsFragment);
                mFragmentTransaction.commit();
            }
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Adds black Roboto text on top of the other layers, selects it and opens the text tools.
     */
    public void addNewText(String text) {
        TextStickerView stickerText = new TextStickerView(ShareEditActivity.this);
        stickerText.setText(text);
        stickerText.setTextColor(Color.BLACK);
        stickerText.setTextFont(Typeface.createFromAsset(getAssets(),"fonts/Roboto Regular.ttf"),"Roboto Regular.ttf");
        work_space.addView(stickerText);
        dTextView = stickerText;
        dTextView.setOnClickLisner(this);
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.bottom_gallery, mTextToolsFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Touch callback from an image sticker: a touch selects that sticker and opens its tools, and
     * a release returns the bottom panel to the main tools.
     */
    @Override
    public void clickView(final ImageStickerView dStickerView,Boolean isTouched) {
        if(isTouched && !isFinishing()) {
            ShareEditActivity.dStickerView = dStickerView;
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mStirckerToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }else {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mMainToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }

    /**
     * After an image sticker is deleted, the bottom panel goes back to the main tools so no
     * sticker tools stay open.
     */
    @Override
    public void clickDelete(ImageStickerView dStickerView , Boolean isDelete) {
        if(isDelete&&!isFinishing()) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mMainToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Same as clickView for text: a touch makes the view the static selection used by every text
     * tool callback.
     */
    @Override
    public void clickTextView(TextStickerView dTextView,Boolean isTouched) {
        if(isTouched &&!isFinishing()) {
            ShareEditActivity.dTextView = dTextView;
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mTextToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }else {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mMainToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }


    /**
     * Set by the first back press while fragments are on the back stack; a 1.5 s timer clears it
     * again.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * While any fragment transaction is on the back stack, back does not pop it; the first press
     * only shows a toast, and a second press within 1500 ms finishes the activity. With an empty
     * stack, normal back handling applies.
     */
    @Override
    public void onBackPressed() {
         int count = getSupportFragmentManager().getBackStackEntryCount();
         if(count > 0){
             if (doubleBackToExitPressedOnce) {
                 finish();
             }
             this.doubleBackToExitPressedOnce = true;
             Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
             new Handler().postDelayed(new Runnable() {

                 @Override
                 public void run() {
                     doubleBackToExitPressedOnce=false;
                 }
             }, 1500);
         }else {
             super.onBackPressed();
         }
    }

    @Override
    public void clickDelete(TextStickerView dTextView,Boolean isDelete) {
        if(isDelete) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.bottom_gallery, mMainToolsFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Re-serialises the current work space layout and background under MainTimeline/PostKey/DES,
     * then marks the post in every user's timeline and in Quotes; PostKey must be non-null.
     */
    public void uploadViews(){
        DatabaseReference mQuotesImage = FirebaseDatabase.getInstance().getReference().child("MainTimeline");
        // The old DES is removed before the update is sent, so layers no longer present are not
        // left behind; updateChildren would only overwrite the keys it is given.
        mQuotesImage.child(PostKey).child("DES").removeValue();
        Map mMapMain = new HashMap<>();

        Map DES = new HashMap<>();
        Map mLO = new HashMap<>();
        // Layer keys combine the child index with a type suffix; text at index 0, an image at
        // index 1 and text at index 2 give "0_t", "1_s" and "2_t". Children of any other type are
        // skipped.
        for(int i= 0 ;i <work_space.getChildCount();i++){
            View v = work_space.getChildAt(i);
            if(v instanceof TextStickerView) {
                Map mTXT = new HashMap<>();
                mTXT.put("T", "TSV");
                mTXT.put("TXT",((TextStickerView) v).getText());
                mTXT.put("Aln",((TextStickerView) v).getTextAlign());
                // Highlight fields are written only while highlight is on, and the restore path
                // then finds them missing for plain text.
                if(((TextStickerView) v).isHighlight) {
                    mTXT.put("HL", ((TextStickerView) v).getHighlight());
                    mTXT.put("HLs", ((TextStickerView) v).getHighlightSize());
                    mTXT.put("Hr", ((TextStickerView) v).getHighlightRound());
                }
                mTXT.put("TXTw", ((TextStickerView) v).getTextWidth());
                mTXT.put("RA", ((TextStickerView) v).getRotateAngle());
                mTXT.put("F",((TextStickerView) v).getFont());
                mTXT.put("COR",((TextStickerView) v).getTextColor());
                mTXT.put("S",((TextStickerView) v).getScale());
                mTXT.put("x",((TextStickerView) v).getPostion_x());
                mTXT.put("y",((TextStickerView) v).getPostion_y());
                // Shadow fields are likewise written only while the shadow is enabled.
                if(((TextStickerView) v).isShadow) {
                    mTXT.put("sCOR", ((TextStickerView) v).getShadowColor());
                    mTXT.put("sS", ((TextStickerView) v).getShadowSize());
                    mTXT.put("sW", ((TextStickerView) v).getShadowWidth());
                    mTXT.put("sH", ((TextStickerView) v).getShadowHight());
                }
                mTXT.put("StC",((TextStickerView) v).getmStrockColor());
                mTXT.put("St",((TextStickerView) v).getmStrock());
                mTXT.put("sM",((TextStickerView) v).getSpacingMultiplier());
                mTXT.put("Th",((TextStickerView) v).Threshold);
                mLO.put(i + "_t", mTXT);
            }else if(v instanceof ImageStickerView){
                Map mIMG = new HashMap<>();
                mIMG.put("T", "ISV");
                mIMG.put("S", ((ImageStickerView) v).getScale());
                mIMG.put("x",((ImageStickerView) v).getPostion_x());
                mIMG.put("y",((ImageStickerView) v).getPostion_y());
                mIMG.put("Th",((ImageStickerView) v).Threshold);
                mIMG.put("RA",((ImageStickerView) v).getRotateAngle());
                mIMG.put("SUl",((ImageStickerView) v).getStickerUrl());
                mIMG.put("fV",((ImageStickerView) v).isFlipVertical());
                mIMG.put("fH",((ImageStickerView) v).isFlipHorizonal());
                mLO.put(i + "_s", mIMG);
            }
            // LO is put inside the loop, so an empty work space produces a DES without LO.
            DES.put("LO", mLO);
        }
        // BC carries either the image path or the colour, always together with the ratio, which is
        // what onCreate reads back as img, COR and RO.
        if(image_path !=null) {
            Map mImage = new HashMap<>();
            mImage.put("img", image_path);
            mImage.put("RO",Ratio);
            DES.put("BC", mImage);
        } else {
            Map mColorMap = new HashMap<>();
            mColorMap.put("COR", mColor);
            mColorMap.put("RO",Ratio);
            DES.put("BC",mColorMap);
        }
        mMapMain.put("DES", DES);
        // Both completion listeners hang off the same update task, so each runs once the write
        // finishes, whether or not it succeeded.
        mQuotesImage.child(PostKey).updateChildren(mMapMain).addOnCompleteListener(new OnCompleteListener<Void>() {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Reads the whole UsersTimeline node and sets PostKey to true under each existing
                // user key found there.
                mDatabase.child("UsersTimeline").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()){
                            String key = ds.getKey();
                            if(key !=null){
                                mDatabase.child("UsersTimeline").child(key).child(PostKey).setValue(true);
                            }
                        }
                        Toast.makeText(ShareEditActivity.this, "Image has been uploaded.", Toast.LENGTH_LONG).show();
                        // mProgress was created by Uploading, which is the only caller shown that
                        // reaches here.
                        mProgress.dismiss();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mProgress.dismiss();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FirebaseDatabase.getInstance().getReference().child("Quotes").child(PostKey).setValue(true);
            }
        });
    }

    /**
     * Snapshots the work space, uploads it as WebP to Quotes_image/PostKey and stores its download
     * URL as the post's img; uploadViews then rewrites the layout. The progress dialog stays up
     * until that chain ends.
     */
    public void Uploading(){
        mProgress = new ProgressDialog(ShareEditActivity.this);
        mProgress.setMessage("Uploading to Server ....");
        mProgress.setCancelable(false);
        mProgress.show();
        // A yyyyMMdd_HHmmss stamp with an English locale keeps each upload's file name distinct
        // and free of locale digits.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bitmap = getBitmapFromView(work_space);
        // Quality 70 WebP trades size for fidelity before the bytes go to Storage.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 70, bos);
        final DatabaseReference mQuotesImage = FirebaseDatabase.getInstance().getReference().child("MainTimeline");
        final StorageReference mStorageImage = FirebaseStorage.getInstance().getReference().child("Quotes_image").child(PostKey).child(timeStamp+".WebP");
        UploadTask uploadTask = mStorageImage.putBytes(bos.toByteArray());
        // The download URL can only be requested after the upload, so the URL task is chained onto
        // the upload task.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                return mStorageImage.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUrl = task.getResult();
                    // The img write has to finish before uploadViews, which in turn dismisses the
                    // progress dialog.
                    mQuotesImage.child(PostKey).child("img").setValue(Objects.requireNonNull(downloadUrl).toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    uploadViews();
                                }
                            });
                } else {
                    // On upload or URL failure the dialog is dismissed here, and uploadViews never
                    // runs.
                    Toast.makeText(ShareEditActivity.this, "Unable to Upload File.", Toast.LENGTH_LONG).show();
                    mProgress.dismiss();
                }
            }
        });
    }

    private void requestStoragePermission(final int permission) {

        // One request at a time: the asked permission alone once the user has refused it, else
        // both, the asked one first, under its own request code
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && permission == PERMISSION_REQUEST_READ_STORAGE) {
            ActivityCompat.requestPermissions(ShareEditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_STORAGE);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && permission == PERMISSION_REQUEST_WRITE_STORAGE) {
            ActivityCompat.requestPermissions(ShareEditActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
        } else {
            // The first entry matters because onRequestPermissionsResult checks only
            // permissions[0] against the permission it expects for that request code.
            ActivityCompat.requestPermissions(ShareEditActivity.this, permission == PERMISSION_REQUEST_WRITE_STORAGE
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission);
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap, painting its background first or white when it
     * has none.
     */
    public Bitmap getBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out yet reports 0x0, so the screen size is used instead.
        if(width ==0 && height ==0){
            width= this.getResources().getDisplayMetrics().widthPixels;
            height =  this.getResources().getDisplayMetrics().heightPixels;
        }
        // ARGB_8888 takes 4 bytes per pixel; a 1080x1080 work space needs 4,665,600 bytes.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(Color.WHITE);
        }
        // Draws the view and its children, which is what puts every sticker into the snapshot.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Asks for confirmation, then writes a labelled snapshot to the device gallery; without write
     * permission it requests it, and the save then happens in onRequestPermissionsResult.
     */
    @Override
    public void save() {
        new AlertDialog.Builder(this)
                .setTitle("Save to gallery ")
                .setMessage("Are you sure you want to save ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);
                            final ConfirmFragment newFragment = ConfirmFragment.newInstance("The design has been saved.","Close");
                            newFragment.show(ft, "dialog");
                            // The label resource is scaled to an 800x65 thumbnail and drawn at the
                            // bottom-left, so on a 1080-pixel-tall snapshot its top edge sits at y
                            // = 1015.
                            Bitmap label = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
                            Bitmap bitmap = getBitmapFromView(work_space);
                            Canvas cs = new Canvas(bitmap);
                            cs.drawBitmap(label, 0f, cs.getHeight() - label.getHeight(), null);
                            cs.save();
                            cs.restore();
                            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                            // Inserted through MediaStore with a "QD_" plus timestamp title, so
                            // the image appears in the user's gallery.
                            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QD_"+timeStamp,"Quotes Designer");
                            // After a second, the confirm dialog's text is switched to the saved
                            // message.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newFragment.onCompletePressed("The design has been saved.");
                                }
                            }, 1000);
                        }else {
                            requestStoragePermission(PERMISSION_REQUEST_WRITE_STORAGE);
                        }
                    }
                })
                .setNegativeButton("CANCEL", null).show();
    }

    /**
     * Writes a labelled PNG snapshot to cache/images/image.png and offers it to other apps through
     * a FileProvider Uri in a share chooser.
     */
    @Override
    public void ShareImage() {
        final ProgressDialog ringProgressDialog = new ProgressDialog(ShareEditActivity.this);
        ringProgressDialog.setMessage("Processing ....");
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.show();
        try {
            // The images cache folder is shared with the camera path in background(), which writes
            // the same image.png name.
            File imagePath = new File( getCacheDir(), "images");
            imagePath.mkdirs();
            Bitmap label = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
            Bitmap bitmap = getBitmapFromView(work_space);
            Canvas cs = new Canvas(bitmap);
            cs.drawBitmap(label, 0f, cs.getHeight() - label.getHeight(), null);
            cs.save();
            cs.restore();
            // PNG at quality 100 is lossless; a fixed file name means each share overwrites the
            // previous file.
            FileOutputStream fos = new FileOutputStream( imagePath +"/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        File imagePath = new File(getCacheDir(), "images");
        // The authority string has to match the FileProvider declared for the app, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(ShareEditActivity.this, "com.privevan.morningkisses.provider", new File(imagePath, "image.png"));
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            // The MIME type is looked up from the provider so receiving apps see it as an image.
            shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The progress dialog is dismissed just before the chooser opens.
            ringProgressDialog.dismiss();
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Shows a four-option picker for the background: camera, in-app gallery, device gallery or
     * cancel. Request codes 1 and 2 link the first and third choices to onActivityResult.
     */
    @Override
    public void background() {
        CharSequence[] items =   {"Take Photo","Morning Kisses Gallery","Your Gallery","Cancel"};
        // Icons line up with items by index, and getView reads both arrays at the same position.
        Integer[] imageResArr=   {R.mipmap.ic_gall_camera,R.mipmap.ic_launcher,R.mipmap.ic_gall_gallery,R.mipmap.ic_gall_cancel};
        ListAdapter listAdapter = new ArrayAdapter<CharSequence>(getApplicationContext(), R.layout.list_item, items) {
            class ViewHolder {
                TextView title;
                ImageView icon;
            }
            ViewHolder holder;
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated and its views cached in a holder only when no recycled
                // view is passed in; otherwise the holder is read back from the view's tag.
                if (convertView == null && inflater != null) {
                    convertView = inflater.inflate(R.layout.list_item, parent, false);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.title = convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) Objects.requireNonNull(convertView).getTag();
                }
                holder.title.setText(items[position]);
                holder.icon.setImageResource(imageResArr[position]);
                return convertView;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                int result = -1;
                // The clicked label is mapped to a number so that the actions below switch on an
                // int.
                String selected = (String)items[item];
                switch (selected) {
                case "Take Photo":
                    result = 0;
                    break;
                case "Morning Kisses Gallery":
                    result = 1;
                    break;
                case "Your Gallery":
                    result = 2;
                    break;
                case "Cancel":
                    result = 3;
                    break;
                }
                switch (result) {
                    case 0: {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is launched only if some app can handle the capture intent;
                        // otherwise nothing happens.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            File imagePath = new File(getCacheDir(), "images");
                            imagePath.mkdirs();
                            File newFile = new File(imagePath, "image.png");
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.privevan.morningkisses.provider", newFile);
                            // The file path is recorded so that onActivityResult can decode what
                            // the camera wrote to the EXTRA_OUTPUT Uri.
                            UserImagePath = newFile.getPath();
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                            startActivityForResult(cameraIntent, 1);
                        }
                        break;
                    }
                    // The in-app gallery returns its choice through setBackground, the only path
                    // that sets isSetFromGallery.
                    case 1: {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        GalleryFragment newFragment = GalleryFragment.newInstance("1","2");
                        newFragment.show(ft, "MyDialogFragment");
                        break;
                    }
                    case 2:
                        // Without read permission the request is made instead, and the picker
                        // opens from onRequestPermissionsResult once it is granted.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            galleryIntent.setType("image/*");
                            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 2);
                        } else {
                            requestStoragePermission(PERMISSION_REQUEST_READ_STORAGE);
                        }
                        break;
                    case 3:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }
    @Override
    public void CenterText() {
        // Alignment changes only the selected text sticker and is saved as Aln.
        dTextView.setTextAlign(Paint.Align.CENTER);
    }
    @Override
    public void RightText() {
        dTextView.setTextAlign(Paint.Align.RIGHT);
    }


    @Override
    public void LeftText() {
        dTextView.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void DownView() {
        // Reorders the selected text sticker among the work space children, which also changes its
        // index in the saved layer keys.
        dTextView.sendViewToBack();
    }

    @Override
    public void UpView() {
        dTextView.bringToFront();
    }


    @Override
    public void upload() {
        // Menu-driven update of the existing post identified by PostKey.
        Uploading();
    }

    /**
     * Publishing needs a signed-in user with quota left, a gallery-chosen background and edited
     * text; each missing condition shows its own snackbar instead.
     */
    @Override
    public void post() {
        if(mAuth.getCurrentUser() !=null && post_available >0) {
            // A camera or device-gallery background fails this check, because onActivityResult
            // cleared isSetFromGallery.
            if(image_path !=null && isSetFromGallery) {
                // The selected text must differ from the temp_text string resource, so the
                // placeholder text blocks publishing.
                if (dTextView != null && !dTextView.getText().equals(getString(R.string.temp_text))) {
                    new AlertDialog.Builder(this)
                            .setTitle("Publish your design")
                            .setMessage("Are you sure you want to publish ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Publish();
                                }})
                            .setNegativeButton("CANCEL", null).show();
                }else {
                    final Snackbar snackBar = Snackbar.make(coordinator,"Please edit the text before publishing.",Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE);
                    snackBar.setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackBar.dismiss();
                        }
                    });
                    snackBar.show();
                }
            }else {
                final Snackbar snackBar = Snackbar.make(coordinator,"Please, use \"Morning Kisses Gallery\" to select a background before publishing.",Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE);
                snackBar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackBar.dismiss();
                    }
                });
                snackBar.show();
            }
        }else {
            final Snackbar snackBar = Snackbar.make(coordinator,"Sorry , You've hit your daily usage limit, try again later.",Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE);
            snackBar.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackBar.dismiss();
                }
            });
            snackBar.show();
        }
    }

    /**
     * Creates a new MainTimeline post: it uploads the snapshot, writes the post map, copies it to
     * UsersPosts, updates quota fields and fans the key out to followers' timelines. The confirm
     * dialog is updated at the end.
     */
    private void Publish() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The dialog opens before any network work and later receives the published or failed
        // message through onCompletePressed.
        final ConfirmFragment newFragment = ConfirmFragment.newInstance("Your design has been published.","Close");
        newFragment.show(ft,"dialog");
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bitmap = getBitmapFromView(work_space);
        bitmap.compress(Bitmap.CompressFormat.WEBP, 70, bos);
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // push() generates the new post key locally, before anything is written.
        final String post_key = mDatabase.child("MainTimeline").push().getKey();
        if (post_key != null && mAuth.getCurrentUser() !=null ) {
            // The image path nests the post key and the uploader's uid, for example
            // Post_image/<key>/<uid>/<stamp>.WebP.
            final StorageReference mStorageImage = FirebaseStorage.getInstance().getReference().child("Post_image").child(post_key).child(mAuth.getCurrentUser().getUid()).child(timeStamp+".WebP");
            UploadTask uploadTask = mStorageImage.putBytes(bos.toByteArray());
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    return mStorageImage.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        final Map mMapMain = new HashMap<>();
                        // T "P" and UID mark the author; pRv is added only for private posts.
                        mMapMain.put("T", "P");
                        mMapMain.put("UID", mAuth.getCurrentUser().getUid());
                        if(isPrivate) {
                            mMapMain.put("pRv", true);
                        }

                        mMapMain.put("img", Objects.requireNonNull(downloadUrl).toString());
                        // CA is filled with the server's time when the write lands, not the device
                        // clock.
                        mMapMain.put("CA", ServerValue.TIMESTAMP);
                        Map DES = new HashMap<>();
                        Map mLO = new HashMap<>();
                        // Collects every text layer's text, one per line, into the post's Q field.
                        StringBuilder s = new StringBuilder();
                        for(int i= 0 ;i <work_space.getChildCount();i++){
                            View v = work_space.getChildAt(i);
                            if(v instanceof TextStickerView) {
                                Map mTXT = new HashMap<>();
                                mTXT.put("T", "TSV");
                                mTXT.put("TXT",((TextStickerView) v).getText());
                                mTXT.put("Aln",((TextStickerView) v).getTextAlign());
                                if(((TextStickerView) v).isHighlight) {
                                    mTXT.put("HL", ((TextStickerView) v).getHighlight());
                                    mTXT.put("HLs", ((TextStickerView) v).getHighlightSize());
                                    mTXT.put("Hr", ((TextStickerView) v).getHighlightRound());
                                }
                                mTXT.put("TXTw", ((TextStickerView) v).getTextWidth());
                                mTXT.put("RA", ((TextStickerView) v).getRotateAngle());
                                mTXT.put("F",((TextStickerView) v).getFont());
                                mTXT.put("COR",((TextStickerView) v).getTextColor());
                                mTXT.put("S",((TextStickerView) v).getScale());
                                mTXT.put("x",((TextStickerView) v).getPostion_x());
                                mTXT.put("y",((TextStickerView) v).getPostion_y());
                                if(((TextStickerView) v).isShadow) {
                                    mTXT.put("sCOR", ((TextStickerView) v).getShadowColor());
                                    mTXT.put("sS", ((TextStickerView) v).getShadowSize());
                                    mTXT.put("sW", ((TextStickerView) v).getShadowWidth());
                                    mTXT.put("sH", ((TextStickerView) v).getShadowHight());
                                }
                                mTXT.put("StC",((TextStickerView) v).getmStrockColor());
                                mTXT.put("St",((TextStickerView) v).getmStrock());
                                mTXT.put("sM",((TextStickerView) v).getSpacingMultiplier());
                                mTXT.put("Th",((TextStickerView) v).Threshold);
                                mLO.put(i + "_t", mTXT);
                                s.append(((TextStickerView) v).getText());
                                s.append("\n");
                            }else if(v instanceof ImageStickerView){
                                Map mIMG = new HashMap<>();
                                mIMG.put("T", "ISV");
                                mIMG.put("S", ((ImageStickerView) v).getScale());
                                mIMG.put("x",((ImageStickerView) v).getPostion_x());
                                mIMG.put("y",((ImageStickerView) v).getPostion_y());
                                mIMG.put("Th",((ImageStickerView) v).Threshold);
                                mIMG.put("RA",((ImageStickerView) v).getRotateAngle());
                                mIMG.put("SUl",((ImageStickerView) v).getStickerUrl());
                                mIMG.put("fV",((ImageStickerView) v).isFlipVertical());
                                mIMG.put("fH",((ImageStickerView) v).isFlipHorizonal());
                                mLO.put(i + "_s", mIMG);
                            }
                            DES.put("LO", mLO);
                        }
                        // Texts "Good morning" and "Anon" give Q = "Good morning\nAnon\n", in
                        // child order.
                        mMapMain.put("Q",s.toString());
                        // Unlike uploadViews, BC here holds only img, with no RO or COR; post
                        // guarantees image_path is non-null before this runs.
                        if(image_path !=null) {
                            Map mImage = new HashMap<>();
                            mImage.put("img", image_path);
                            DES.put("BC", mImage);
                        }
                        mMapMain.put("DES", DES);
                        // Each step starts only after the previous write completes: MainTimeline,
                        // then UsersPosts, then the timeline and quota writes.
                        mDatabase.child("MainTimeline").child(post_key).updateChildren(mMapMain).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The same map is stored under the author's UsersPosts entry.
                                mDatabase.child("UsersPosts").child(mAuth.getCurrentUser().getUid()).child(post_key).updateChildren(mMapMain).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        final Map mUsersTimelineMain = new HashMap<>();
                                        // The post goes into the author's own timeline before the
                                        // followers' timelines.
                                        mDatabase.child("UsersTimeline").child(mAuth.getCurrentUser().getUid()).child(post_key).setValue(true);
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("lT").setValue(ServerValue.TIMESTAMP);
                                        // The count is decremented before writing, so with
                                        // post_available 5 the stored P becomes 4, and the field
                                        // also blocks the next post at zero.
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("P").setValue(--post_available);
                                        // Each key under the user's FWs node is treated as a
                                        // follower id for the fan-out.
                                        mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("FWs").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    // Paths like "/abc/<post_key>" let a single
                                                    // updateChildren set the key to true in every
                                                    // follower's timeline.
                                                    mUsersTimelineMain.put("/" + ds.getKey() + "/" + post_key, true);
                                                }
                                                mDatabase.child("UsersTimeline").updateChildren(mUsersTimelineMain).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // The dialog shows success once the fan-out write
                                                        // completes.
                                                        newFragment.onCompletePressed(getString(R.string.your_design_published));
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        // Only the upload or URL failure reaches this message; the database writes
                        // above report nothing.
                        newFragment.onCompletePressed("Unable to published.");
                    }
                }
            });
        }
    }
    /**
     * Opens a slider panel for the highlight, seeded with the selected text's current highlight
     * size and round; the other arguments are fixed numbers.
     */
    @Override
    public void Highlight() {
        TextHighlightFragment mTextHighlightFragment =  new TextHighlightFragment().newInstance(200
                ,dTextView.getHighlightSize(),1,200,dTextView.getHighlightRound(),1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bottom_gallery, mTextHighlightFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The editor dialog starts from the selected sticker's text and reports back through SetText.
     */
    @Override
    public void Edit() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        EditTextFragment newFragment = EditTextFragment.newInstance(dTextView.getText(),"2");
        newFragment.show(ft, "MyDialogFragment");
    }

    @Override
    public void Color() {
        // The picker opens on the text's current colour, and only OK applies the new one.
        new AmbilWarnaDialog(this, dTextView.getTextColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedCOR) {
                dTextView.setTextColor(selectedCOR);
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    @Override
    public void Stroke() {
        // The stroke panel starts from the selected text's current stroke; its result comes back
        // through setStroke.
        TextStrokeFragment mTextStrokeFragment =  new TextStrokeFragment().newInstance(400
                ,dTextView.getmStrock(),10);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bottom_gallery, mTextStrokeFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Handles the camera (code 1) and device gallery (code 2) results by decoding the picked file
     * straight into the work space background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && !isFinishing()) {
            if (requestCode == 1) {
                // Clearing the flag makes post refuse a camera background.
                isSetFromGallery = false;
                Bitmap bitmap = BitmapFactory.decodeFile(UserImagePath);
                work_space.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else if (requestCode == 2) {
                isSetFromGallery = false;
                // A null result intent means nothing was picked, so the background stays as it
                // was.
                if (data == null) {
                    return;
                } else {
                    Uri selectedImageUri = data.getData();
                    try {
                        // The content Uri is resolved to a file path for BitmapFactory; resolution
                        // or decode errors are only logged.
                        UserImagePath = ImageFilePath.getPath(this, selectedImageUri);
                        Log.d("Image File Path", "" + UserImagePath);
                        Bitmap bitmap = BitmapFactory.decodeFile(UserImagePath);
                        work_space.setBackground(new BitmapDrawable(getResources(), bitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resumes the action that needed the permission: read opens the image picker, and write saves
     * the labelled snapshot at once, without the confirm dialog that save uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_STORAGE:
                // The result is used only if the first permission in the request is the expected
                // one, which matches the order requestStoragePermission uses.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 2);
                    } else {
                        //Displaying another toast if permission is not granted
                        Toast.makeText(ShareEditActivity.this, "Permission request was denied.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case PERMISSION_REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        final ProgressDialog ringProgressDialog = new ProgressDialog(ShareEditActivity.this);
                        ringProgressDialog.setMessage("Processing ....");
                        ringProgressDialog.setCancelable(false);
                        ringProgressDialog.show();
                        // Same labelled snapshot and MediaStore insert as save, with a toast
                        // instead of the confirm fragment.
                        Bitmap label = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
                        Bitmap bitmap = getBitmapFromView(work_space);
                        Canvas cs = new Canvas(bitmap);
                        cs.drawBitmap(label, 0f, cs.getHeight() - label.getHeight(), null);
                        cs.save();
                        cs.restore();
                        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QD_"+timeStamp, "Quotes Designer");
                        ringProgressDialog.dismiss();
                        Toast.makeText(ShareEditActivity.this, "The design has been saved", Toast.LENGTH_SHORT).show();
                    } else {
                        //Displaying another toast if permission is not granted
                        Toast.makeText(ShareEditActivity.this, "Permission request was denied.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void Font(Typeface typeface,String fontName) {
        // The font panel's choice goes to the selected text sticker through changeFontTextView.
        changeFontTextView(typeface,fontName);
    }

    @Override
    public void AddText(String txt) {
        // Text from the add-text panel becomes a new sticker with the text tools open.
        addNewText(txt);
    }

    @Override
    public void setHightShadowSize(float size) {
        dTextView.setHightShadowSize(size);
    }

    @Override
    public void setWidthShadowSize(float size) {
        dTextView.setWidthShadowSize(size);
    }

    @Override
    public void SetText(String text) {
        // Replaces the selected sticker's text with the editor dialog's result.
        dTextView.setText(text);
    }

    /**
     * The only entry point that marks the background as gallery-chosen before loading it.
     */
    @Override
    public void setBackground(String bg) {
        isSetFromGallery = true;
        setBackgroundImage(bg);
    }

    @Override
    public void AddSticker(String path) {
        // Stickers picked from the panel are loaded and added through addSticker.
        addSticker(path);
    }

    @Override
    public void setFlip(int flip) {
        // The flip value goes to the selected image sticker; its flip state is saved as fV and fH.
        dStickerView.flip(flip);
    }

    @Override
    public void DownViewStircker() {
        // Reorders only the selected image sticker, which changes its index in the saved layer
        // keys.
        dStickerView.sendViewToBack();
    }

    @Override
    public void UpStircker() {
        dStickerView.bringToFront();
    }
    @Override
    public void OnConfirm_Yes_tListener() {

    }

    @Override
    public void setShadowSize(float size) {
        // The size from the shadow slider panel is applied to the selected text.
        dTextView.setShadowSize(size);
    }

    /**
     * Toggles the shadow on the selected text and redraws it; when it is off, the shadow fields
     * are left out of the next save.
     */
    @Override
    public void enable_shadow() {
        dTextView.isShadow = !dTextView.isShadow;
        dTextView.invalidate();
    }

    @Override
    public void SetShadowColor() {
        // The picker starts from the current shadow colour and applies the new one only on OK.
        new AmbilWarnaDialog(this, dTextView.getShadowColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedCOR) {
                dTextView.SetShadowColor(selectedCOR);
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    /**
     * Opens the shadow size slider, seeded with the selected text's current shadow size, on the
     * back stack.
     */
    @Override
    public void sizeShadow() {
        TextSeekBarFragment mFragmentShadowSize =  new TextSeekBarFragment().newInstance(100
                ,dTextView.getShadowSize(),10);
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.bottom_gallery, mFragmentShadowSize);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    /**
     * The distance panel starts from the current shadow width and height; results come back
     * through setWidthShadowSize and setHightShadowSize.
     */
    @Override
    public void setDistanceShadow() {
        DistanceSeekBarFragment mFragmentShadowSize =  new DistanceSeekBarFragment().newInstance(200
                ,dTextView.getShadowWidth(),dTextView.getShadowHight(),10);
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.bottom_gallery, mFragmentShadowSize);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    @Override
    public void setStroke(float stroke) {
        // The value comes from the stroke panel and is saved as St.
        dTextView.setmStrock(stroke);
    }

    @Override
    public void setStrokeColor() {
        // The picker opens on the current stroke colour, which is saved as StC.
        new AmbilWarnaDialog(this, dTextView.getmStrockColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedCOR) {
                dTextView.setmStrockColor(selectedCOR);
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    @Override
    public void setHighligh() {
        // On OK, the chosen colour is passed to SetHighlight together with true.
        new AmbilWarnaDialog(this, dTextView.getHighlight(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedCOR) {
                dTextView.SetHighlight(true,selectedCOR);
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    @Override
    public void setHighlightSize(float hs) {
        // Saved as HLs only while highlight is on.
        dTextView.setHighlightSize(hs);
    }

    @Override
    public void setHighlightRound(float hr) {
        dTextView.setHighlightRound(hr);
    }

    /**
     * Toggles highlight on the selected text; the HL, HLs and Hr fields are written only while it
     * is on.
     */
    @Override
    public void setEnableHighligh() {
        dTextView.isHighlight = !dTextView.isHighlight;
        dTextView.invalidate();
    }


}
