/*
 * Turns feed XML made of item elements into an ItemPager of FeedItems using an XmlPullParser. The
 * file, stream and string entry points each build a namespace-aware parser reading UTF-8 and hand
 * it to parseItems. parseItems walks the events once and opens a FeedItem at each item start tag.
 * It fills fields from known child tags, and at the item end tag keeps the item only if its
 * numeric category matches the requested one. Errors are logged or swallowed rather than thrown,
 * so callers get null or a partly filled pager.
 */
package com.veldavel.xanimateclock.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser {
	
	/**
	 * Returns null when the file cannot be opened; a negative categoryId keeps every item.
	 */
	public static ItemPager parseFile(File xmlFile,int categoryId){
		ItemPager pager = null;
		try {
			FileInputStream in = new FileInputStream(xmlFile);
			pager = parseStream(in,categoryId);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pager;
	}
	
	/**
	 * The caller keeps ownership of the stream, which is not closed here; null comes back only if
	 * parser setup fails.
	 */
	public static ItemPager parseStream(InputStream stream,int categoryId){
		ItemPager ret = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullparser = factory.newPullParser();
			pullparser.setInput(stream, "UTF-8");
			ret = parseItems(pullparser,categoryId);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static ItemPager parseString(String xmlSource,int categoryId){
		ItemPager ret = null;
		// Null or empty input returns null without building a parser.
		if(xmlSource==null || "".equals(xmlSource)) return ret;
		// Any failure here, including encoding or parser setup, is swallowed and yields null.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullparser = factory.newPullParser();
			ByteArrayInputStream in = new ByteArrayInputStream(xmlSource.getBytes("UTF-8"));
			pullparser.setInput(in, "UTF-8");
			ret = parseItems(pullparser,categoryId);
		} catch (Exception e) {
		}
		return ret;
	}

	private static ItemPager parseItems(XmlPullParser xpp,int categoryId){
		// A DownloadResult is returned even when nothing matches or parsing stops early.
		ItemPager pager = new DownloadResult();
		try {
			int eventType = xpp.getEventType();
			FeedItem item = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = xpp.getName();
					// Only the item tag is matched ignoring case; field tags must match exactly.
					if ("item".equalsIgnoreCase(name)) {
						item = new FeedItem();
					}else if(item!=null){
						if (name.equals("title")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the following next() moves past it.
							item.setTitle(xpp.nextText());
						}else if(name.equals("link")){
							item.setLink(xpp.nextText().trim());
						}else if(name.equals("img")){
							item.setImage(xpp.nextText());
						}else if(name.equals("author")){
							item.setAuthor(xpp.nextText());
						}else if(name.equals("description")){
							item.setDescription(xpp.nextText());
						}else if(name.equals("pubDate")){
							item.setPubDate(xpp.nextText());
						}else if(name.equals("category")){
							item.setCategory(xpp.nextText());
						}else if (name.equals("preview")) {
							item.setPreview(xpp.nextText());
						} else if (name.equals("updated")) {
							item.setUpdated(xpp.nextText());
						} else if (name.equals("rating")) {
							item.setRating(xpp.nextText());
						} else if (name.equals("size")) {
							item.setSize(xpp.nextText());
						} else if (name.equals("downloads")) {
							item.setDownloads(xpp.nextText());
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					name = xpp.getName();
					if ("item".equalsIgnoreCase(name)) {
						if(item!=null){
							// A missing or non-numeric category leaves cat at -1, so such an item
							// is kept only when categoryId is negative.
							int cat = -1;
							try {
								cat = Integer.parseInt(item.getCategory());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Example: categoryId 3 keeps an item with category "3" and drops one
							// with "7"; categoryId -1 keeps both.
							if(categoryId<0 || cat==categoryId) pager.addItem(item);
							// Reset so that tags after this item are ignored until the next item
							// opens.
							item = null;
						}
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an XML or I/O error, items completed before it stay in the pager.
		return pager;
	}
}
