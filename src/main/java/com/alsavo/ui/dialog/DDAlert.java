/*
 * Dialog built in code as a vertical column holding a title, a message and a button row;
 * showProgressDialog swaps the buttons for a spinner and shows the dialog.
 */
package com.alsavo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * 提示框：标题、内容、按钮；或带进度条的等待框
 */
public class DDAlert extends Dialog {
	private final TextView title;
	private final TextView message;
	private final LinearLayout buttons;

	public DDAlert(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// 15 dp of padding on every side, converted to pixels with the screen density.
		int padding = DDScreenUtils.toDip(15);
		root.setPadding(padding, padding, padding, padding);
		title = new TextView(context);
		title.setTextSize(18);
		message = new TextView(context);
		buttons = new LinearLayout(context);
		root.addView(title);
		root.addView(message);
		root.addView(buttons);
		setContentView(root);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		// Width 0 with weight 1 shares the row equally, so two buttons take half each.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/** 显示为等待框 */
	public void showProgressDialog(boolean cancelable, DialogInterface.OnCancelListener listener) {
		// Any buttons added earlier are removed, so the row shows only the spinner.
		buttons.removeAllViews();
		buttons.addView(new ProgressBar(getContext()));
		setCancelable(cancelable);
		// The listener runs when the user cancels the dialog, which setting cancelable to false
		// prevents.
		setOnCancelListener(listener);
		show();
	}
}
