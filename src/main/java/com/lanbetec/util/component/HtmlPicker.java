package com.lanbetec.util.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog that takes a colour as HTML text (#RRGGBB or #AARRGGBB). It shows itself; getColor()
 * gives the colour typed, or the initial colour while nothing valid was entered.
 */
public class HtmlPicker extends Dialog {

	private final int initialColor;
	private final EditText input;

	public HtmlPicker(Context context, int initialColor) {
		super(context);
		this.initialColor = initialColor;
		setTitle("HTML colour");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(String.format("#%08X", initialColor));
		layout.addView(input);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		show();
	}

	public int getColor() {
		String text = input.getText().toString().trim();
		if (!text.startsWith("#")) text = "#" + text;
		try {
			return Color.parseColor(text);
		} catch (IllegalArgumentException e) {
			return initialColor;
		}
	}
}
