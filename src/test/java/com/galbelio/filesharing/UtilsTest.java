/*
 * Unit-tests two Utils helpers without Android. The camera SSID prefix checks must accept SSIDs
 * with or without quotes and reject null. renameFile must keep a free name and otherwise append
 * _N.
 */
package com.galbelio.filesharing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void ssidPrefixesMatchBareAndQuotedSsids() {
		assertTrue(Utils.supportDSCPrefix("DSC_QF30_0001"));
		assertTrue(Utils.supportDSCPrefix("\"DSC_QF30_0001\""));
		assertFalse(Utils.supportDSCPrefix("OLD_DSC_0001"));
		assertFalse(Utils.supportDSCPrefix("HomeNet"));
		assertFalse(Utils.supportDSCPrefix(null));
		assertTrue(Utils.unsupportDSCPrefix("\"OLD_DSC_0001\""));
		assertFalse(Utils.unsupportDSCPrefix("DSC_QF30_0001"));
		assertFalse(Utils.unsupportDSCPrefix(null));
	}

	@Test
	public void renameFileFindsAFreeName() throws Exception {
		assertEquals("A.JPG", Utils.renameFile(dir.getRoot().getPath(), "A.JPG"));
		new File(dir.getRoot(), "A.JPG").createNewFile();
		new File(dir.getRoot(), "A_1.JPG").createNewFile();
		// A.JPG and A_1.JPG exist, so A_2.JPG is the first free name.
		assertEquals("A_2.JPG", Utils.renameFile(dir.getRoot().getPath(), "A.JPG"));
	}
}
