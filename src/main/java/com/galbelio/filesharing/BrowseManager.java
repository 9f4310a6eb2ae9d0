/*
 * Turns the camera's content tree into the flat item list the grid shows. getInstance keeps one
 * shared object and swaps in the caller's Browse action. doBrowse then has browse walk the tree
 * depth-first: each call asks for all direct children of one object and recurses into every
 * container it finds. Only when the whole walk is done are the collected items copied into
 * FileSharing.mContainerList under that list's lock. A container whose request or parse fails adds
 * nothing, while its siblings are still read.
 */
package com.galbelio.filesharing;

import com.galbelio.filesharing.util.Logger;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Walks the camera's ContentDirectory with its Browse action, from ObjectID "0" into every
 * container, and fills FileSharing.mContainerList with one Item per DIDL-Lite item.
 */
public class BrowseManager {
	private static final String TAG = BrowseManager.class.getSimpleName();

	private static BrowseManager mInstance = null;

	private Action mBrowseAction;

	public static synchronized BrowseManager getInstance(Action browseAction) {
		if (mInstance == null) {
			mInstance = new BrowseManager();
		}
		// Set on every call, so doBrowse uses the action of whoever called getInstance last.
		mInstance.mBrowseAction = browseAction;
		return mInstance;
	}

	public void doBrowse() {
		// mContainerList backs every adapter, so it is filled in place and never replaced.
		ItemList items = new ItemList();
		// The whole tree is read first, so code that locks mContainerList never sees it half
		// filled.
		browse("0", items);
		synchronized (FileSharing.mContainerList) {
			FileSharing.mContainerList.clear();
			for (int i = 0; i < items.size(); i++) {
				FileSharing.mContainerList.add(items.getItem(i));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void browse(String objectId, ItemList items) {
		mBrowseAction.setArgumentValue("ObjectID", objectId);
		mBrowseAction.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		mBrowseAction.setArgumentValue("Filter", "*");
		mBrowseAction.setArgumentValue("StartingIndex", "0");
		// A RequestedCount of 0 asks the UPnP server for every child at once, so no paging from
		// StartingIndex is done.
		mBrowseAction.setArgumentValue("RequestedCount", "0");
		mBrowseAction.setArgumentValue("SortCriteria", "");
		if (!mBrowseAction.postControlAction()) {
			Logger.d(TAG, "Browse " + objectId + " failed: " + mBrowseAction.getControlStatus().getDescription());
			return;
		}
		Node didl;
		try {
			// Parsed as UTF-8 bytes: the parser's String form breaks on non-ASCII titles.
			didl = UPnP.getXMLParser().parse(new ByteArrayInputStream(mBrowseAction.getArgumentValue("Result").getBytes("UTF-8")));
		} catch (ParserException e) {
			Logger.e(TAG, "DIDL-Lite of " + objectId, e);
			return;
		} catch (UnsupportedEncodingException e) {
			return;
		}
		for (int n = 0; n < didl.getNNodes(); n++) {
			Node node = didl.getNode(n);
			if ("container".equals(node.getName())) {
				// Recursing here puts a container's items before those of its later siblings,
				// keeping document order.
				browse(node.getAttributeValue("id"), items);
			} else if ("item".equals(node.getName())) {
				Node file = null;
				String thumb = null;
				for (int r = 0; r < node.getNNodes(); r++) {
					Node res = node.getNode(r);
					if (!"res".equals(res.getName())) {
						continue;
					}
					// The first res is the file, and a later res whose protocolInfo names JPEG_TN
					// becomes the thumbnail. For example [full JPEG, JPEG_TN] gives file = full
					// JPEG and thumb = JPEG_TN, while an item without any res is dropped below.
					if (file == null) {
						file = res;
					} else if (thumb == null && res.getAttributeValue("protocolInfo").contains("DLNA.ORG_PN=JPEG_TN")) {
						thumb = res.getValue();
					}
				}
				if (file != null) {
					items.add(new Item(node.getNodeValue("dc:title"), file.getAttributeValue("size"), file.getValue(), thumb));
				}
			}
		}
	}
}
