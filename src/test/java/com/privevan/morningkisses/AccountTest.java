/*
 * Exercises account features end to end under Robolectric. Each test seeds the database from a
 * JSON string, signs a user in, and then drives the real screens through menu items, drawer
 * entries, dialogs and clicks. After each step, idle lets queued work finish. The tests then check
 * the stored values, the latest toast, the activities or services that were started, and whether
 * screens are finishing. Several tests also check that closed screens and login prompts leave no
 * database or auth listeners registered.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.privevan.morningkisses.activitys.FeedBackActivity;
import com.privevan.morningkisses.activitys.FeedbackListActivity;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.activitys.SetupActivity;
import com.privevan.morningkisses.activitys.WelcomeActivity;
import com.privevan.morningkisses.adapters.FeedbackFirebaseAdapter;
import com.privevan.morningkisses.fragments.LoginFragment;
import com.privevan.morningkisses.fragments.PrivacyPolicyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Account jobs: sign in, register, sign out, settings, feedback, presence, drawer extras. */
public class AccountTest extends AppTest {

    /**
     * The store URI that both the update row and the rate dialog are expected to open.
     */
    private static final String MARKET = "market://details?id=com.privevan.morningkisses";
    /**
     * The first %s extends Ann's own record, and the second adds more top-level nodes. The keys e,
     * fN and UN are the stored names for email, full name and username.
     */
    private static final String ANN = "{Users:{$me:{e:'ann@x.org',fN:'Ann',UN:'ann'%s}}%s}";

    /** Ann signed in; her record with more fields, then more top-level JSON ($me: her uid). */
    private static String ann(String fields, String more) throws Exception {
        // Signing in happens before loading because the uid is needed to replace $me. For example,
        // ann(",pRv:true", ",Admin:{$me:true}") loads her record with pRv and an Admin entry keyed
        // by her uid, since replace changes every occurrence.
        String uid = signIn("ann@x.org", "Ann");
        load(String.format(ANN, fields, more).replace("$me", uid));
        return uid;
    }

    /**
     * Each call starts a new MainActivity, so it reads whatever data is loaded at that moment.
     */
    private static MainActivity main() {
        return start(MainActivity.class, null);
    }


    private static String uid() {
        // Throws if nobody is signed in, so it is only called after a sign-in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static MenuItem item(Activity a, int id) {
        // Idling first lets pending work, such as updating visibility from the database, reach the
        // toolbar menu before it is read.
        idle();
        return ((Toolbar) a.findViewById(R.id.app_bar)).getMenu().findItem(id);
    }

    private static void menu(MainActivity a, int id) {
        // Calls the activity's handler directly, as a tap on the item would, then idles so the
        // posted work runs.
        a.onOptionsItemSelected(item(a, id));
        idle();
    }

