/*
 * Gson model filled by field name. The lowercase nested class is static, which Gson needs in order
 * to create its instances without an outer object.
 */
package com.quamera.bookstore.network;

import java.util.ArrayList;

/**
 * Response model for label_section: the default active section type and one inner list of labels
 * per section.
 */
public class JSONSectionLabel {
	private String default_active_label;
	/**
	 * Null if the key is missing; otherwise Gson builds the ArrayLists itself.
	 */
	private ArrayList<ArrayList<sectionLabel>> label;

	/**
	 * @return the default_active_label
	 */
	public String getDefault_active_label() {
		return default_active_label;
	}

	/**
	 * @return the label
	 */
	public ArrayList<ArrayList<sectionLabel>> getLabel() {
		return label;
	}

	/**
	 * One label: the section type sent back as book_section's type, and its display text.
	 */
	public static class sectionLabel {
		private String type;
		private String text;

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			return text;
		}
	}
}
