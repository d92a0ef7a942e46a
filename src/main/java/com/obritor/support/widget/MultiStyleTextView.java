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
 * A TextView taking texts such as "日均里程 //#f97c06 12km" or "共计//#FFFF0000 3//件": the marker
 * "//#RRGGBB " (or "//#AARRGGBB") is left out and the part after it is drawn in that colour, up to
 * the next marker; a bare "//" ends the colour. Texts set through TextView.setText are read too.
 */
public class MultiStyleTextView extends TextView {
	/**
	 * The 8-digit form is tried first so a full #AARRGGBB is not cut at 6 digits. One optional
	 * space after the marker is dropped as well.
	 */
	static final Pattern MARK = Pattern.compile("//(#[0-9a-fA-F]{8}|#[0-9a-fA-F]{6})? ?");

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
			// A bare // has no group, which ends the colour; parseColor accepts both lengths.
			color = m.group(1) == null ? null : Color.parseColor(m.group(1));
			last = m.end();
		}
		append(sb, s.substring(last), color);
		super.setText(sb);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Spanned text passes through as it is, so the text built by setText(String) is not parsed
		// a second time.
		if (text != null && !(text instanceof Spanned) && MARK.matcher(text).find())
			setText(text.toString());
		else
			super.setText(text, type);
	}

	static void append(SpannableStringBuilder sb, String part, Integer color) {
		int start = sb.length();
		sb.append(part);
		// EXCLUSIVE_EXCLUSIVE keeps text appended later from taking this colour.
		if (color != null)
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
