// Stand-in for the QuickAction popup library (not served by any registry): one action of a
// QuickAction popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * An action with its id, title and icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
