package com.galbelio.filesharing;

import java.io.File;
import java.io.FilenameFilter;

class FileFilterInSD implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// Match is case-sensitive and anywhere in the name, so lowercase "jpg" or "mp4" is
		// rejected.
		final boolean ret = (filename.contains("JPG") || filename.contains("MP4"));
		return ret;
	}

}
