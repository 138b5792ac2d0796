/*
 * Drives the browsing screens against one generated database. data() builds 26 quotes and their
 * index lists as JSON, and load() starts the database on that JSON. Most tests open a screen from
 * MainActivity's drawer or tabs, then read titles, counts and first rows back through list(),
 * row() and text(). drawer() and next() hand control from the activity that fired an intent to the
 * activity that intent names. The asserted counts follow from how data() spreads the quotes over
 * categories, authors, tags and likes, and listeners() checks that closed screens leave no query
 * on Authors or Categories.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.privevan.morningkisses.activitys.AuthorsActivity;
import com.privevan.morningkisses.activitys.CategorysActivity;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.activitys.ShowListActivity;
import com.privevan.morningkisses.fragments.ExploreFragment;
import com.privevan.morningkisses.fragments.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BrowseTest extends AppTest {

    /**
     * Quotes k10..k35 ("Q10".."Q35"): even ones in category Love, by author a1, tagged sun; odd ones
     * in Hope, by a2, tagged day; from k30 on with an image; k10 also tagged old. me likes k10..k22.
     * Every list holds 13 or more, so that QuoteAdapter does not ask for the next page at once (a
     * list shorter than the rows on screen + 10 asks again after each layout, without end).
     */
    private static String data(String me) throws Exception {
        // Three authors but only two categories; no quote points to a3, so a3 only shows up in the
        // author list.
        JSONObject db = new JSONObject("{'Authors': {'a1': {'N': 'Rumi', 'Winf': 'Poet'}, 'a2': {'N': 'Hafez', 'Winf': 'Poet'}, 'a3': {'N': 'Attar'}},"
                + " 'Categories': {'c1': {'C': 'Love', 'img': 'x'}, 'c2': {'C': 'Hope', 'img': 'y'}}}");
        // i runs from 10 to 35, giving 26 quotes; with two-digit numbers the keys' string order
        // matches their numeric order, so k35 is the highest key.
        for (int i = 10; i < 36; i++) {
            // Parity picks every field: i = 14 gives Love, sun and a1, while i = 15 gives Hope,
            // day and a2, since 1 + 15 % 2 = 2.
            String k = "k" + i, cat = i % 2 == 0 ? "Love" : "Hope", tag = i % 2 == 0 ? "sun" : "day", author = "a" + (1 + i % 2);
            // JSONObject.put with a null value drops the key, so quotes below k30 get no img and
            // only k10 has old under tg.
            put(db, "MainTimeline/" + k, new JSONObject().put("Q", "Q" + i).put("C", cat).put("aID", author)
                    .put("img", i >= 30 ? "i" + i : null).put("tg", new JSONObject().put(tag, true).put("old", i == 10 ? true : null)));
            // Each key goes, as true, into every index list for that quote. Likes/<me> takes only
            // k10..k22, which is 13 keys. Quotes takes all 26, and each category, author and tag
            // list takes 13.
            for (String list : new String[]{"Quotes", "Quotes_Category/" + cat, "Quotes_Author/" + author, "Tags/" + tag, "Likes/" + me})
                if (i <= 22 || !list.startsWith("Likes"))
                    put(db, list + "/" + k, true);
        }
        return db.toString();
    }

    /**
     * Walks a slash-separated path and creates each missing level as an empty object; an existing
     * level is reused, so later quotes add to the same Quotes or Tags object.
     */
    private static void put(JSONObject o, String path, Object value) throws Exception {
        String[] keys = path.split("/");
        // JSONObject.put returns the object it was called on, so the chained getJSONObject gives
        // the new child to walk into.
        for (int i = 0; i < keys.length - 1; i++)
            o = o.has(keys[i]) ? o.getJSONObject(keys[i]) : o.put(keys[i], new JSONObject()).getJSONObject(keys[i]);
        // The last segment takes the value and replaces any earlier one.
        o.put(keys[keys.length - 1], value);
    }

    /**
     * Fires a drawer menu item and starts whatever activity MainActivity launched for it; if the
     * item started none, next() gets a null intent and throws.
     */
    private static Activity drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(item, 0);
        idle();
        return next(main);
    }

    /**
     * Only rows the RecyclerView has laid out have a holder; any other position gives null here,
     * and the chained itemView throws.
     */
    private static View row(View root, int list, int i) {
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A quote list: its title, its length and its newest row. */
    private static String list(Activity list) {
        // The result is title, space, adapter count, space, the first row's post_title. For
        // example, "Quotes 20 Q35" means the title is Quotes, there are 20 rows, and Q35 is on
        // top.
        RecyclerView rows = list.findViewById(R.id.mBlogList);
        return ((AppCompatActivity) list).getSupportActionBar().getTitle() + " " + rows.getAdapter().getItemCount()
                + " " + text(row(list.getWindow().getDecorView(), R.id.mBlogList, 0), R.id.post_title);
    }

    @Test
    public void quoteListsOfAllQuotesAndMyLikesFromTheDrawer() throws Exception {
        // Signing in here only serves to get the uid that the Likes list is keyed on; the user is
        // signed out again before MainActivity starts.
        String me = signIn("me@x.org", "Me");
        load(data(me));
        FirebaseAuth.getInstance().signOut();
        Activity main = start(MainActivity.class, null);

        // Signed out, "My likes" asks to sign in instead.
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.navigation_item_4, 0);
        idle();
        // getNextStartedActivity consumes the intent, so null here shows that the signed-out tap
        // launched nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) != null);

        // Quotes holds 26 keys but the adapter reports 20 rows, so not all of Quotes is loaded at
        // first; Q35, from the highest key, is the first row.
        assertEquals("Quotes 20 Q35", list(drawer(main, R.id.navigation_item_1)));
        // Signing in with the same email must give the uid that data() keyed Likes on, or the list
        // below would be empty.
        signIn("me@x.org", "Me");
        // k10..k22 are liked: 13 rows, with Q22 first.
        assertEquals("Likes 13 Q22", list(drawer(main, R.id.navigation_item_4)));
    }

    @Test
    public void authorsBrowseSearchAndOpenTheirQuotes() throws Exception {
        load(data("x"));
        Activity authors = drawer(start(MainActivity.class, null), R.id.navigation_item_2);
        View root = authors.getWindow().getDecorView();
        // Authors appear in key order a1, a2, a3, including a3, which has no quotes.
        assertEquals("Rumi Hafez Attar", text(row(root, R.id.authorsList, 0), R.id.author_name) + " "
                + text(row(root, R.id.authorsList, 1), R.id.author_name) + " " + text(row(root, R.id.authorsList, 2), R.id.author_name));

        // The count before searching, compared after the search's list replaces this one.
        int first = listeners("Authors");
        AutoCompleteTextView search = authors.findViewById(R.id.ac_search_authors);
        search.setText("Haf");
        // AutoCompleteTextView filters off the main thread, so this loop sleeps and idles, up to
        // 200 × 10 ms, until only Hafez is suggested.
        for (int i = 0; i < 200 && search.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        // Done on the keyboard applies the search to the author list below.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, ((RecyclerView) authors.findViewById(R.id.authorsList)).getAdapter().getItemCount());
        // The search's list took the place of the first one, listeners and all.
        assertEquals(first, listeners("Authors"));
        row(root, R.id.authorsList, 0).performClick();
        // peek leaves the intent in place for next() to take and start below.
        Intent open = shadowOf(authors).peekNextStartedActivity();
        assertEquals("a2 Hafez", open.getStringExtra("author") + " " + open.getStringExtra("author_name"));
        // a2 has the 13 odd quotes, with k35 first.
        assertEquals("Hafez 13 Q35", list(next(authors)));
    }

    @Test
    public void categoriesBrowseAndOpenOne() throws Exception {
        load(data("x"));
        Activity categories = drawer(start(MainActivity.class, null), R.id.navigation_item_3);
        View root = categories.getWindow().getDecorView();
        // The categories screen uses the authorsList id for its RecyclerView.
        assertEquals("Love", text(row(root, R.id.authorsList, 0), R.id.category_name));
        row(root, R.id.authorsList, 1).performClick();
        // Row 1 is Hope, which has the odd quotes: 13 rows with Q35 on top.
        assertEquals("Hope 13 Q35", list(next(categories)));
    }

    @Test
    public void authorsAndCategoriesLetGoOfTheirListenersWhenClosed() throws Exception {
        load(data("x"));
        // Built directly, with no intent and no MainActivity, so only these two screens hold
        // queries.
        ActivityController<AuthorsActivity> authors = Robolectric.buildActivity(AuthorsActivity.class).setup();
        ActivityController<CategorysActivity> categories = Robolectric.buildActivity(CategorysActivity.class).setup();
        idle();
        authors.pause().stop().destroy();
        categories.pause().stop().destroy();
        idle();
        // After destroy, neither path may still have a query listener registered.
        assertEquals(0, listeners("Authors") + listeners("Categories"));
    }

    @Test
    public void exploreShowsCategoriesWithTheirNewestImagesAndTagsOfTheNewestQuotes() throws Exception {
        load(data("x"));
        Activity main = start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        View explore = null;
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof ExploreFragment) explore = f.getView();

        RecyclerView categories = explore.findViewById(R.id.recyclerView);
        // Two categories, and their row order isn't fixed, so Love is found by its name.
        assertEquals(2, categories.getAdapter().getItemCount());
        View love = row(explore, R.id.recyclerView, 0);
        if (!text(love, R.id.txt_category).equals("Love")) love = row(explore, R.id.recyclerView, 1);
        // Of Love's newest four (k28..k34) the three with an image.
        assertEquals(3, ((RecyclerView) love.findViewById(R.id.gridview)).getAdapter().getItemCount());
        love.findViewById(R.id.txt_category).performClick();
        assertEquals("Love", shadowOf(main).getNextStartedActivity().getStringExtra("category"));

        // Tags of the five newest quotes, not k10's "old".
        RecyclerView tags = explore.findViewById(R.id.tag_recyclerView);
        // k31..k35 carry day, sun, day, sun, day: two distinct tags.
        assertEquals(2, tags.getAdapter().getItemCount());
        View sun = row(explore, R.id.tag_recyclerView, 0);
        if (!text(sun, R.id.txt_tag).equals("sun")) sun = row(explore, R.id.tag_recyclerView, 1);
        sun.findViewById(R.id.txt_tag).performClick();
        // Tags/sun holds the 13 even quotes, and k34 is the highest of them, so Q34 is first.
        assertEquals("sun 13 Q34", list(next(main)));
    }
}
