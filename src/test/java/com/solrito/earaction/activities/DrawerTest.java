/*
 * Exercises the navigation drawer of the menu activities: its five entries, the four info pages
 * that entries 1 to 4 open in SimpleMenuActivity, the way home, closing on back and on tapping the
 * current entry again, and the hints page's buttons. The helpers find the drawer's ListView and
 * click its rows by position, and openPage builds a page from the intent that a tap records. The
 * three PAGE_ arrays are parallel and indexed by drawer position minus one, because position 0 is
 * home.
 */
package com.solrito.earaction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.soundlevelmeter.SoundLevelMeter_;
import com.solrito.earaction.widgets.AppMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The navigation drawer of every AbsMenuActivity, and the info pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Index i holds the layout, title and body text of the page at drawer position i + 1: hints,
     * disclaimer, privacy, imprint.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.app_bar_hints, R.layout.app_bar_disclaimer,
            R.layout.app_bar_privacy, R.layout.app_bar_imprint};
    private static final int[] PAGE_TITLES = {R.string.txt_hints_title, R.string.txt_disclaimer_header1,
            R.string.txt_privacy_title, R.string.txt_imprint_header1};
    private static final int[] PAGE_TEXTS = {R.string.nav_hints_text, R.string.nav_disclaimer_text,
            R.string.nav_privacy_text, R.string.nav_imprint_text};

    private static ListView drawer(Activity activity) {
        return (ListView) activity.findViewById(R.id.menu_items);
    }

    private static void tap(Activity activity, int position) {
        ListView list = drawer(activity);
        // getChildAt indexes the rows currently laid out, so the child index equals the list
        // position only while the list is not scrolled. The id argument is 0 whatever the row.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    private static SimpleMenuActivity openPage(Activity from, int position) {
        tap(from, position);
        // The recorded intent carries the layout extra the page needs; without it the page
        // finishes, as the last test shows.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleMenuActivity.class, intent).setup().get();
    }

    @Test
    public void drawerListsItsEntriesWithIdsEqualToPositionsAndChecksHome() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = drawer(main);
        String[] titles = {main.getString(R.string.menu_item_home), main.getString(R.string.txt_hints_title),
                main.getString(R.string.txt_disclaimer_header1), main.getString(R.string.txt_privacy_title),
                main.getString(R.string.menu_item_imprint)};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Every adapter item's id must equal its position, so ids 0 to 4 match the five rows.
            assertEquals(i, ((AppMenuItem) list.getAdapter().getItem(i)).getId());
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        }
        // On Main the home row, position 0, is the checked one.
        assertEquals(0, list.getCheckedItemPosition());
    }

    @Test
    public void infoEntriesOpenTheirPagesWithTitleTextAndCheckedEntry() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
            // Position i + 1, because position 0 is home and is not an info page.
            tap(main, i + 1);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SimpleMenuActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(PAGE_LAYOUTS[i], intent.getIntExtra(SimpleMenuActivity.BUNDLE_EXTRAS_LAYOUT_ID_KEY, 0));
            // With NO_HISTORY the page is not kept on the back stack once the user leaves it.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

            SimpleMenuActivity page = Robolectric.buildActivity(SimpleMenuActivity.class, intent).setup().get();
            assertEquals(page.getString(PAGE_TITLES[i]), title(page).toString());
            // A page built from the intent checks its own drawer entry.
            assertEquals(i + 1, drawer(page).getCheckedItemPosition());
            // The search starts from the content root, so the text may sit anywhere in the page's
            // layout.
            View text = page.findViewById(android.R.id.content);
            assertTrue(containsText(text, page.getString(PAGE_TEXTS[i])));
        }
    }

    /**
     * A depth-first search that stops at the first TextView whose whole text equals the given
     * string; partial matches do not count.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the drawer's close animation run to its end; Robolectric draws no frames itself. */
    private static void settle(DrawerLayout drawerLayout) {
        // Advancing the clock by 1 s runs the posted animation steps, computeScroll moves the
        // drawer to where they lead, and the second idle runs whatever that step posted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingTheCurrentPageStartsNothingAndClosesTheDrawer() {
        // Position 3 is the privacy page, which is then tapped again from inside itself.
        SimpleMenuActivity privacy = openPage(Robolectric.buildActivity(Main.class).setup().get(), 3);
        DrawerLayout drawerLayout = (DrawerLayout) privacy.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once and only the
        // close needs settling.
        drawerLayout.openDrawer(GravityCompat.START, false);
        tap(privacy, 3);
        settle(drawerLayout);
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeBringsMainBackWithTheAppName() {
        SimpleMenuActivity hints = openPage(Robolectric.buildActivity(Main.class).setup().get(), 1);
        tap(hints, 0);
        Intent intent = shadowOf(hints).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP, so the Main already in the stack is brought back
        // instead of a second copy being stacked on the page.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        assertEquals(main.getString(R.string.app_name), title(main).toString());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back press only closes the drawer; only the second one finishes Main.
        main.onBackPressed();
        settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hintsPageButtonsOpenTheMeterAndTheWebPage() {
        SimpleMenuActivity hints = openPage(Robolectric.buildActivity(Main.class).setup().get(), 1);
        hints.findViewById(R.id.button_hints_calibrate).performClick();
        assertEquals(SoundLevelMeter_.class.getName(),
                shadowOf(hints).getNextStartedActivity().getComponent().getClassName());
        // goWeb is called directly with a null view; only the intent it starts is checked.
        hints.goWeb(null);
        Intent web = shadowOf(hints).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the scheme is checked, not the address.
        assertTrue(web.getDataString().startsWith("http"));
    }

    @Test
    public void simpleMenuActivityWithoutLayoutFinishes() {
        // Built with no intent extras, the page has no layout id and finishes during setup.
        assertTrue(Robolectric.buildActivity(SimpleMenuActivity.class).setup().get().isFinishing());
    }
}
