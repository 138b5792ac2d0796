/*
 * Shows a scrolling list of quotes from Firebase Realtime Database and handles the row actions
 * that QuoteAdapter reports back through ClickListenerQuote. onCreateView picks the source query:
 * the signed-in user's UsersTimeline node, seeded from the "Morning kisses" category when empty,
 * or that category itself for a signed-out user. It then hands the query to the adapter, which is
 * started in onStart and stopped in onStop. Row callbacks open ShareEditActivity or
 * UserProfileActivity, show dialog fragments under the tag "dialog", build share images with
 * Glide, or write like and delete changes across several database indexes. mAuth, mDatabase and
 * mQuoteAdapter are set in onCreateView and read by every callback, so the callbacks depend on the
 * view having been created first.
 */
package com.privevan.morningkisses.fragments;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.activitys.UserProfileActivity;
import com.privevan.morningkisses.adapters.ClickListenerQuote;
import com.privevan.morningkisses.adapters.QuoteAdapter;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.utilis.DrawUtili;
import com.privevan.morningkisses.utilis.ShareUtilits;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainFragment extends Fragment implements  ClickListenerQuote {
  /**
   * One-shot listener that shows the login fragment; comment, profile and report actions register
   * it when nobody is signed in.
   */
  private FirebaseAuth.AuthStateListener mAuthStateListener;
  private DatabaseReference mDatabase;
  private FirebaseAuth mAuth;
  private QuoteAdapter mQuoteAdapter;
  /**
   * Set to true when a like toggle starts and cleared once the database writes are issued; the
   * read callback only writes while it is true.
   */
  private boolean mProcessLike = false;
  private ProgressBar pb_loading;
  private ProgressDialog mProgress;
  /**
   * Cap on how many timeline keys the emptiness check in onCreateView reads (the last 200 by key);
   * the adapter itself pages with a limit of 20.
   */
  private static final int Limit_Qoutes = 200;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * Holds the label strip drawn onto shared images; rebuilt from R.drawable.lable on every image
   * share.
   */
  private Bitmap logo;
  /**
   * The query this fragment shows: UsersTimeline/<uid> when signed in, otherwise the "Morning
   * kisses" category; the same object is given to the adapter and to the loading-bar listener.
   */
  private Query firebaseQuery;
  /**
   * Hides the loading bar; kept in a field so onDestroyView can remove exactly the instance that
   * onCreateView added.
   */
  private ValueEventListener listener;

  public MainFragment() {
    // Required empty public constructor
  }

  /**
   * Pairs with onStart, so the adapter stops reacting while the fragment is not visible.
   */
  @Override
  public void onStop() {
    super.onStop();
    mQuoteAdapter.stopListening();
  }

  /**
   * mQuoteAdapter is created in onCreateView, which runs before onStart, so the adapter is always
   * set by the time inte is called here.
   */
  @Override
  public void onStart() {
    super.onStart();
    mQuoteAdapter.inte();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_main, container, false);
    // The list, loading bar and swipe layout come from fragment_main; their ids must match that
    // layout or findViewById returns null.
    RecyclerView mQuotesList = view.findViewById(R.id.mBlogList);
    pb_loading = view.findViewById(R.id.pb_loading);
    mSwipeRefreshLayout = view.findViewById(R.id.swipe);
    mDatabase = FirebaseDatabase.getInstance().getReference();
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    mQuotesList.setHasFixedSize(true);
    mQuotesList.setLayoutManager(layoutManager);
    mAuth = FirebaseAuth.getInstance();
    listener = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        pb_loading.setVisibility(View.GONE);
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
      }

    };

    // Firebase calls an auth state listener once as soon as it is registered, so each
    // addAuthStateListener call below shows the login fragment right away. The listener then
    // removes itself, so later sign-ins and sign-outs do not show it again. The fragment is added
    // without a container, under its class name as tag.
    mAuthStateListener = firebaseAuth -> {
      firebaseAuth.removeAuthStateListener(mAuthStateListener);
      if (getActivity() != null) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment loginFragment = LoginFragment.newInstance("");
        if (loginFragment != null && !loginFragment.isAdded()) {
          fragmentTransaction.add(loginFragment, LoginFragment.class.getName());
          if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            fragmentTransaction.commitAllowingStateLoss();
          }
        }
      }
    };

    // Created before the sign-in branch because the seeding path below shows and dismisses this
    // dialog from callbacks.
    mProgress = new ProgressDialog(getActivity());
    if (mAuth.getCurrentUser() != null) {
      // For a signed-in user the list reads that user's own timeline node, keyed by uid.
      firebaseQuery = mDatabase.child("UsersTimeline").child(mAuth.getCurrentUser().getUid());
      Query timelineQuery =
          firebaseQuery.orderByKey().limitToLast(Limit_Qoutes);
      // One read checks whether the timeline has any entries; it does not feed the list, which
      // reads through the adapter.
      timelineQuery.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
          // An empty timeline is filled from the default category
          if (!snapshot.hasChildren()) {
            mProgress.setMessage("Loading.... Please Wait....");
            mProgress.show();
            // Seeding reads the last 100 keys of the default category in one single-value read.
            mDatabase.child("Quotes_Category").child("Morning kisses").orderByKey()
                .limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Builds a key-to-value map that mirrors the category's children; with three
                // children k1, k2 and k3, three entries are written as UsersTimeline/<uid>/k1, k2
                // and k3.
                Map<String, Object> map = new HashMap<>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                  String key = postSnapshot.getKey();
                  Object data = postSnapshot.getValue();
                  map.put(key, data);
                }
                // updateChildren merges the map into the timeline node, so the keys written keep
                // the same keys they had in the category.
                FirebaseDatabase.getInstance().getReference().child("UsersTimeline")
                    .child(mAuth.getCurrentUser().getUid()).updateChildren(map)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public void onComplete(@NonNull Task<Void> task) {
                        // The dialog is dismissed when the write finishes, whether it succeeded or
                        // failed, and the seeded timeline is loaded.
                        mProgress.dismiss();
                        mQuoteAdapter.inte();
                      }
                    });
              }

              @Override
              public void onCancelled(@NonNull DatabaseError error) {

              }
            });
          }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError firebaseError) {
        }
      });
    } else {
      // A signed-out user sees the category directly, and no seeding happens.
      firebaseQuery = mDatabase.child("Quotes_Category").child("Morning kisses");
    }
    // This listener only hides the loading bar on the first data. On cancel the bar stays visible.
    // It is removed in onDestroyView.
    firebaseQuery.addValueEventListener(listener);
    // The adapter gets this fragment as its ClickListenerQuote, so every row action lands in the
    // click methods below.
    mQuoteAdapter = new QuoteAdapter(this, mQuotesList);
    // The adapter is limited to 20 items and reads from the same query that carries the
    // loading-bar listener.
    mQuoteAdapter.setLimit(20).setDatabase(firebaseQuery);
    mQuotesList.setAdapter(mQuoteAdapter);


    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull-to-refresh asks the adapter to reload; the swipe spinner is turned off separately
        // in onRefresh.
        mQuoteAdapter.Refresh();

      }
    });


    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // firebaseQuery is reassigned on every onCreateView, so this removes the listener from the
    // same query it was added to.
    firebaseQuery.removeEventListener(listener);
  }


  @Override
  public void clickComment(View view, String quoteKey, String authorName) {
    // A missing user or a detached fragment both go to the login listener; with no activity, that
    // listener skips the transaction itself.
    if (mAuth.getCurrentUser() == null||getActivity()==null) {
      mAuth.addAuthStateListener(mAuthStateListener);
    } else {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // Any fragment already tagged "dialog" is removed in the same transaction, so only one of
      // these dialogs is shown at a time.
      Fragment prevFragmentComment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
      if (prevFragmentComment != null) {
        fragmentTransaction.remove(prevFragmentComment);
      }
      // Putting the transaction on the back stack lets the back button close the dialog and undo
      // the removal of the previous one.
      fragmentTransaction.addToBackStack(null);
      DialogFragment dialogFragment = CommentsFragment.newInstance(quoteKey, authorName);
      dialogFragment.show(fragmentTransaction, "dialog");
    }

  }

  @Override
  public void clickShare(View v, String PostKey, String Quote, String Author, String image, String color,
                         String backImage) {
    PopupMenu popup = new PopupMenu(getActivity(), v);
    popup.getMenuInflater()
        .inflate(R.menu.share_menu, popup.getMenu());
    Menu popupMenu = popup.getMenu();

    // Only admins see the notification entry
    if (mAuth.getCurrentUser() != null) {
      String user_id = mAuth.getCurrentUser().getUid();
      mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
          // A user is an admin when their uid is a child of the Admin node.
          if (snapshot.hasChild(user_id)) {
            popupMenu.findItem(R.id.notification).setVisible(true);
          }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
      });
    }

    popup.setOnMenuItemClickListener(item -> {
      switch (item.getItemId()) {
        // Opens the editor with the quote text; a background image URL takes precedence, and color
        // is sent only when there is no image.
        case R.id.edit_image:
          Intent intent = new Intent(getActivity(), ShareEditActivity.class);
          intent.putExtra("PostKey", PostKey);
          intent.putExtra("Quote", Quote);
          intent.putExtra("Author", Author);
          if (image != null) {
            intent.putExtra("image", image);
          } else {
            intent.putExtra("color", color);
          }
          startActivity(intent);
          return true;
        case R.id.image_share:

          // Three share paths in order: a backImage gets the label strip overlaid, a plain image
          // gets the text drawn onto it, and neither gets the text drawn with a null bitmap and
          // the color.
          if (backImage != null&&getActivity()!=null) {
            Glide.with(getActivity()).asBitmap()
                .load(backImage).into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // extractThumbnail scales and center-crops the label to exactly 800 by 65 pixels.
                logo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                    R.drawable.lable), 800,
                    65);
                // Glide's bitmap may be immutable or shared with its cache, so a copy is drawn on.
                resource = resource.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resource);
                // Drawn at the left edge, flush with the bottom: on a 1080-pixel-tall image the
                // strip's top lands at y 1015, and on an image wider than 800 pixels it does not
                // span the full width.
                canvas.drawBitmap(logo, 0f, canvas.getHeight() - logo.getHeight(), null);
                canvas.save();
                canvas.restore();
                ShareUtilits.ShareImage(getActivity(), resource);

              }

              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {

              }
            });
          } else if (image != null&&getActivity()!=null) {
            Glide.with(getActivity()).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The text is the quote, two line separators and the author, so a blank line
                // separates them, for example "Be kind\n\nAnon".
                ShareUtilits.ShareImage(getActivity(), DrawUtili.drawText(getActivity(),
                    Quote + System.getProperty("line.separator") + System.getProperty("line" +
                        ".separator") + Author, resource, color));
              }

              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {

              }
            });
          } else if(getActivity()!=null){
            ShareUtilits.ShareImage(getActivity(), DrawUtili.drawText(getActivity(),Quote + System.getProperty("line.separator") + System.getProperty("line" +
                ".separator") + Author, null, color));
          }


          return true;
        // The admin check is repeated before the dialog opens, so the dialog only appears for a
        // uid listed under Admin.
        case R.id.notification:
          if (mAuth.getCurrentUser() != null) {
            String uid = mAuth.getCurrentUser().getUid();
            mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChild(uid)) {
                  // requireNonNull throws here if the fragment has been detached by the time the
                  // read returns.
                  FragmentManager fragmentManager = Objects.requireNonNull(getActivity())
                      .getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                  if (prevFragment != null) {
                    fragmentTransaction.remove(prevFragment);
                  }
                  fragmentTransaction.addToBackStack(null);
                  DialogFragment dialogFragment = SetNotificationFragment.newInstance(PostKey,Quote);
                  dialogFragment.show(fragmentTransaction, "dialog");

                }

              }

              @Override
              public void onCancelled(@NonNull DatabaseError error) {

              }
            });
          }
          // break falls through to the return false below, so this item reports that it did not
          // consume the click, unlike the other entries.
          break;
        case R.id.copy_text:
          if (getActivity() != null) {
            ClipboardManager cp = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the same quote, blank line, author text that the text and image shares use.
            ClipData data = ClipData.newPlainText("text",
                Quote + System.getProperty("line.separator") + System.getProperty("line" +
                    ".separator") + Author);
            if (cp != null) {
              cp.setPrimaryClip(data);
            }
            Toast.makeText(getActivity(), "Quote Copied", Toast.LENGTH_SHORT).show();
          }
          return true;
        case R.id.text_share:
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, Quote + System.getProperty("line.separator") + System.getProperty("line" +
              ".separator") + Author);
          // The chooser lets the user pick the target app for the plain-text share.
          startActivity(Intent.createChooser(shareIntent, "Share Text"));
          return true;
        default:
          break;
      }

      // Reached by notification and by any item id not handled above.
      return false;

    });


    popup.show();

  }


  @Override
  public void clickQuote(View view, String PostKey, String Quote, String Author, String image, String color) {
    // Same editor launch as the edit_image entry in clickShare: the image is sent if present,
    // otherwise the color.
    Intent intent = new Intent(getActivity(), ShareEditActivity.class);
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
  public void clickLike(View view, String PostKey, int position) {
    // Signed-out users get no response; unlike comment or profile, this does not show the login
    // fragment.
    if (mAuth.getCurrentUser() != null) {
      mProcessLike = true;
      // Reads the user's whole Likes node once to decide which way to toggle.
      mDatabase.child("Likes").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
          if (mProcessLike) {
            // Toggle: if Likes/<uid>/<PostKey> exists, the like is removed; otherwise it is set to
            // true. The same change is mirrored under MainTimeline/<PostKey>/L/<uid>, so both
            // indexes stay in step.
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
          // Rebinds just the tapped row so its like state is redrawn, whether or not a write was
          // made.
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
    if (getActivity() != null) {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
      if (prevFragment != null) {
        fragmentTransaction.remove(prevFragment);
      }
      fragmentTransaction.addToBackStack(null);
      // Opens the dialog listing who liked the post, replacing any open "dialog" fragment.
      DialogFragment dialogFragment = LikesFragment.newInstance(PostKey);
      dialogFragment.show(fragmentTransaction, "dialog");
    }

  }

  @Override
  public void clickDelete(View view, final String PostKey) {
    // requireNonNull throws if the fragment is not attached when delete is tapped.
    AlertDialog.Builder buildeDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
    // Not cancelable, so the user must answer Yes or No.
    buildeDialog.setCancelable(false);
    buildeDialog.setTitle("Delete Post..!!");
    buildeDialog.setMessage("Do you want to delete this post ?");

    buildeDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Reads the post once so the index entries that point to it can be found through its child
        // fields.
        mDatabase.child("MainTimeline").child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Each key under L is the uid of a liker, whose entry Likes/<uid>/<PostKey> is
            // removed.
            DataSnapshot lSnapshot = dataSnapshot.child("L");
            for (DataSnapshot dataChild : lSnapshot.getChildren()) {
              mDatabase.child("Likes").child(Objects.requireNonNull(dataChild.getKey())).child(PostKey).removeValue();
            }
            // Each key under tg is a tag name, whose entry Tags/<tag>/<PostKey> is removed.
            DataSnapshot tgSnapshot = dataSnapshot.child("tg");
            for (DataSnapshot dataChild : tgSnapshot.getChildren()) {
              mDatabase.child("Tags").child(Objects.requireNonNull(dataChild.getKey())).child(PostKey).removeValue();
            }
            // C holds the category name and aID the author id; each entry is removed only when
            // that field is present.
            if (dataSnapshot.child("C").getValue() != null) {
              mDatabase.child("Quotes_Category").child(Objects.requireNonNull(dataSnapshot.child("C").getValue(String.class))).child(PostKey).removeValue();
            }
            if (dataSnapshot.child("aID").getValue() != null) {
              mDatabase.child("Quotes_Author").child(Objects.requireNonNull(dataSnapshot.child("aID").getValue(String.class))).child(PostKey).removeValue();
            }
            // The snapshot already holds L, tg, C and aID, so removing the post node here does not
            // affect the index paths computed above.
            mDatabase.child("MainTimeline").child(PostKey).removeValue();
            mDatabase.child("Quotes").child(PostKey).removeValue();
            // The row is dropped from the adapter locally instead of waiting for a database change
            // event.
            mQuoteAdapter.removePost(PostKey);
            mQuoteAdapter.notifyDataSetChanged();


          }

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {

          }
        });
        // Every user's timeline is scanned and PostKey is removed from each; this read runs
        // alongside the MainTimeline read, not after it.
        mDatabase.child("UsersTimeline").addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

            for (DataSnapshot data : dataSnapshot.getChildren()) {
              mDatabase.child("UsersTimeline").child(Objects.requireNonNull(data.getKey())).child(PostKey).removeValue();

            }
          }

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {

          }
        });

        // Same scan over UsersPosts, removing the post from whichever user's list holds it.
        mDatabase.child("UsersPosts").addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            for (DataSnapshot data : dataSnapshot.getChildren()) {
              mDatabase.child("UsersPosts").child(Objects.requireNonNull(data.getKey())).child(PostKey).removeValue();

            }
          }

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {

          }
        });
        // The dialog is dismissed at once; the database reads and deletes above finish later in
        // the background.
        dialog.dismiss();
      }
    });


    buildeDialog.setNegativeButton("No ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog alert = buildeDialog.create();
    alert.show();
  }


  @Override
  public void clickUser(View view, String PostKey) {
    // A signed-out user gets the login fragment instead of the profile.
    if (mAuth.getCurrentUser() == null) {
      mAuth.addAuthStateListener(mAuthStateListener);
    } else {
      Intent intent = new Intent(getActivity(), UserProfileActivity.class);
      // The value passed in as PostKey is sent as the user_id extra for UserProfileActivity.
      intent.putExtra("user_id", PostKey);
      startActivity(intent);

    }
  }

  @Override
  public void clickPostMenu(View view, String PostKey) {
    if (getActivity() != null) {
      PopupMenu popup = new PopupMenu(getActivity(), view);
      popup.getMenuInflater()
          .inflate(R.menu.post_menu, popup.getMenu());

      popup.setOnMenuItemClickListener(item -> {
        int itemId = item.getItemId();
        // Reporting needs a signed-in user; otherwise the login fragment is shown.
        if (itemId == R.id.report) {
          if (mAuth.getCurrentUser() != null) {
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity())
                .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prevFragment != null) {
              fragmentTransaction.remove(prevFragment);
            }
            fragmentTransaction.addToBackStack(null);
            // The report dialog gets the post key and replaces any open "dialog" fragment.
            DialogFragment dialogFragment = ReportFragment.newInstance(PostKey);
            dialogFragment.show(fragmentTransaction, "dialog");
          } else {
            mAuth.addAuthStateListener(mAuthStateListener);
          }
          return true;
        }

        return false;
      });

      popup.show();
    }

  }

  @Override
  public void clickSharePost(View view, String PostKey, String image) {
    // Post share menu: edit_image opens the editor, and image_share overlays the label strip as in
    // clickShare.
    PopupMenu popup = new PopupMenu(getActivity(), view);
    popup.getMenuInflater()
        .inflate(R.menu.share_menu_post, popup.getMenu());

    popup.setOnMenuItemClickListener(item -> {
      int itemId = item.getItemId();
      if (itemId == R.id.edit_image) {
        Intent intent = new Intent(getActivity(), ShareEditActivity.class);
        intent.putExtra("PostKey", PostKey);
        // A post has no quote text or color here, so only the key and the optional image are sent.
        if (image != null) {
          intent.putExtra("image", image);
        }
        startActivity(intent);
        return true;
      } else if (itemId == R.id.image_share) {
        // When the post has no image, image_share does nothing but still returns true.
        if (image != null&&getActivity()!=null) {
          Glide.with(getActivity()).asBitmap()
              .load(image).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
              logo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                  R.drawable.lable), 800,
                  65);
              // Glide's bitmap may be immutable or shared with its cache, so the strip is drawn on
              // a mutable copy.
              resource = resource.copy(Bitmap.Config.ARGB_8888, true);
              Canvas canvas = new Canvas(resource);
              // The 800 by 65 strip sits flush with the bottom-left corner of the image.
              canvas.drawBitmap(logo, 0f, canvas.getHeight() - logo.getHeight(), null);
              canvas.save();
              canvas.restore();
              ShareUtilits.ShareImage(getActivity(), resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
          });

        }
        return true;
      }

      return false;
    });


    popup.show();
  }

  @Override
  public void clickPost(View view, String PostKey, String image) {
    // Tapping a post opens the editor with just its key and, if present, its image.
    Intent intent = new Intent(getActivity(), ShareEditActivity.class);
    intent.putExtra("PostKey", PostKey);
    if (image != null) {
      intent.putExtra("image", image);
    }
    startActivity(intent);
  }

  /**
   * Same toggle as clickLike, with the same Likes and MainTimeline/L paths and the same row
   * rebind.
   */
  @Override
  public void clickLikePost(View view, String PostKey, int position) {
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
          mQuoteAdapter.notifyItemChanged(position);

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
      });
    }

  }

  /**
   * Called through ClickListenerQuote; it only clears the swipe layout's spinner and loads nothing
   * itself.
   */
  @Override
  public void onRefresh() {
    mSwipeRefreshLayout.setRefreshing(false);
  }


}
