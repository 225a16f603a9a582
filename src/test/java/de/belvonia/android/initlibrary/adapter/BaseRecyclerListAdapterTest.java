/*
 * Tests the generic BaseRecyclerListAdapter with PlainRow, a plain View that binds an item by
 * setting it as its content description. show() places a RecyclerView in a started activity, with
 * multiple choice and no item animator, and lays it out at 480×800. selectedRows() rebinds every
 * row and collects the content descriptions of the views that report isSelected. As a result, each
 * selection test checks both the rows on screen and the adapter's selected indices.
 */
package de.belvonia.android.initlibrary.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's recycler adapter, shown in an activity's list with rows built by build(Context). */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerListAdapterTest {

    /** A row that is a plain View, which the adapter's setters accept. */
    public static class PlainRow extends View implements Bindable<String> {

        public PlainRow(Context context) {
            super(context);
            // A minimum height gives every row a size; five rows of 40 px fit easily in the 800 px
            // list.
            setMinimumHeight(40);
        }

        public static PlainRow build(Context context) {
            return new PlainRow(context);
        }

        @Override
        public void bind(String item) {
            // The content description carries the bound item so the tests can tell which item a
            // row shows.
            setContentDescription(item);
        }
    }

    private BaseRecyclerListAdapter<String> adapter;
    private RecyclerView list;

    private void show(String... rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, changes apply at once and no animating views stay among the
        // children the tests count.
        list.setItemAnimator(null);
        adapter = new BaseRecyclerListAdapter<>(PlainRow.class);
        // Multiple choice lets the tests keep two rows selected at once.
        adapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Copying into an ArrayList hands the adapter a list that can grow and shrink, unlike the
        // fixed-size one Arrays.asList returns.
        adapter.updateData(new ArrayList<>(Arrays.asList(rows)));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The rows shown as selected once every row is bound again. */
    private List<CharSequence> selectedRows() {
        // Rebinding every row and laying out again makes each row view's selected state reflect
        // the adapter's current selection.
        adapter.notifyDataSetChanged();
        layout();
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isSelected()) {
                rows.add(list.getChildAt(i).getContentDescription());
            }
        }
        return rows;
    }

    @Test
    public void buildsAndBindsRowsThatArePlainViews() {
        show("A", "B");
        assertEquals(2, list.getChildCount());
        // The second child shows "B", so rows are built by PlainRow.build and bound in order.
        assertEquals("B", list.getChildAt(1).getContentDescription());
    }

    @Test
    public void selectionStaysWithItsRowWhenARowAboveIsDismissed() {
        show("A", "B", "C", "D");
        adapter.toggleSelection(1);
        adapter.toggleSelection(3);
        // With A dismissed, B and D move from positions 1 and 3 to 0 and 2, and their selections
        // follow.
        adapter.onItemDismiss(0, 0);
        assertEquals(Arrays.<CharSequence>asList("B", "D"), selectedRows());
        assertEquals(Arrays.asList(0, 2), adapter.getSelectedItems());
    }

    @Test
    public void selectionFollowsMovedRowsAndTheRowsBetween() {
        show("A", "B", "C", "D", "E");
        adapter.toggleSelection(1);
        adapter.toggleSelection(3);
        // Moving B from 1 to 3 turns A B C D E into A C D B E, so the selected rows in screen
        // order are D then B.
        adapter.onItemMove(1, 3);
        assertEquals(Arrays.<CharSequence>asList("D", "B"), selectedRows());
        // Moving E from 4 to 0 gives E A C D B, which pushes D and B to positions 3 and 4.
        adapter.onItemMove(4, 0);
        assertEquals(Arrays.<CharSequence>asList("D", "B"), selectedRows());
        assertEquals(Arrays.asList(3, 4), adapter.getSelectedItems());
    }
}
