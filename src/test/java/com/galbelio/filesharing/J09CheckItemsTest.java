/*
 * Checks ticking grid items: one tap selects an item, updates the count label and enables Copy,
 * and a second tap undoes all three. Taps that would pass a size, free-space or count limit are
 * refused with their toast.
 */
package com.galbelio.filesharing;

import android.widget.GridView;

import com.galbelio.filesharing.adapter.ContentArrayAdapter;
import com.galbelio.filesharing.util.ExToast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class J09CheckItemsTest extends AppTest {

	@Test
	public void j9_checkItems() throws Exception {
		browse();
		tap(cell(0));
		assertEquals(2, FileSharing.mContainerList.get(0).getItemState());
		assertEquals("1   " + app.getString(R.string.ml_item_selected), label());
		assertTrue(app.findViewById(R.id.ml_copybtn1).isEnabled());

		tap(cell(0));
		assertEquals(1, FileSharing.mContainerList.get(0).getItemState());
		assertEquals("0   " + app.getString(R.string.ml_item_selected), label());
		assertFalse(app.findViewById(R.id.ml_copybtn1).isEnabled());
	}

	// A tap that would break a limit is refused with its toast and leaves the item unchecked.
	@Test
	public void checkLimitsRefuseTaps() throws Exception {
		launch();
		// Each case gives the count of items already ticked, the size of the new item and the
		// expected toast. 5000000000 passes the size limit, 5000000 passes what freeSpace(1000)
		// leaves, and 100 ticked 1-byte items hit the count limit.
		String[][] cases = {
				{ "1", "5000000000", "" + R.string.ml_alert_over_limitation_size },
				{ "1", "5000000", "" + R.string.ml_alert_over_available_size },
				{ "100", "1", "" + R.string.ml_alert_check_full } };
		freeSpace(1000);
		for (String[] c : cases) {
			List<Item> items = new ArrayList<Item>();
			for (int i = 0; i < Integer.parseInt(c[0]); i++) {
				items.add(new Item("DSC_" + i + ".JPG", "1", "http://camera/" + i, null));
				// Earlier items are put in state 2 directly, the state a tapped item reaches in
				// the first test.
				items.get(i).setItemState(2);
			}
			Item last = new Item("BIG.MP4", c[1], "http://camera/big", null);
			items.add(last);
			// Each case gets a new adapter over its own list, so the grid on screen plays no part.
			ContentArrayAdapter adapter = new ContentArrayAdapter(app, R.layout.ml_gridframe, items, true, app.mHandler, ExToast.getInstance());
			tap(adapter.getView(items.size() - 1, null, new GridView(app)));
			assertEquals(1, last.getItemState());
			assertEquals(app.getString(Integer.parseInt(c[2])), ShadowToast.getTextOfLatestToast());
		}
	}
}
