/*
 * Writes and reads whole files as UTF-8 text for the framework's FileHelper interface, creating
 * missing parent folders on write. I/O errors are printed and not thrown: a failed write is only
 * logged, and a failed read returns null, as a missing file does.
 */
package com.zoho.zohobox;

import com.zoho.creator.jframework.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The framework's file access on the device: its cache files (section lists, view metadata) are
 * plain UTF-8 text files.
 */
public class FileHelperImpl implements FileHelper {

	@Override
	public void writeToFile(String content, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked; a folder that could not be made shows up as an
			// IOException when the file is opened.
			parent.mkdirs();
		}
		try {
			// Replaces any existing content of the file.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String readFromFile(File file) {
		if (!file.exists()) {
			// Callers get null both for a missing file and for a failed read.
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				// Reads the whole file into memory before decoding it as UTF-8.
				MobileUtil.copyStream(in, content);
				return content.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
