package com.obvivio.activeportal.beans;

import com.obvivio.activeportal.skin.config.Image;
import com.obvivio.activeportal.skin.config.Style;

import java.io.Serializable;

/**
 * One image or style of a skin in the skin editor, with the image's URL and the file uploaded to
 * replace it ("" when none).
 */
public class SkinBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Image and style are separate fields; nothing here keeps both from being set or both from
	 * being null.
	 */
	private Image image;
	private Style style;
	private String imageURL;
	/**
	 * Set here so the getter does not return null before the first set; setUploadedImage(null) can
	 * still store null.
	 */
	private String uploadedImage = "";

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getUploadedImage() {
		return uploadedImage;
	}

	public void setUploadedImage(String uploadedImage) {
		this.uploadedImage = uploadedImage;
	}
}
