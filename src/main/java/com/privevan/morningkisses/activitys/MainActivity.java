/*
 * Runs the app's main screen: toolbar, an adaptive banner ad, a four-tab pager, and a navigation
 * drawer whose header shows the signed-in user's profile. Two Firebase Realtime Database listeners
 * feed shared state. The app_info node sets the update button and post_limit. The user's own node
 * fills the header and sets isPrivate and post_available, which later go as extras to the editor
 * activity. Sign-in runs through fragment callbacks: LoginFragment's PositiveButton, then
 * PrivacyPolicyFragment if the policy is not yet accepted, then Google sign-in, onActivityResult
 * and firebaseAuthWithGoogle. That last step signs in only when a Users record with the account's
 * email exists. The activity also handles incoming shared text or images and a notification's
 * postKey extra.
 */
package com.privevan.morningkisses.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.privevan.morningkisses.MorningService;
import com.privevan.morningkisses.R;
import com.privevan.morningkisses.app.PrefManager;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.editor.activity.AddImageActivity;
import com.privevan.morningkisses.editor.activity.StickersSettingActivity;
import com.privevan.morningkisses.fragments.AddKissFragment;
import com.privevan.morningkisses.fragments.DialogBoxFragment;
import com.privevan.morningkisses.fragments.ExploreFragment;
import com.privevan.morningkisses.fragments.FriendsFragment;
import com.privevan.morningkisses.fragments.LoginFragment;
import com.privevan.morningkisses.fragments.MainFragment;
import com.privevan.morningkisses.fragments.NotificationFragment;
import com.privevan.morningkisses.fragments.NotificationsDialog;
import com.privevan.morningkisses.fragments.PrivacyPolicyFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Receives the callbacks of the drawer menu and of the login, prompt, privacy and add-post dialog
 * fragments, so each of those dialogs reports back through a method below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LoginFragment.clickButtonListener,
        DialogBoxFragment.OnDialogBoxFragmentListener,
        PrivacyPolicyFragment.OnPrivacyPolicyListener, AddKissFragment.AddKissListener {

    /**
     * Built in code rather than from the layout so getAdSize can size it from the screen width
     * before the first load.
     */
    private AdView adView;
    /**
     * Mirrors whether the user's node has a pRv child; it is passed as the "Private" extra
     * whenever the editor is opened for posting.
     */
    private boolean isPrivate;
    /**
     * post_limit starts at 10 and is replaced by app_info's post_limit; post_available is copied
     * from the user's pL/P count; server_version holds app_info's MK_version.
     */
    private Integer post_available = 0, post_limit = 10, server_version;
    public ViewPager viewPager;
    private DrawerLayout mDrawerLayout;
    /**
     * Cached copy of the FIRST_TIME preference, refreshed by didUserSeeDrawer and markDrawerSeen.
     */
    private boolean mUserSawDrawer = false;
    /**
     * Key in the default shared preferences that becomes true once the drawer has been opened
     * automatically on a first launch.
     */
    private static final String FIRST_TIME = "first_time";
    /**
     * Last drawer item id picked; it starts at 0, which is no resource id, so the navigate call in
     * onCreate opens nothing.
     */
    private int mSelectedId;
    private FirebaseAuth mAuth;
    private RequestOptions options;
    /**
     * Request code for the Google sign-in activity, matched again in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * mDatabase is the database root; mUserRef is kept for the signed-in user's node so onDestroy
     * can detach the listener registered on it.
     */
    private DatabaseReference mDatabase, mUserRef;
    /**
     * Both listeners are kept so onDestroy can remove them; each stays null when its registration
     * is skipped.
     */
    private ValueEventListener mAppInfoListener, mUserListener;
    /**
     * Shown just before the Google sign-in screen is launched and dismissed in onActivityResult,
     * whatever the result.
     */
    private ProgressDialog mProgress;
    private ImageView user_image;
    /**
     * Drawer-header views filled by the user listener; update is the button that opens the store
     * page.
     */
    private TextView nickname, username, txt_followers, txt_following, update;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Built near the end of onCreate from the options requesting an ID token; used to start
     * sign-in and to sign out.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private TabLayout tabLayout;

    /**
     * Icons for the starting state of tabs 1 to 3, indexed by tab position.
     */
    private int[] tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_persons,
            R.drawable.ic_notifications,
            R.drawable.ic_explore
    };

    /**
     * Icons for a selected tab, indexed by tab position 0 to 3 in the page order set in
     * setupViewPager.
     */
    private int[] select_tabIcons = {
            R.drawable.ic_home_select,
            R.drawable.ic_persons_select,
            R.drawable.ic_notifications_select,
            R.drawable.ic_explore_select
    };
    /**
     * Icons for an unselected tab, in the same position order as select_tabIcons.
     */
    private int[] unselect_tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_persons,
            R.drawable.ic_notifications,
            R.drawable.ic_explore
    };

    /**
     * Builds the whole screen, registers the database listeners, and dispatches a shared or
     * notification intent; the steps that need a view or field come after the lines that create
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created up front because several later callbacks show it before starting sign-in.
        mProgress = new ProgressDialog(this);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so the custom toolbar_title TextView below is the
        // only title shown.
        Objects.requireNonNull(getSupportActionBar()).setTitle(null);

        TextView title = findViewById(R.id.toolbar_title);
        // The toolbar title uses a font file from the app's assets instead of the theme font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Sail-Regular.otf");
        title.setTypeface(font);

        // When the instance-id task completes, the app subscribes to the messaging topic; any
        // exception in that callback is swallowed.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                try {
                    // The topic subscription comes before the result check, so it is requested
                    // even when fetching the token failed and getResult throws.
                    FirebaseMessaging.getInstance().subscribeToTopic("MorningKisses");
                    Objects.requireNonNull(task.getResult());
                    Log.i("Token", "Token received");
                } catch (Exception ignored) {

                }

            }
        });

        //Banner
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The layout holds only a FrameLayout; the AdView is created here and added into it.
        FrameLayout adContainerView = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainerView.addView(adView);
        // Needs the ad unit id set and the view attached first, because loadBanner sets the size
        // and starts the request.
        loadBanner();
        //Banner Over


        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        viewPager = findViewById(R.id.viewpager);
        NavigationView navigationView = findViewById(R.id.main_drawer);
        update = findViewById(R.id.update);
        // The adapter must be set before setupWithViewPager so tabs are created, and setupTabIcons
        // must run after it, or getTabAt returns null and requireNonNull throws.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Swaps each tab's icon between the selected and unselected arrays using the tab's
        // position, so the arrays must stay as long as the page count.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(select_tabIcons[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(unselect_tabIcons[tab.getPosition()]);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Shared Glide options for the header avatar: center-cropped, with default_user shown
        // until the image loads.
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_user);

        TextView versionName = findViewById(R.id.version);
        // Fixed version text; the same string is written to the user's vN field below.
        versionName.setText("1.3.3");


        navigationView.setNavigationItemSelectedListener(this);
        mDrawerLayout = findViewById(R.id.drawer_layout);


        // Opens the app's store page through the market: scheme; if no app handles that scheme,
        // startActivity throws and the catch opens the https page instead.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "market://details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                } catch (Exception e) {
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                }

            }
        });

        // Links the toolbar's hamburger button to the drawer; syncState makes the icon match
        // whether the drawer is open.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // On the first launch the drawer is opened once and the flag saved; every later launch
        // starts with it closed.
        if (!didUserSeeDrawer()) {
            showDrawer();
            markDrawerSeen();
        } else {
            hideDrawer();
        }

        navigate(mSelectedId);
        // checkPlayServices may already have shown a resolution dialog; the toast only warns, and
        // setup continues either way.
        if (!checkPlayServices()) {
            Toast.makeText(this, "This app won't run without Google Play Services which are missing.",
                    Toast.LENGTH_LONG)
                    .show();
        }

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Registering this listener makes Firebase call it right away with the current state. The
        // sign-in paths below rely on that to show the login dialog at once. It removes itself on
        // that call, so a later auth change shows no dialog.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Because the listener detaches here, each addAuthStateListener call below shows
                // the login dialog exactly once.
                firebaseAuth.removeAuthStateListener(this);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                LoginFragment dialogFragment = LoginFragment.newInstance("");
                if (dialogFragment != null && !dialogFragment.isAdded()) {
                    ft.add(dialogFragment, LoginFragment.class.getName());
                    // commitAllowingStateLoss avoids an exception if the callback arrives after
                    // the state is saved; nothing is committed while the activity is finishing or
                    // destroyed.
                    if (!isFinishing() && !isDestroyed()) {
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        };

        // Action, MIME type and extras are read now and dispatched further down, once the header
        // block has run.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = getIntent().getExtras();

        // Asks Google sign-in for an ID token for the web client id; firebaseAuthWithGoogle turns
        // that token into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Everything up to the end of this block, including the share and notification handling,
        // runs only when the drawer header exists.
        View header_view = navigationView.getHeaderView(0);
        if (header_view != null) {
            user_image = header_view.findViewById(R.id.user_image);
            nickname = header_view.findViewById(R.id.nickname);
            username = header_view.findViewById(R.id.username);
            txt_followers = header_view.findViewById(R.id.txt_followers);
            txt_following = header_view.findViewById(R.id.txt_following);
            TextView tv_followers = header_view.findViewById(R.id.tv_followers);
            TextView tv_following = header_view.findViewById(R.id.tv_following);

            // Fires once with the current app_info and again on every change, keeping
            // server_version, post_limit and the update button current.
            mAppInfoListener = mDatabase.child("app_info").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    server_version = dataSnapshot.child("MK_version").getValue(int.class);
                    // This post_limit is what the user listener writes as the fresh daily
                    // allowance; if that listener fires first, the default of 10 is used.
                    post_limit = dataSnapshot.child("post_limit").getValue(int.class);
                    // For example, MK_version 8 shows the update button, while 7 or a missing
                    // value hides it; 7 is the version code this screen writes as vC.
                    if (server_version != null && server_version > 7) {
                        update.setVisibility(View.VISIBLE);
                    } else {
                        update.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Signed-in branch: starts the background service, records this session, and watches
            // the user's node.
            if (mAuth.getCurrentUser() != null && mDatabase != null) {
                startService(new Intent(getBaseContext(), MorningService.class));

                // updateChildren changes only these keys, so the rest of the user's node is kept.
                // The fields are an online flag, last-seen time, version name, version code and
                // app tag.
                Map<String, Object> updateLastLoginTime = new HashMap<>();
                updateLastLoginTime.put("on", true);
                // The server replaces ServerValue.TIMESTAMP with its own clock time in
                // milliseconds when the write lands.
                updateLastLoginTime.put("lS", ServerValue.TIMESTAMP);
                updateLastLoginTime.put("vN", "1.3.3");
                updateLastLoginTime.put("vC", 7);
                updateLastLoginTime.put("app", "MK");
                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).updateChildren(updateLastLoginTime);

                mUserRef = mDatabase.child("Users").child(mAuth.getCurrentUser().getUid());
                // Fires with the user's node now and after every change, including the pL writes
                // made inside it.
                mUserListener = mUserRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing fN shows "Guest"; otherwise the stored name.
                        nickname.setText((dataSnapshot.child("fN").getValue(String.class) == null) ? "Guest" : (String.valueOf(dataSnapshot.child("fN").getValue(String.class))));

                        // A stored UN of "sam" shows "@sam"; a missing one leaves the field empty.
                        username.setText((dataSnapshot.child("UN").getValue(String.class) == null) ? "" : ("@" + String.valueOf(dataSnapshot.child("UN").getValue(String.class))));

                        // The avatar loads only when an img child exists; otherwise the
                        // placeholder or the last loaded image stays.
                        if (dataSnapshot.hasChild("img")) {
                            Glide.with(MainActivity.this.getApplicationContext()).load(dataSnapshot.child("img").getValue()).apply(options).into(user_image);
                        }

                        // Follower and following counts are the number of children under FWs and
                        // FWg, so each follower is one child key.
                        txt_followers.setText(String.valueOf(dataSnapshot.child("FWs").getChildrenCount()));
                        txt_following.setText(String.valueOf(dataSnapshot.child("FWg").getChildrenCount()));

                        // Privacy is marked by the mere presence of pRv, whatever its value.
                        isPrivate = dataSnapshot.child("pRv").exists();

                        // pL/lT is when the allowance was last reset. If isNewDay finds it over 12
                        // hours from now, P is reset to post_limit and lT to server time. For
                        // example, lT 13 hours ago with post_limit 10 writes P = 10.
                        if (dataSnapshot.child("pL").child("lT").exists()) {
                            Long tsLong = dataSnapshot.child("pL").child("lT").getValue(Long.class);
                            if (isNewDay(tsLong)) {
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("P").setValue(post_limit);
                                mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("lT").setValue(ServerValue.TIMESTAMP);
                            }
                            // Reads P from this snapshot, which still holds the value from before
                            // any reset above; the reset value arrives on the next callback that
                            // the write triggers.
                            if (dataSnapshot.child("pL").child("P").exists()) {
                                post_available = dataSnapshot.child("pL").child("P").getValue(int.class);
                            }
                        } else {
                            // First time with no pL/lT: the allowance is set to post_limit and the
                            // clock started; post_available stays at its current value until the
                            // next callback.
                            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("P").setValue(post_limit);
                            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("pL").child("lT").setValue(ServerValue.TIMESTAMP);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // One-time read of the user's posts; with no children, the user may get a prompt
                // to publish a first design.
                mDatabase.child("UsersPosts").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (!dataSnapshot.hasChildren()) {
                            try {
                                // Activity-private preferences; once "FirstDesign" is true this
                                // prompt is never shown.
                                SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                                boolean show_FirstDesignFragment = sharedPref.getBoolean("FirstDesign", false);
                                Random rand = new Random();
                                // nextInt(2) gives 0 or 1, so r is 1 or 2 and the prompt is
                                // offered on about half of launches.
                                int r = rand.nextInt(2) + 1;
                                if (r == 1) {
                                    //something with 50% probability
                                    if (!show_FirstDesignFragment) {
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        // Any fragment already tagged "dialog" is removed in the
                                        // same transaction, so only one such dialog shows at a
                                        // time.
                                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                        if (prev != null) {
                                            ft.remove(prev);
                                        }
                                        // Adding the transaction to the back stack lets Back close
                                        // the dialog.
                                        ft.addToBackStack(null);

                                        DialogBoxFragment dialogFragment = DialogBoxFragment.newInstance(
                                                "FirstDesign", "Hi, Why you did not publish yet? ,"
                                                        + " Publish now.", "New Design");
                                        dialogFragment.show(ft, "dialog");
                                    }
                                }


                            } catch (Exception ignored) {

                            }
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            } else {

                // Signed-out branch: the same half-chance prompt, asking the user to sign in
                // unless the "SignIn" preference is already true.
                SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                boolean show_signIn = sharedPref.getBoolean("SignIn", false);
                Random rand = new Random();
                int r = rand.nextInt(2) + 1;
                if (r == 1) {
                    //something with 50% probability
                    if (!show_signIn) {

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        DialogBoxFragment dialogFragment = DialogBoxFragment.newInstance(
                                "SignIn", "To get more Quotes ,"
                                        + " Sign in now.", "Sign in");
                        dialogFragment.show(ft, "dialog");
                    }
                }


            }

            // A signed-in user opens their own profile; a signed-out user gets the login dialog by
            // re-registering the one-shot auth listener.
            user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        Intent profileIntent = new Intent(MainActivity.this, UserProfileActivity.class);
                        profileIntent.putExtra("user_id", mAuth.getCurrentUser().getUid());
                        startActivity(profileIntent);

                    } else {
                        mAuth.addAuthStateListener(mAuthStateListener);
                    }

                }
            });

            // Handles content shared into the app: exactly "text/plain" goes to text handling, any
            // "image/" type to image handling, other types are ignored.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent);
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent);
                }
            }
            // A postKey extra, as carried by a notification, opens that post in a dialog once it
            // is loaded.
            if ((bundle != null) && (bundle.getString("postKey") != null)) {
                getNotify(bundle.getString("postKey"));

            }
            //Follow List
            tv_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        Intent followListA = new Intent(MainActivity.this, FollowListActivity.class);
                        followListA.putExtra("user_id", mAuth.getCurrentUser().getUid());
                        followListA.putExtra("follow", "FWs");
                        followListA.putExtra("txt_follow", getResources().getString(R.string.followers));
                        startActivity(followListA);

                    } else {
                        mAuth.addAuthStateListener(mAuthStateListener);
                    }
                }
            });
            txt_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        Intent followL = new Intent(MainActivity.this, FollowListActivity.class);
                        followL.putExtra("user_id", mAuth.getCurrentUser().getUid());
                        followL.putExtra("follow", "FWs");
                        followL.putExtra("txt_follow", getResources().getString(R.string.followers));
                        startActivity(followL);
                    } else {
                        mAuth.addAuthStateListener(mAuthStateListener);
                    }
                }
            });

            tv_following.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        Intent followL = new Intent(MainActivity.this, FollowListActivity.class);
                        followL.putExtra("user_id", mAuth.getCurrentUser().getUid());
                        followL.putExtra("follow", "FWg");
                        followL.putExtra("txt_follow", getResources().getString(R.string.following));
                        startActivity(followL);
                    } else {
                        mAuth.addAuthStateListener(mAuthStateListener);
                    }
                }
            });
            txt_following.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuth.getCurrentUser() != null) {
                        Intent followL = new Intent(MainActivity.this, FollowListActivity.class);
                        followL.putExtra("user_id", mAuth.getCurrentUser().getUid());
                        followL.putExtra("follow", "FWg");
                        followL.putExtra("txt_follow", getResources().getString(R.string.following));
                        startActivity(followL);
                    } else {
                        mAuth.addAuthStateListener(mAuthStateListener);
                    }
                }
            });
        }

        // Created from the options built above; PositiveButton, onCallBackPolicy and logOut all
        // need it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Signed in, the button opens the add-post dialog, whose choice returns through AddKiss.
        // Signed out, it opens the editor with placeholder text and no posting extras.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuth.getCurrentUser() != null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The "MyDialogFragment" tag is removed first so repeated taps do not stack
                    // copies of the add-post dialog.
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    AddKissFragment newFragment = AddKissFragment.newInstance("1", "2");
                    newFragment.show(ft, "MyDialogFragment");
                } else {
                    Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
                    input_quote.putExtra("Quote", getString(R.string.temp_text));
                    startActivity(input_quote);
                }
            }
        });
    }

    /**
     * Detaches both value listeners so they stop updating views of a destroyed activity; mUserRef
     * is always set when mUserListener is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppInfoListener != null)
            mDatabase.child("app_info").removeEventListener(mAppInfoListener);
        if (mUserListener != null)
            mUserRef.removeEventListener(mUserListener);
    }

    /**
     * Builds a default ad request and loads it at the adaptive size for the current screen width;
     * adView must already exist.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The banner width is the screen width converted from pixels to dp. For example, 1080 px at
     * density 2.625 gives 411 dp. The SDK returns an anchored adaptive size for that width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    /**
     * Tab 0 starts with its selected icon because the pager opens on page 0, and no selection
     * callback fires for that first state.
     */
    private void setupTabIcons() {
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(select_tabIcons[0]);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(tabIcons[1]);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(tabIcons[2]);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(tabIcons[3]);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order here fixes tab positions 0 to 3, which the icon arrays depend on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MainFragment());
        adapter.addFragment(new FriendsFragment());
        adapter.addFragment(new NotificationFragment());
        adapter.addFragment(new ExploreFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Called from the login dialog's positive button. If the privacy policy is not yet accepted,
     * it shows the policy dialog with type 1 and sign-in continues in onCallBackPolicy. Otherwise
     * it shows progress and launches Google sign-in.
     */
    @Override
    public void PositiveButton() {

        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        boolean privacy_policy_next = sharedPref.getBoolean("PrivacyPolicy", false);
        if (!privacy_policy_next) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            PrivacyPolicyFragment newFragment = PrivacyPolicyFragment.newInstance(1);
            newFragment.show(ft, "dialog");
        } else {
            mProgress.setMessage("Login ....");
            mProgress.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    /**
     * The sign-in prompt's confirm button re-registers the one-shot auth listener, which shows the
     * login dialog at once.
     */
    @Override
    public void OnsignInConfirm_Listener() {

        mAuth.addAuthStateListener(mAuthStateListener);
    }

    /**
     * The publish prompt's confirm button opens the editor. A signed-in user gets the posting
     * extras: privacy flag and remaining post count.
     */
    @Override
    public void OnFirstDesignConfirm_Listener() {

        if (mAuth.getCurrentUser() != null) {
            Intent startIntent = new Intent(MainActivity.this, ShareEditActivity.class);
            startIntent.putExtra("Quote", getString(R.string.temp_text));
            startIntent.putExtra("isPost", true);
            startIntent.putExtra("Private", isPrivate);
            startIntent.putExtra("post_available", post_available);
            startActivity(startIntent);
        } else {
            Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
            input_quote.putExtra("Quote", getString(R.string.temp_text));
            startActivity(input_quote);
        }
    }

    /**
     * Records the policy as accepted in the activity preferences. Type 1 comes from the login path
     * and goes on to Google sign-in; other types, such as 2 from the drawer, only record
     * acceptance.
     */
    @Override
    public void onCallBackPolicy(int type) {

        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("PrivacyPolicy", true);
        editor.apply();
        if (type == 1) {
            mProgress.setMessage("Login ....");
            mProgress.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Sign-in shows only when signed out, and settings and logout only when signed in. The five
     * admin items are made visible later, and only if the Admin node has a child named by the
     * user's uid.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);


        MenuItem sign = menu.findItem(R.id.action_Signin);
        MenuItem logout = menu.findItem(R.id.action_logout);
        MenuItem setting = menu.findItem(R.id.action_setting);
        MenuItem UploadImage = menu.findItem(R.id.action_UploadImage);
        MenuItem UploadStickers = menu.findItem(R.id.action_UploadStickers);
        MenuItem AddQuote = menu.findItem(R.id.action_AddQuote);
        MenuItem Users = menu.findItem(R.id.action_Users);
        MenuItem Feedback = menu.findItem(R.id.action_Feedback);


        if (mAuth.getCurrentUser() != null) {
            sign.setVisible(false);
        } else {
            setting.setVisible(false);
            logout.setVisible(false);
        }

        if (mAuth.getCurrentUser() != null) {
            final String user_id = mAuth.getCurrentUser().getUid();

            // The read finishes after this method returns, so the callback changes the menu items
            // already shown.
            mDatabase.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(user_id)) {
                        UploadImage.setVisible(true);
                        UploadStickers.setVisible(true);
                        AddQuote.setVisible(true);
                        Users.setVisible(true);
                        Feedback.setVisible(true);


                    }

                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each id is tested separately; since the ids differ, at most one branch runs for a selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Same editor launch as the publish prompt: posting extras only for a signed-in user.
        if (id == R.id.action_New_design) {
            if (mAuth.getCurrentUser() != null) {

                Intent startIntent = new Intent(MainActivity.this, ShareEditActivity.class);
                startIntent.putExtra("Quote", getString(R.string.temp_text));
                startIntent.putExtra("isPost", true);
                startIntent.putExtra("Private", isPrivate);
                startIntent.putExtra("post_available", post_available);
                startActivity(startIntent);

            } else {
                Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
                input_quote.putExtra("Quote", getString(R.string.temp_text));
                startActivity(input_quote);
            }

        }
        if (id == R.id.action_logout) {
            logOut();
        }
        if (id == R.id.action_Signin) {
            // Registering the one-shot auth listener shows the login dialog.
            mAuth.addAuthStateListener(mAuthStateListener);
        }
        if (id == R.id.action_welcome) {
            // Marks the next launch as a first launch, then opens WelcomeActivity and finishes
            // this screen.
            PrefManager prefManager = new PrefManager(getApplicationContext());
            prefManager.setFirstTimeLaunch(true);
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        if (id == R.id.action_setting) {
            Intent setting = new Intent(MainActivity.this, SetupActivity.class);
            startActivity(setting);
        }
        if (id == R.id.action_UploadImage) {
            Intent addimage = new Intent(MainActivity.this, AddImageActivity.class);
            startActivity(addimage);
        }
        if (id == R.id.action_UploadStickers) {
            Intent addStickers = new Intent(MainActivity.this, StickersSettingActivity.class);
            startActivity(addStickers);
        }
        if (id == R.id.action_Users) {
            Intent users = new Intent(MainActivity.this, UsersActivity.class);
            startActivity(users);
        }
        if (id == R.id.action_Feedback) {
            Intent feedback = new Intent(MainActivity.this, FeedbackListActivity.class);
            startActivity(feedback);
        }
        if (id == R.id.action_AddQuote) {
            Intent addquote = new Intent(MainActivity.this, AddQuoteActivity.class);
            startActivity(addquote);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The online flag is cleared first, while getCurrentUser still returns the uid. The screen is
     * then replaced by WelcomeActivity, and both Firebase and the Google client are signed out.
     */
    private void logOut() {

        if (mAuth.getCurrentUser() != null)
            mDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).child("on").setValue(false);
        restartActivity();
        mAuth.signOut();
        mGoogleSignInClient.signOut();

    }

    /**
     * Marks the item checked, keeps its id in mSelectedId, and lets navigate act on it; returning
     * true keeps the selection shown.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        menuItem.setChecked(true);
        mSelectedId = menuItem.getItemId();
        navigate(mSelectedId);
        return true;
    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-fixable error it also shows
     * the system dialog; any other error just returns false.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * True when the stored time is more than 12 × 1000 × 60 × 60 = 43,200,000 ms, that is 12
     * hours, from now in either direction. For example, a time 13 hours ago gives true and one 11
     * hours ago gives false.
     */
    private boolean isNewDay(Long time) {
        return (Math.abs(time - System.currentTimeMillis())) > 12 * 1000 * 60 * 60;
    }

    /**
     * Shared plain text opens the editor with that text as the quote and color "000000"; a share
     * with no EXTRA_TEXT does nothing.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
            input_quote.putExtra("Quote", sharedText);
            input_quote.putExtra("color", "000000");
            startActivity(input_quote);
        }
    }

    /**
     * A shared image opens the editor with placeholder text and the image URI; a share with no
     * EXTRA_STREAM does nothing.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
            input_quote.putExtra("Quote", getString(R.string.temp_text));
            input_quote.putExtra("imageUri", imageUri);
            startActivity(input_quote);
        }
    }

    /**
     * Loads the post once from MainTimeline and shows it in a notification dialog, passing the
     * fields as arguments.
     */
    private void getNotify(final String postKey) {

        if (postKey != null) {

            mDatabase.child("MainTimeline").child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Each database field is copied under its own argument key, for example Q as
                    // "post", aID as "AuthorID", img as "imageQuote" and COR as "color"; missing
                    // fields go in as null.
                    Bundle bundle = new Bundle();
                    String post = dataSnapshot.child("Q").getValue(String.class);
                    String authorId = dataSnapshot.child("aID").getValue(String.class);
                    String ImageURL = dataSnapshot.child("img").getValue(String.class);
                    String category = dataSnapshot.child("C").getValue(String.class);
                    String Type = dataSnapshot.child("T").getValue(String.class);
                    String userId = dataSnapshot.child("UID").getValue(String.class);
                    String color = dataSnapshot.child("COR").getValue(String.class);

                    bundle.putString("PostKey", postKey);
                    bundle.putString("post", post);
                    bundle.putString("AuthorID", authorId);
                    bundle.putString("imageQuote", ImageURL);
                    bundle.putString("category", category);
                    bundle.putString("type", Type);
                    bundle.putString("user_id", userId);
                    bundle.putString("color", color);

                    // The creation time is added only when CA exists, because putLong cannot take
                    // a null Long.
                    Long tsLong = dataSnapshot.child("CA").getValue(Long.class);
                    if (tsLong != null) {
                        bundle.putLong("Create_at", tsLong);
                    }

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    NotificationsDialog newFragment = NotificationsDialog.newInstance();
                    newFragment.setArguments(bundle);
                    // Once the state is saved a commit throws, so the dialog is not shown then.
                    if (!getSupportFragmentManager().isStateSaved())
                        newFragment.show(ft, "dialog");

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    //Drawer
    private void markDrawerSeen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserSawDrawer = true;
        sharedPreferences.edit().putBoolean(FIRST_TIME, mUserSawDrawer).apply();
    }

    /**
     * Reads FIRST_TIME, treating a missing key as false so a fresh install opens the drawer once.
     */
    private boolean didUserSeeDrawer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserSawDrawer = sharedPreferences.getBoolean(FIRST_TIME, false);
        return mUserSawDrawer;
    }

    private void showDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    private void hideDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Each drawer item closes the drawer and opens its screen. Liked quotes and feedback need a
     * signed-in user, and otherwise show the login dialog. Ids that match no item, such as 0, do
     * nothing.
     */
    private void navigate(int itemId) {
        if (itemId == R.id.navigation_item_1) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            Intent listQuotes = new Intent(MainActivity.this, ShowListActivity.class);
            listQuotes.putExtra("Selection", "Quotes");
            startActivity(listQuotes);

        }
        if (itemId == R.id.navigation_item_2) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            Intent listAuthors = new Intent(MainActivity.this, AuthorsActivity.class);
            startActivity(listAuthors);
        }
        if (itemId == R.id.navigation_item_3) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            Intent listCategory = new Intent(MainActivity.this, CategorysActivity.class);
            startActivity(listCategory);
        }
        if (itemId == R.id.navigation_item_4) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            if (mAuth.getCurrentUser() != null) {
                Intent quoteLike = new Intent(MainActivity.this, ShowListActivity.class);
                quoteLike.putExtra("like", "true");
                startActivity(quoteLike);

            } else {
                mAuth.addAuthStateListener(mAuthStateListener);
            }

        }
        if (itemId == R.id.navigation_item_6) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tell_friend));
            // Link to the app's store page, sent as the body of the share chooser.
            String shareBody = "https://play.google.com/store/apps/details?id=com.privevan.morningkisses";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.tell_friends)));
        }
        if (itemId == R.id.navigation_item_7) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            if (mAuth.getCurrentUser() != null) {
                Intent feedback = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(feedback);

            } else {
                mAuth.addAuthStateListener(mAuthStateListener);
            }

        }
        if (itemId == R.id.navigation_item_8) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // Rate dialog with a custom view; RATE opens the store page by market: scheme, falling
            // back to https if that fails, and CANCEL just closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Rate our application")
                    .setMessage("If you like our app, please take a moment to rate it at Google Play Store.")
                    .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String url = "market://details?id=" + getPackageName();
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(i);
                            } catch (Exception e) {
                                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(i);
                            }

                        }
                    })
                    .setNegativeButton("CANCEL", null);
            View view = View.inflate(MainActivity.this, R.layout.alert_rateus, null);
            builder.setView(view);
            builder.show();
        }
        // Opens the privacy policy with type 2, so accepting it in onCallBackPolicy only saves the
        // flag.
        if (itemId == R.id.navigation_item_10) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            PrivacyPolicyFragment newFragment = PrivacyPolicyFragment.newInstance(2);
            newFragment.show(ft, "dialog");
        }

    }
    //Drawer Over************************************************************************************

    public void restartActivity() {
        // Finishes this screen first, then starts WelcomeActivity in a new task with no animation.
        // NO_HISTORY keeps WelcomeActivity out of the back stack once the user leaves it.
        finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    /**
     * Only RC_SIGN_IN results are handled. The progress dialog is dismissed on success and failure
     * alike; on success the Firebase step goes on asynchronously.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Builds the Google sign-in result from the returned intent; a cancelled or failed
            // sign-in reports isSuccess false.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    firebaseAuthWithGoogle(account);
                }
                mProgress.dismiss();
            } else {
                mProgress.dismiss();
            }
        }
    }

    /**
     * Searches Users for a child whose e field equals the Google account's email. Only if one
     * matches does it sign in to Firebase with the account's ID token. Otherwise it offers a
     * registration screen.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {

        mDatabase.child("Users").orderByChild("e").equalTo(acct.getEmail()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // The Google credential uses only the ID token; the access-token argument is
                    // null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                    mAuth.signInWithCredential(credential)
                            .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // The screen restarts when the sign-in task finishes, whether
                                    // it succeeded or failed.
                                    restartActivity();
                                }
                            });

                } else {

                    // No registered user has this email, so a non-cancelable dialog asks whether
                    // to register; Register opens RegisterActivity and Cancel just closes.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("A user account is not exists.");
                    builder.setMessage("Do you want to Register ?");
                    builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent registerIntent = new Intent(MainActivity.this, RegisterActivity.class);
                            registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(registerIntent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Called by the add-post dialog with the chosen quote and its path; it opens the editor in
     * posting mode with the privacy flag and remaining post count.
     */
    @Override
    public void AddKiss(String quote, String quote_path) {
        Intent input_quote = new Intent(MainActivity.this, ShareEditActivity.class);
        input_quote.putExtra("Quote", quote);
        input_quote.putExtra("path", quote_path);
        input_quote.putExtra("isPost", true);
        input_quote.putExtra("Private", isPrivate);
        input_quote.putExtra("post_available", post_available);
        startActivity(input_quote);
    }


    /**
     * Serves the fragments in the order they were added, so list index equals pager page and tab
     * position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        FragmentManager fragmentManager;


        ViewPagerAdapter(FragmentManager manager) {
            // With this behavior only the visible page is resumed; the other pages go no further
            // than started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragmentManager = manager;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the list, so every position must be below the number added.
            return mFragmentList.get(position);

        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        /**
         * No titles are given, so the tabs show only the icons set in setupTabIcons.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            return null;
        }
    }
}
