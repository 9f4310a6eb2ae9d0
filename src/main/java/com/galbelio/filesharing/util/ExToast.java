package com.galbelio.filesharing.util;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

/**
 * Keeps one Toast per registered id, so showing an id again replaces its toast instead of
 * queueing another one.
 */
public class ExToast {

	private static ExToast mInstance = null;

	private final SparseArray<Toast> mToasts = new SparseArray<Toast>();

	public static synchronized ExToast getInstance() {
		if (mInstance == null) {
			mInstance = new ExToast();
		}
		return mInstance;
	}

	public void register(Context context, int id, int stringRes, int duration) {
		mToasts.put(id, Toast.makeText(context, stringRes, duration));
	}

	public void unregister(int id) {
		Toast toast = mToasts.get(id);
		if (toast != null) {
			toast.cancel();
			mToasts.remove(id);
		}
	}

	public void show(int id) {
		Toast toast = mToasts.get(id);
		if (toast != null) {
			toast.show();
		}
	}

	public void hideAll() {
		for (int i = 0; i < mToasts.size(); i++) {
			mToasts.valueAt(i).cancel();
		}
	}
}
