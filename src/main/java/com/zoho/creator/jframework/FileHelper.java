package com.zoho.creator.jframework;

import java.io.File;

/**
 * The app's file access for the framework's cache files (section lists, view metadata).
 */
public interface FileHelper {

	/**
	 * Writes the text into the file, replacing what it held.
	 */
	void writeToFile(String content, File file);

	/**
	 * The text of the file, or null when it does not exist or cannot be read.
	 */
	String readFromFile(File file);
}
