// Stand-in for the QuickAction popup library (not served by any registry): a PopupWindow
// holding one clickable TextView per action item that reports clicks to its listener.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items, laid out in the given LinearLayout orientation, shown below an
 * anchor view.
 */
public class QuickAction {
	private Context context;
	private LinearLayout container;
	private PopupWindow popup;
	private OnActionItemClickListener listener;
	private int count;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		container = new LinearLayout(context);
		container.setOrientation(orientation);
		popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Adds the item's view; its click reports the item's position and action id.
	 */
	public void addActionItem(final ActionItem action) {
		final int pos = count++;
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setPadding(16, 16, 16, 16);
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The library's QuickAction dismisses itself after a non-sticky item is clicked;
				// here the popup stays open until dismiss is called.
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
			}
		});
		container.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}
}
