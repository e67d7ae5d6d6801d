/*
 * Builds its whole layout in code: a vertical list holding the message and then the buttons. Every
 * button click passes through this dialog's own onClick before the caller's listener sees it, so
 * one listener serves both buttons and tells them apart by view id.
 */
package com.nordaza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message with a confirm button (id 1) and, for type 1, a cancel button (id 0). A click dismisses
 * the dialog and is handed to the listener.
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
	private View.OnClickListener listener;

	public PromptDialog(Context context, int type, String msg, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = SdkUtils.dipToPx(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		// The id is what the listener checks. In VideoStateListener.close, id 1 closes the video
		// and any other id resumes it.
		addButton(layout, 1, "\u786e\u5b9a");
		if (type == 1)
			addButton(layout, 0, "\u53d6\u6d88");
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, int id, String text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the listener runs with the dialog already closed and may open
		// another one.
		dismiss();
		if (listener != null)
			listener.onClick(v);
	}
}
