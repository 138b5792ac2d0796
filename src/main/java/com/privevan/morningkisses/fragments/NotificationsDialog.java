/*
 * Shows one post in a dialog and picks one of three layouts from its arguments: a quote image, a
 * picture with the quote as text, or the quote alone on a coloured background. When the view is
 * built, it fills the title and category from the arguments. It reads the like list once, keeps a
 * live listener on comment counts until onDestroyView, and looks up the author's name and picture.
 * The like and comment buttons act only for a signed-in user; otherwise they register an auth
 * listener that brings up LoginFragment. The share menu opens the editor, shares an image or text,
 * or copies the quote with the author's name.
 */
package com.privevan.morningkisses.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.app.GlideApp;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.utilis.DrawUtili;
import com.privevan.morningkisses.utilis.ShareUtilits;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Objects;

public class NotificationsDialog extends DialogFragment {

    private View mView;
    private FirebaseAuth mAuth;
    private Button mLikebtn;
    private TextView post_title;
    private TextView likecount, tv_commentcount;
    private DatabaseReference mDatabase;
    /**
     * Shared by setImage and setImageAuthor, so the post picture and the author picture are loaded
     * with the same transformations.
     */
    private RequestOptions options = new RequestOptions().centerCrop().fitCenter();
    private ImageView post_image, img_author;
    /**
     * Set just before the like toggle queries the post and cleared once a write is issued; the
     * query callback does nothing unless it is set.
     */
    private boolean mProcessLike = false;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private ValueEventListener mCommentsListener;
    /**
     * Only author starts as the empty string; the other five start null. Whether imageQuote, image
     * and color are null decides the layout, the picture shown and the share path, so a missing
     * argument is a meaningful case.
     */
    private String PostKey, quote, color, imageQuote, image, author = "";
    /**
     * Holds the label bitmap last stamped onto a shared quote image; it is rebuilt on every image
     * share.
     */
    private Bitmap logo;

    /**
     * Sets no arguments. The caller must attach a Bundle with the keys read in onCreateView, which
     * reads them with no fallback.
     */
    public static NotificationsDialog newInstance() {
        NotificationsDialog dialog = new NotificationsDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        return dialog;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // The colour string is in #AARRGGBB form, so the leading byte is alpha and the post
            // shows over a partly see-through backdrop.
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#A94B4B4B")));
        }

