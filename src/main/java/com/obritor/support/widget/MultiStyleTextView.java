package com.obritor.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView taking texts such as "日均里程 //#f97c06 12km": the marker "//#RRGGBB " is left out
 * and the part after it is drawn in that colour (up to the next marker).
 */
public class MultiStyleTextView extends TextView {
	static final Pattern MARK = Pattern.compile("//(#[0-9a-fA-F]{6}) ?");

	public MultiStyleTextView(Context context) {
		super(context);
	}

	public MultiStyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		String s = text == null ? "" : text;
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = MARK.matcher(s);
		int last = 0;
		Integer color = null;
		while (m.find()) {
			append(sb, s.substring(last, m.start()), color);
			color = Color.parseColor(m.group(1));
			last = m.end();
		}
		append(sb, s.substring(last), color);
		super.setText(sb);
	}

	static void append(SpannableStringBuilder sb, String part, Integer color) {
		int start = sb.length();
		sb.append(part);
		if (color != null)
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
