/*
 * Holds one group of a skin as a mutable bean with a settable description and image and style
 * lists inside the nested Images and Styles holders. The holders and their lists are created with
 * the group and never replaced, so callers add entries through the returned lists, as no setters
 * exist for them.
 */
package com.obvivio.activeportal.skin.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A group of a skin: its description, images and styles. */
public class GroupType implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The images of a group. */
	public static class Images implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<Image> image = new ArrayList<Image>();

		public List<Image> getImage() {
			return image;
		}
	}

	/** The styles of a group. */
	public static class Styles implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<Style> style = new ArrayList<Style>();

		public List<Style> getStyle() {
			return style;
		}
	}

	private String description;
	private final Images images = new Images();
	private final Styles styles = new Styles();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Images getImages() {
		return images;
	}

	public Styles getStyles() {
		return styles;
	}
}
