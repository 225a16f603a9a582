/*
 * Tests BaseRecyclerListAdapter2, whose map from view type to view class decides which view a row
 * gets. The first test lays a RecyclerView out at 480×800 so the adapter really creates and binds
 * MusicType rows and reports clicks by position. The second test runs the adapter alone with an
 * empty map. It checks that selected indices shift with dismissed and moved rows.
 */
package de.belvonia.android.initlibrary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.data.AudioItem;
import com.solrito.earaction.widgets.MenuListItemView;
import com.solrito.earaction.widgets.MenuListItemView_;
import com.solrito.earaction.widgets.musiclist.MusicItemView;
import com.solrito.earaction.widgets.musiclist.MusicItemView_;
import com.solrito.earaction.widgets.musiclist.MusicType;

import de.belvonia.android.initlibrary.interfaces.WidgetDataInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The music lists' adapter: each row's view comes from its entry's view type. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerListAdapter2Test {

    @Test
    public void createsRowsByViewTypeBindsThemAndReportsClicks() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<Integer, Class> views = new HashMap<>();
        views.put(MusicItemView.viewType, MusicItemView_.class);
        views.put(MenuListItemView.viewType, MenuListItemView_.class);
        // Each MusicType row is expected to use MusicItemView.viewType, so it is built as
        // MusicItemView_.
        BaseRecyclerListAdapter2 adapter = new BaseRecyclerListAdapter2(views);

        RecyclerView list = new RecyclerView(context);
        // Asking for the menu view type directly shows the class is looked up in the map.
        assertTrue(adapter.onCreateViewHolder(list, MenuListItemView.viewType).itemView instanceof MenuListItemView_);

        List<WidgetDataInterface> rows = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            AudioItem item = new AudioItem();
            item.setTitle(title);
            // Ids are the current list size, so "First" gets 0 and "Second" gets 1.
            rows.add(new MusicType((long) rows.size(), item));
        }
        adapter.updateData(rows);
        final int[] clicked = {-1};
        // The listener records the clicked position, and -1 means it never fired.
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Without measure and layout the RecyclerView creates no children, and getChildCount would
        // be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1) instanceof MusicItemView_);
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.musictitle)).getText().toString());
        // Clicking the second row view must report adapter position 1.
        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void selectionFollowsItsRowWhenRowsAreDismissedOrMoved() {
        // No view is created here, so an empty view map is enough.
        BaseRecyclerListAdapter2 adapter = new BaseRecyclerListAdapter2(new HashMap<>());
        List<WidgetDataInterface> rows = new ArrayList<>();
        for (long id = 0; id < 3; id++) {
            rows.add(new MusicType(id, new AudioItem()));
        }
        adapter.updateData(rows);
        adapter.toggleSelection(2);
        // Dismissing row 0 moves every later row up one, so the selection at 2 becomes 1.
        adapter.onItemDismiss(0, 0);
        assertEquals(Arrays.asList(1), adapter.getSelectedItems());
        // Moving row 1 to position 0 carries its selection along, from 1 to 0.
        adapter.onItemMove(1, 0);
        assertEquals(Arrays.asList(0), adapter.getSelectedItems());
    }
}
