/*
 * Checks that AdapterLinearLayout builds one child per adapter item, tags each child with its
 * position, and swaps its own visibility with the empty view as the adapter fills and empties.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvinor.dcloud.widget.AdapterLinearLayout;
import com.yangshizhijia.oneapply.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AdapterLinearLayoutTest extends AppTest {

    @Test
    public void listsItemsTaggedWithPositionsAndSwapsWithEmptyView() {
        AdapterLinearLayout layout = new AdapterLinearLayout(app, null);
        View empty = new View(app);
        final int[] notified = {0};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("a", "b", "c")));
        layout.setAdapter(adapter);
        layout.setEmptyView(empty);
        layout.setOnNotifyListener(() -> notified[0]++);

        // This notice triggers the first rebuild that the assertions below check, and it is the
        // first of the two notices counted at the end.
        adapter.notifyDataSetChanged();
        assertEquals(3, layout.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, layout.getChildAt(i).getTag(R.id.adapterLLPositionTag));
        }
        assertEquals("c", ((TextView) layout.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // ArrayAdapter.clear notifies its observers by default, so this rebuilds the layout with
        // no children and is the second notice the listener counts.
        adapter.clear();
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(2, notified[0]);
    }
}
