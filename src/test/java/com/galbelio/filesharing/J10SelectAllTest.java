/*
 * Checks the options menu: item1 is titled select all, and clicking it gives every item state 2
 * and a label of three selected.
 */
package com.galbelio.filesharing;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class J10SelectAllTest extends AppTest {

	@Test
	public void j10_selectAll() throws Exception {
		browse();
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		assertEquals(app.getString(R.string.ml_select_all), menu.findItem(R.id.item1).getTitle());

		shadowOf(app).clickMenuItem(R.id.item1);
		for (Item item : FileSharing.mContainerList) {
			assertEquals(2, item.getItemState());
		}
		assertEquals("3   " + app.getString(R.string.ml_item_selected), label());
	}
}
