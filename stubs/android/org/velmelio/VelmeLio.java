// Stand-in for the EPUB reader (VelmeLio): shows in a TextView what it was given instead of
// rendering the book.
package org.velmelio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the "path" extra, whether the file exists with its size, and the names of the first
 * entries when the file is a zip (EPUB).
 */
public class VelmeLio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		File file = new File(path);
		StringBuilder info = new StringBuilder("Path: " + path
			+ "\nFile exists: " + (file.exists() ? "yes" : "no")
			+ "\nSize: " + file.length() + " bytes");

		// Only the first ten entry names are listed; unlike a reader, this never parses or renders
		// the book's contents.
		try {
			ZipFile zip = new ZipFile(file);
			info.append("\nEntries:");
			Enumeration<? extends ZipEntry> entries = zip.entries();
			for (int i = 0; i < 10 && entries.hasMoreElements(); i++) {
				info.append("\n").append(entries.nextElement().getName());
			}
			zip.close();
		} catch (IOException e) {
			info.append("\nNot a zip file");
		}

		TextView text = new TextView(this);
		text.setText(info);
		setContentView(text);
	}
}
