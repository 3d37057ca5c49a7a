/*
 * Describes one channel by name, description and the URL of its large image, all kept as plain
 * strings. The URL is neither parsed nor checked.
 */
package com.obvivio.schemas;

public class Channel implements java.io.Serializable
{
	private String largeImageURL;
	private String name;
	private String description;

	public String getLargeImageURL() { return largeImageURL; }
	public void setLargeImageURL(String largeImageURL) { this.largeImageURL = largeImageURL; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
