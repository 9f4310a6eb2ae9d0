/*
 * Rotates to landscape after ticking one item and expects a new grid that still lists three items,
 * with the tick and the count label kept.
 */
package com.galbelio.filesharing;

import android.content.res.Configuration;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class J16RotateTest extends AppTest {

	@Test
	public void j16_rotate() throws Exception {
		browse();
		tap(cell(1));
		GridView before = grid();
		// Copying the current configuration means only the orientation changes.
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);

		assertNotSame(before, grid());
		assertEquals(3, grid().getAdapter().getCount());
		assertEquals(2, FileSharing.mContainerList.get(1).getItemState());
		assertEquals("1   " + app.getString(R.string.ml_item_selected), label());
	}
}
