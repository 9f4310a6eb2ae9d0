package com.galbelio.filesharing;

import java.io.File;
import java.io.FilenameFilter;

class FileFilterInSD implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// The extension is matched in any case, so "a.jpg" and "B.MP4" pass and "JPGnotes.txt"
		// does not.
		return (filename.toUpperCase().endsWith(".JPG") || filename.toUpperCase().endsWith(".MP4"));
	}

}
