/*
 * Holds one skin group's description and four SkinBean arrays. The setters store each array and
 * the getters return that same array object, so changes to its elements show through the bean.
 * Each field is null until its setter runs.
 */
package com.obvivio.activeportal.beans;

import java.io.Serializable;

/**
 * One group of a skin in the skin editor: its description and its images, colors, fonts and
 * styles.
 */
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private SkinBean[] images;
	private SkinBean[] colors;
	private SkinBean[] fonts;
	private SkinBean[] styles;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SkinBean[] getImages() {
		return images;
	}

	public void setImages(SkinBean[] images) {
		this.images = images;
	}

	public SkinBean[] getColors() {
		return colors;
	}

	public void setColors(SkinBean[] colors) {
		this.colors = colors;
	}

	public SkinBean[] getFonts() {
		return fonts;
	}

	public void setFonts(SkinBean[] fonts) {
		this.fonts = fonts;
	}

	public SkinBean[] getStyles() {
		return styles;
	}

	public void setStyles(SkinBean[] styles) {
		this.styles = styles;
	}
}