    private static void drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String started(Activity a) {
        // getNextStartedActivity consumes the recorded intent, so each call returns the next one.
        // The short name is relative to the package, for example .activitys.WelcomeActivity.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Menu "Sign in", "Yes", the privacy policy when asked (ticked, agreed), then the Google
     * screen with this email and name ("" gives no account); returns whether the policy was asked.
     */
    private static boolean googleSignIn(MainActivity main, String email, String name) {
        menu(main, R.id.action_Signin);
        // The login prompt is found by its class-name tag, and its positive button stands for the
        // user tapping Yes.
        DialogFragment login = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        ((android.app.AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Fragment policy = main.getSupportFragmentManager().findFragmentByTag("dialog");
        // The policy only counts as asked when a fragment tagged dialog is a PrivacyPolicyFragment
        // that is currently added.
        boolean asked = policy instanceof PrivacyPolicyFragment && policy.isAdded();
        if (asked) {
            // Ticks the box and then presses agree, in the order a user would.
            policy.requireView().findViewById(R.id.cb_policy).performClick();
            policy.requireView().findViewById(R.id.bt_agree_policy).performClick();
            idle();
        }
        // The sign-in screen was launched for a result, and it is built here from that same intent
        // so its result can be sent back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity google = Robolectric.buildActivity(StandInSignInActivity.class, request.intent).setup().get();
        // The form is the first child of the content view: email at index 0, name at index 1, and
        // the submit button at index 2.
        ViewGroup form = (ViewGroup) ((ViewGroup) google.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        // Delivers the sign-in screen's result code and intent to main, as onActivityResult would
        // on a device.
        shadowOf(main).receiveResult(request.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        idle();
        return asked;
    }

    @Test
    public void signInWithGoogleFindsTheUserByEmailAndRestarts() throws Exception {
        String uid = ann("", "");
        // Signing out keeps Ann's record, so the second attempt must find her by email rather than
        // create a new user.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = main();

        // No account chosen: still signed out. The policy is asked the first time only.
        assertTrue(googleSignIn(main, "", ""));
        // An empty email means no account was chosen; nobody is signed in and main stays open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(main.isFinishing());
        // The policy is not asked the second time. The uid matches the loaded record, and main
        // finishes so the app can restart.
        assertFalse(googleSignIn(main, "ann@x.org", "Ann"));
        assertEquals(uid, uid());
        assertTrue(main.isFinishing());

        // The restart passes through WelcomeActivity, and its start button leads to a new main
        // screen.
        Activity welcome = next(main);
        click(welcome, R.id.bt_start);
        Activity again = next(welcome);
        // The drawer header shows fN as the nickname and UN with an @ prefix.
        assertEquals("Ann", text(again, R.id.nickname));
        assertEquals("@ann", text(again, R.id.username));
        // Each login prompt's listener went with its prompt.
        assertEquals(0, authListeners());
    }

    @Test
    public void unknownGoogleAccountRegistersThroughTheDialog() {
        MainActivity main = main();
        googleSignIn(main, "bob@x.org", "Bob");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity register = next(main);
        // The name from the sign-in screen is prefilled on the register form.
        assertEquals("Bob", text(register, R.id.ed_name));

        // Empty fields are refused: nothing signed in or written.
        click(register, R.id.bt_register);
        // The username is checked before the name. A name of a single space is refused as blank.
        assertEquals("Enter a username", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_username, "bob");
        type(register, R.id.ed_name, " ");
        click(register, R.id.bt_register);
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The refusals write nothing: there is still no Users node.
        assertNull(value("Users"));

        type(register, R.id.ed_name, "Bob B");
        click(register, R.id.bt_register);
        // The new record is stored under the uid of the account signed in on registration.
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid());
        assertEquals("bob@x.org", user.get("e"));
        assertEquals("Bob B", user.get("fN"));
        assertEquals("bob", user.get("UN"));
        // CA holds the creation time as a number.
        assertTrue(user.get("CA") instanceof Long);
        assertEquals(".activitys.WelcomeActivity", started(register));
        main.finish(); // as the new task would on a device
    }

    @Test
    public void signOutThenTheIntroAgain() throws Exception {
        String uid = ann("", "");
        Activity welcome = start(WelcomeActivity.class, null);
        click(welcome, R.id.bt_start);
        MainActivity main = (MainActivity) next(welcome);
        // Starting main marks the user online with on set to true, and signing out sets it to
        // false.
        assertEquals(true, value("Users/" + uid + "/on"));

        menu(main, R.id.action_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(false, value("Users/" + uid + "/on"));
        assertTrue(main.isFinishing());
        // Past the intro, WelcomeActivity goes straight on; now signed out.
        welcome = next(main);
        assertTrue(welcome.isFinishing());
        main = (MainActivity) next(welcome);
        // After signing out, the menu offers sign in and hides sign out.
        assertTrue(item(main, R.id.action_Signin).isVisible());
        assertFalse(item(main, R.id.action_logout).isVisible());

        // Unlike after sign out, choosing the intro from the menu keeps WelcomeActivity open with
        // its start button showing.
        menu(main, R.id.action_welcome);
        assertTrue(main.isFinishing());
        welcome = next(main);
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.bt_start).isShown());
    }

    @Test
    public void settingsSaveTheProfileShownByTheDrawer() throws Exception {
        ann("", "");
        MainActivity main = main();
        menu(main, R.id.action_setting);
        Activity setup = next(main);
        assertEquals("Ann", text(setup, R.id.ed_name));
        type(setup, R.id.ed_name, "Ann B");
        type(setup, R.id.ed_username, "annb");
        type(setup, R.id.ed_bio, "Mornings");
        click(setup, R.id.cb_private);
        click(setup, R.id.bt_save);
        // The settings screen writes fN, UN, BI and pRv for the name, username, bio and private
        // box.
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid());
        assertEquals("Ann B", user.get("fN"));
        assertEquals("annb", user.get("UN"));
        assertEquals("Mornings", user.get("BI"));
        assertEquals(true, user.get("pRv"));
        assertTrue(setup.isFinishing());
        // Main shows the new name without restarting, so the drawer header follows the user
        // record.
        assertEquals("Ann B", text(main, R.id.nickname));
        assertEquals("@annb", text(main, R.id.username));
    }

    @Test
    public void feedbackIsSentAndListedForTheAdmin() throws Exception {
        // Her uid under Admin is what makes the feedback list item available in the menu.
        ann("", ",Admin:{$me:true}");
        MainActivity main = main();
        drawer(main, R.id.navigation_item_7);
        Activity feedback = next(main);
        // The greeting uses her fN.
        assertEquals("Hi Ann", text(feedback, R.id.txt_name));
        // The surrounding spaces are trimmed before saving, so the stored text is Nice quotes.
        type(feedback, R.id.editText, " Nice quotes ");
        click(feedback, R.id.bt_submit);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        // Feedback holds a single generated key here, so its first value is the entry just sent.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) value("Feedback")).values().iterator().next();
        assertEquals(uid(), sent.get("UID"));
        assertEquals("Ann", sent.get("fN"));
        assertEquals("Nice quotes", sent.get("feedback"));

        menu(main, R.id.action_Feedback);
        Activity list = next(main);
        RecyclerView rows = list.findViewById(R.id.feedbackList);
        // Measuring and laying out forces the RecyclerView to create its rows; without this it has
        // no children to inspect.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        assertEquals("Nice quotes", ((TextView) row.findViewById(R.id.txt_feedback)).getText().toString());
        assertEquals("ann@x.org", ((TextView) row.findViewById(R.id.feed_email)).getText().toString());
    }

    @Test
    public void feedbackListShowsTheNewestAndClosedScreensLetGoOfTheirListeners() throws Exception {
        // Builds 101 entries, f100 to f200. Every key has three digits, so key order equals
        // numeric order.
        StringBuilder feedback = new StringBuilder(",Feedback:{f100:{UID:x,feedback:F100}");
        for (int i = 101; i <= 200; i++)
            feedback.append(",f").append(i).append(":{UID:x,feedback:F").append(i).append("}");
        // The closing brace ends the Feedback node opened above.
        String me = "Users/" + ann("", ",app_info:{post_limit:5}" + feedback + "}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FeedBackActivity> send = Robolectric.buildActivity(FeedBackActivity.class).setup();
        ActivityController<FeedbackListActivity> list = Robolectric.buildActivity(FeedbackListActivity.class).setup();
        idle();
        RecyclerView rows = list.get().findViewById(R.id.feedbackList);
        // Of 101 entries, 100 are shown. The oldest, f100, is dropped and F200 is last at index
        // 99, so the newest sit at the end.
        assertEquals(100, rows.getAdapter().getItemCount());
        assertEquals("F200", ((FeedbackFirebaseAdapter) rows.getAdapter()).getItem(99).getFeedback());
        // Each screen is taken through pause, stop and destroy, so it has the chance to remove its
        // listeners.
        for (ActivityController<?> screen : new ActivityController<?>[]{main, send, list})
            screen.pause().stop().destroy();
        idle();
        // Closed screens leave no listeners on her record, app_info or Feedback.
        assertEquals(0, listeners(me) + listeners("app_info") + listeners("Feedback"));
    }

    @Test
    public void presenceOnlineAtStartOfflineWhenTheTaskEnds() throws Exception {
        String me = "Users/" + ann("", "") + "/";
        MainActivity main = main();
        assertEquals(true, value(me + "on"));
        // lS holds the last-seen time written at start.
        long seen = (Long) value(me + "lS");
        Intent intent = shadowOf(main).getNextStartedService();
        // Main starts MorningService, which is then created and given a start command as the
        // system would.
        assertEquals(MorningService.class.getName(), intent.getComponent().getClassName());
        MorningService service = Robolectric.buildService(MorningService.class, intent).create().startCommand(0, 1).get();

        // Removing the task sets on to false and makes the service stop itself.
        service.onTaskRemoved(new Intent());
        idle();
        assertEquals(false, value(me + "on"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Last seen waits for the connection to go.
        Thread.sleep(5);
        assertEquals(seen, value(me + "lS"));
        FirebaseDatabase.getInstance().goOffline();
        // Going offline runs the last-seen write that was waiting, so lS moves past seen.
        assertTrue((Long) value(me + "lS") > seen);
    }

    @Test
    public void drawerExtrasAndAppInfo() throws Exception {
        String uid = ann("", ",app_info:{MK_version:8,post_limit:5}");
        MainActivity main = main();
        // The daily post quota is seeded from app_info.
        assertEquals(5L, value("Users/" + uid + "/pL/P"));
        View update = main.findViewById(R.id.update);
        // With MK_version at 8, the update row shows. Lowering it to 7 hides the row while main is
        // open, so the value is watched live.
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());
        FirebaseDatabase.getInstance().getReference("app_info/MK_version").setValue(7);
        idle();
        assertEquals(View.GONE, update.getVisibility());

        // Drawer item 6 shares the store page link as text through a chooser.
        drawer(main, R.id.navigation_item_6);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.privevan.morningkisses", send.getStringExtra(Intent.EXTRA_TEXT));

        // Drawer item 8 asks first, and the dialog's positive button opens the store URI.
        drawer(main, R.id.navigation_item_8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());

        // The privacy policy from the drawer is only to read.
        drawer(main, R.id.navigation_item_10);
        View policy = main.getSupportFragmentManager().findFragmentByTag("dialog").requireView();
        // Read-only mode hides the agree button and labels the other button Close.
        assertEquals(View.GONE, policy.findViewById(R.id.bt_agree_policy).getVisibility());
        assertEquals("Close", ((TextView) policy.findViewById(R.id.bt_cancel_policy)).getText().toString());
    }

    @Test
    public void adminItemsShowOnlyForUidsUnderAdmin() throws Exception {
        // The five menu items that only admins may see.
        int[] admin = {R.id.action_UploadImage, R.id.action_UploadStickers, R.id.action_AddQuote, R.id.action_Users, R.id.action_Feedback};
        // An Admin node without her uid keeps every admin item hidden, while settings shows
        // because she is signed in.
        ann("", ",Admin:{someone:true}");
        MainActivity main = main();
        assertFalse(item(main, R.id.action_Signin).isVisible());
        assertTrue(item(main, R.id.action_setting).isVisible());
        for (int id : admin)
            assertFalse(item(main, id).isVisible());
        // Reloads the data with her uid under Admin and checks a new main screen, which shows all
        // five items.
        ann("", ",Admin:{$me:true}");
        main = main();
        for (int id : admin)
            assertTrue(item(main, id).isVisible());
    }

    @Test
    public void settingsAndFeedbackRefuseEmptyFields() throws Exception {
        String me = "Users/" + ann(",pRv:true", "");
        Activity setup = start(SetupActivity.class, null);
        // A stored pRv of true starts the private box ticked.
        assertTrue(((CheckBox) setup.findViewById(R.id.cb_private)).isChecked());
        type(setup, R.id.ed_name, " ");
        click(setup, R.id.bt_save);
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.ed_name, "Ann B");
        type(setup, R.id.ed_username, "");
        click(setup, R.id.bt_save);
        assertEquals("Enter a username", ShadowToast.getTextOfLatestToast());
        // After both refusals her name is still Ann, and the screen stays open.
        assertEquals("Ann", value(me + "/fN"));
        assertFalse(setup.isFinishing());
        // An unticked box makes the account public again.
        type(setup, R.id.ed_username, "ann");
        click(setup, R.id.cb_private);
        click(setup, R.id.bt_save);
        // Unticking removes pRv rather than storing false.
        assertNull(value(me + "/pRv"));

        Activity feedback = start(FeedBackActivity.class, null);
        type(feedback, R.id.editText, "  ");
        click(feedback, R.id.bt_submit);
        // Feedback of only spaces is refused: nothing is written and the screen stays open.
        assertNull(value("Feedback"));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void dailyPostQuotaResetsAfterTwelveHoursOnly() throws Exception {
        // Last reset long ago: back to app_info's post_limit, which the editor is given.
        String uid = ann(",pL:{P:0,lT:1}", ",app_info:{post_limit:5}");
        MainActivity main = main();
        assertEquals(5L, value("Users/" + uid + "/pL/P"));
        // lT moves from 1 to the current time as the reset is recorded.
        assertTrue((Long) value("Users/" + uid + "/pL/lT") > 1);
        menu(main, R.id.action_New_design);
        // The remaining quota is passed to the editor as the post_available extra.
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("post_available", -1));
        // Reset just now: what is left stays.
        ann(",pL:{P:2,lT:{'.sv':'timestamp'}}", ",app_info:{post_limit:5}");
        main = main();
        assertEquals(2L, value("Users/" + uid + "/pL/P"));
        menu(main, R.id.action_New_design);
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("post_available", -1));
    }
}
