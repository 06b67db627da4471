/*
 * Holds three Android resource ids for one walkthrough page. The constructor sets them once, and
 * with no setters they never change afterwards.
 */
package com.brametia.euatleta.model;

/**
 * One walkthrough page: resource ids of its background image, title and description.
 */
public class WalktroughItem {

	int imageId;
	int titleId;
	int descriptionId;

	public WalktroughItem(int imageId, int titleId, int descriptionId) {
		this.imageId = imageId;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
	}

	public int getImageId() {
		return imageId;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getDescriptionId() {
		return descriptionId;
	}
}