        Bundle bundle = getArguments();
        // PostKey is used as a database child key by setLike, setComment and the like toggle, so
        // it must be present.
        PostKey = bundle.getString("PostKey");
        String authorId = bundle.getString("AuthorID");
        quote = bundle.getString("post");
        String category = bundle.getString("category");
        imageQuote = bundle.getString("imageQuote");
        image = bundle.getString("image");
        color = bundle.getString("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        // Firebase calls an AuthStateListener right after it is registered and again on every
        // sign-in or sign-out. Each registration therefore brings up LoginFragment at once; the
        // listener then removes itself, so later auth changes do not bring it up again.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.removeAuthStateListener(this);
                if (getActivity() != null) {
                    FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    LoginFragment loginFragment = LoginFragment.newInstance("");
                    if (loginFragment != null && !loginFragment.isAdded()) {
                        fragTransaction.add(loginFragment, LoginFragment.class.getName());
                        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            fragTransaction.commitAllowingStateLoss();
                        }
                    }
                }
            }
        };

        // imageQuote wins over image, and image wins over neither; a post with both gets the quote
        // layout.
        if (imageQuote != null) {
            mView = inflater.inflate(R.layout.pop_notification_quote, container, false);
        } else if (image != null) {
            mView = inflater.inflate(R.layout.pop_notification, container, false);
        } else {
            mView = inflater.inflate(R.layout.pop_notification_text, container, false);
        }

        mLikebtn = mView.findViewById(R.id.likeBtn);
        Button mCommentButton = mView.findViewById(R.id.commnentBtn);
        Button mShareButton = mView.findViewById(R.id.shareBtn);
        post_title = mView.findViewById(R.id.post_title);
        likecount = mView.findViewById(R.id.likecount);
        tv_commentcount = mView.findViewById(R.id.tv_commentcount);
        post_image = mView.findViewById(R.id.post_image);
        img_author = mView.findViewById(R.id.img_author);

        // These run before the author lookup returns, so name_author and img_author stay empty
        // until its callback fires.
        setTitle(quote);
        setCategory(category);
        setLike(PostKey);
        setComment(PostKey);

        if (authorId != null) {
            // The lookup is one-shot, so a later rename does not reach an open dialog. Until it
            // returns, author is still the empty string, and sharing then ends with two line
            // breaks and no name.
            mDatabase.child("Authors").child(authorId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    NotificationsDialog.this.author = snapshot.child("N").getValue(String.class);
                    setAuthorName(NotificationsDialog.this.author);
                    String authorImg = snapshot.child("imgN").getValue(String.class);
                    setImageAuthor(authorImg);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        // The picture follows the same precedence as the layout. The background colour is applied
        // only when the post has no picture at all.
        if (imageQuote != null) {
            setImage(imageQuote);

        } else if (image != null) {
            setImage(image);

        } else if (color != null) {
            setColor(color);
        }


        mLikebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mAuth.getCurrentUser() != null) {

                    mProcessLike = true;

                    // The current like state is read from the post's own L list, keyed by user id,
                    // not from the per-user Likes node, though both are written below.
                    mDatabase.child("MainTimeline").child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {


                            if (mProcessLike) {

                                // Toggles the like in two places kept in step: Likes/uid/PostKey
                                // and MainTimeline/PostKey/L/uid. If the user id is already a
                                // child of L, both entries are removed and the icon turns black;
                                // otherwise both are set to true and the icon turns red.
                                if (snapshot.child("L").hasChild(mAuth.getCurrentUser().getUid())) {
                                    mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).removeValue();
                                    mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).removeValue();
                                    mProcessLike = false;
                                    // Below API 23 the button's text colour marks the state; from
                                    // API 23 the end drawable is swapped instead, matching what
                                    // setLike shows.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        mLikebtn.setTextColor(Color.BLACK);

                                    } else {
                                        mLikebtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_like_black_24dp, 0);
                                    }
                                } else {
                                    mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).child(PostKey).setValue(true);
                                    mDatabase.child("MainTimeline").child(PostKey).child("L").child(mAuth.getCurrentUser().getUid()).setValue(true);
                                    mProcessLike = false;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        mLikebtn.setTextColor(Color.RED);

                                    } else {

                                        mLikebtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_like_red_24dp, 0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                } else {

                    mAuth.addAuthStateListener(mAuthStateListener);
                }
            }
        });


        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mAuth.getCurrentUser() != null && getActivity() != null) {
                    FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Any fragment already under the tag "dialog" is removed in the same
                    // transaction that shows CommentsFragment under that tag, so only one stays on
                    // screen.
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        fragTransaction.remove(prev);
                    }
                    // With the transaction on the back stack, pressing Back undoes it and restores
                    // whatever was removed.
                    fragTransaction.addToBackStack(null);
                    CommentsFragment commentsFragment = CommentsFragment.newInstance(PostKey, null);
                    commentsFragment.show(fragTransaction, "dialog");

                } else {

                    mAuth.addAuthStateListener(mAuthStateListener);
                }
            }
        });


        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu menu = new PopupMenu(getActivity(), view);
                menu.getMenuInflater().inflate(R.menu.share_menu, menu.getMenu());

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_image:

                                Intent intent = new Intent(getActivity(), ShareEditActivity.class);
                                intent.putExtra("PostKey", PostKey);
                                intent.putExtra("Quote", quote);
                                intent.putExtra("Author", author);
                                // The editor gets either image or color, never both. A quote-image
                                // post with no image gets only its color, which may be null.
                                if (image != null) {
                                    intent.putExtra("image", image);
                                } else {
                                    intent.putExtra("color", color);
                                }
                                startActivity(intent);
                                return true;

                            case R.id.image_share:
                                // Three cases share an image. A quote image is shared with the
                                // label stamped on it. A picture has the text drawn over it by
                                // DrawUtili. With neither, the text is drawn with a null bitmap
                                // and the color.
                                if (imageQuote != null) {
                                    if (getActivity() != null) {
                                        Glide.with(getActivity())
                                                .asBitmap()
                                                .load(imageQuote)
                                                .into(new CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                                        // Stamp the label along the bottom edge of the quote image
                                                        logo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.lable), 800, 65);
                                                        // new Canvas(bitmap) needs a mutable bitmap, and the
                                                        // one Glide delivered may be immutable or shared with
                                                        // its cache, so the label is drawn into a mutable
                                                        // copy. The label sits at x=0 with its bottom
                                                        // on the image's bottom edge. For a 1080×1080 image
                                                        // it covers x 0–800, y 1015–1080.
                                                        Bitmap mutableBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                                                        Canvas canvas = new Canvas(mutableBitmap);
                                                        canvas.drawBitmap(logo, 0, mutableBitmap.getHeight() - logo.getHeight(), null);
                                                        canvas.save();
                                                        canvas.restore();
                                                        ShareUtilits.ShareImage(getActivity(), mutableBitmap);
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                                    }
                                                });
                                    }
                                } else if (image != null) {
                                    if (getActivity() != null) {
                                        Glide.with(getActivity())
                                                .asBitmap()
                                                .load(image)
                                                .into(new CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                                        // The text is the quote, two platform line
                                                        // separators, then the author, the same string the
                                                        // text-share and copy options build.
                                                        ShareUtilits.ShareImage(getActivity(), DrawUtili.drawText(getActivity(), quote + System.getProperty("line.separator") + System.getProperty("line.separator") + author, resource, color));
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                                    }
                                                });
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        // No download is needed here, so the image is shared at
                                        // once instead of from a Glide callback.
                                        ShareUtilits.ShareImage(getActivity(), DrawUtili.drawText(getActivity(), quote + System.getProperty("line.separator") + System.getProperty("line.separator") + author, null, color));
                                    }
                                }
                                return true;
                            case R.id.text_share:
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // On a device whose separator is "\n", a quote "Be kind" by "Ann"
                                // becomes "Be kind\n\nAnn".
                                shareIntent.putExtra(Intent.EXTRA_TEXT, quote + System.getProperty("line.separator") + System.getProperty("line.separator") + author);
                                startActivity(Intent.createChooser(shareIntent, "Share Text"));
                                return true;
                            case R.id.copy_text:
                                if (getActivity() != null) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text", quote + System.getProperty("line.separator") + System.getProperty("line.separator") + author);
                                    // getSystemService may return null, so the copy is skipped in
                                    // that case; the toast is still shown.
                                    if (clipboard != null) {
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(getActivity(), "Quote Copied", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                menu.show();
            }
        });


        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the live Comments listener registered in setComment. Without this, it would keep
        // firing and writing to a text view from a destroyed layout.
        mDatabase.child("Comments").removeEventListener(mCommentsListener);
    }

    void setLike(String PostKey) {
        // Read once, so the count and colour reflect the moment the dialog opened, not later
        // toggles.
        mDatabase.child("MainTimeline").child(PostKey).child("L").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each child of L is one user's like keyed by user id, so three users give "3"; a
                // missing L node gives "0".
                likecount.setText(String.valueOf(dataSnapshot.getChildrenCount()));

                // Signed-out users see only the count; the button keeps whatever look the layout
                // gives it.
                if (mAuth.getCurrentUser() != null) {
                    if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            mLikebtn.setTextColor(Color.RED);
                        } else {
                            mLikebtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like_red_24dp, 0);
                        }
                    } else {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            mLikebtn.setTextColor(Color.BLACK);
                        } else {
                            mLikebtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like_black_24dp, 0);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    void setComment(String post) {
        // Unlike setLike, this listener stays registered until onDestroyView and fires on every
        // change under the whole Comments node. The count then follows new comments while the
        // dialog is open.
        mCommentsListener = mDatabase.child("Comments").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // child(post) on a post with no comments yields an empty snapshot, so the count
                // shows "0".
                tv_commentcount.setText(String.valueOf(dataSnapshot.child(post).getChildrenCount()));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    public void setTitle(String title) {

        post_title.setText(title);
    }

    public void setColor(String color) {
        LinearLayout linearLayout = mView.findViewById(R.id.layout_quote);
        // color is stored without the hash, e.g. "FF5722" becomes "#FF5722"; Color.parseColor
        // throws IllegalArgumentException on anything it cannot parse.
        linearLayout.setBackgroundColor(Color.parseColor("#" + color));
        // Alpha runs 0–255, so 150 leaves the background about 59% opaque and the picture or
        // backdrop shows through.
        linearLayout.getBackground().setAlpha(150);

    }

    private void setCategory(String category) {

        TextView categoryView = mView.findViewById(R.id.post_category);
        categoryView.setText(category);

    }

    private void setAuthorName(String name) {

        TextView authorName = mView.findViewById(R.id.name_author);
        authorName.setText(name);

    }

    private void setImage(String imageUrl) {
        Glide.with(mView.getContext())
                .load(imageUrl)
                .apply(options)
                .into(post_image);


    }

    private void setImageAuthor(String name) {
        StorageReference mStorageImg = FirebaseStorage.getInstance().getReference();

        // name is the image name from the author record, resolved under the Authors/ folder in
        // Firebase Storage; thumbnail(0.1f) first shows a tenth-size version while the full one
        // loads.
        GlideApp.with(mView.getContext())
                .load(mStorageImg.child("Authors/" + name))
                .thumbnail(0.1f)
                .apply(options)
                .into(img_author);

    }

}
