/*
 * Gives BitmapDecoder a stream over one file path. Each openStream call opens a new
 * FileInputStream on that path, which the caller must close, and reports results as cacheable.
 */
package com.veldavel.xanimateclock.adapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.veldavel.xanimateclock.util.StreamSource;

class FileStreamSource implements StreamSource {
	final ThumbnailLoader owner;

	private final String path;

	FileStreamSource(ThumbnailLoader owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public InputStream openStream() throws FileNotFoundException {
		// Throws FileNotFoundException when the path is missing or cannot be opened.
		return new FileInputStream(path);
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

}
