package com.veldavel.xanimateclock.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where BitmapDecoder reads an image from.
 */
public interface StreamSource {

	InputStream openStream() throws IOException;

	/**
	 * True when each openStream call gives the data again from its start, so the decoder may read
	 * the image's size first and its pixels after.
	 */
	boolean isCacheable();
}
