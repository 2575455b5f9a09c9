/*
 * Plain holder for one parsed feed entry, with every field kept as a string. Most setters trim
 * non-null input and store null as is, while title and author are stored untouched. downloads
 * starts as "0" rather than null, so an item without a downloads tag still has a count string.
 */
package com.veldavel.xanimateclock.util;

public class FeedItem {

	private String title = null;
    private String link = null;
    private String image = null;
    private String author = null;
    private String pubDate = null;
    private String description = null;
    private String category = null;
    private String preview = null;
    private String updated = null;
    /**
     * RatingComparator reads this string by character position.
     */
    private String rating = null;
    private String size = null;
    private String downloads = "0";
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview!=null?preview.trim():preview;
	}
	
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated!=null?updated.trim():updated;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating!=null?rating.trim():rating;
	}
	
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size!=null?size.trim():size;
	}
	public String getDownloads() {
		return downloads;
	}
	public void setDownloads(String downloads) {
		// Passing null replaces the "0" default with null.
		this.downloads = downloads!=null?downloads.trim():downloads;
	}
	public String getTitle() {
        return title;
    }
    /**
     * Stored without trimming, so surrounding whitespace from the feed remains and takes part in
     * title sorting and filter matching.
     */
    public void setTitle(String value) {
        this.title = value;
    }
    public String getLink() {
        return link;
    }
    
    public void setLink(String value) {
        this.link = value!=null?value.trim():value;
    }
    
    public String getImage() {
        return image;
    }
    
    public void setImage(String value) {
        this.image = value!=null?value.trim():value;
    }
    
    public String getAuthor() {
        return author;
    }
    
    public void setAuthor(String author) {
        this.author = author;
    }
    
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		// The trimmed value is what DateComparator later parses.
		this.pubDate = pubDate!=null?pubDate.trim():pubDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description!=null?description.trim():description;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category!=null?category.trim():category;
	}
}
