package com.soldelin.download;

/**
 * One saved video of a list: its slot index in the preferences file, thumbnail, title and link.
 */
public class Item {
	private int id;
	private String image;
	private String title;
	private String link;

	public Item(int id, String image, String title, String link) {
		this.id = id;
		this.image = image;
		this.title = title;
		this.link = link;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	/**
	 * The key the entry was saved under for the duplicate check: the text after the link's last
	 * '='.
	 */
	public String getTubekey() {
		return link.substring(link.lastIndexOf("=") + 1);
	}
}
