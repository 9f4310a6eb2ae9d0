package com.galbelio.filesharing;

/**
 * One file of the camera's MediaServer. itemState is 1 (unchecked), 2 (checked) or 3 (saved).
 */
public class Item {

	private String title;
	// Bytes as a decimal string, read with Long.parseLong.
	private String size;
	// URL of the file itself.
	private String res;
	// URL of the thumbnail, or null when the camera gives none.
	private String thumbRes;
	private int itemState = 1;

	public Item(String title, String size, String res, String thumbRes) {
		this.title = title;
		this.size = size;
		this.res = res;
		this.thumbRes = thumbRes;
	}

	public String getTitle() {
		return title;
	}

	public String getSize() {
		return size;
	}

	public String getRes() {
		return res;
	}

	public String getThumbRes() {
		return thumbRes;
	}

	public int getItemState() {
		return itemState;
	}

	public void setItemState(int itemState) {
		this.itemState = itemState;
	}
}
