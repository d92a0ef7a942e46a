package com.obritor.support.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.support.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Finds views under a root and fills them: texts, visibility, images, click listeners, and the
 * {@link ViewInject} fields of a bean.
 */
public class ViewFillterEnhance {
	View root;

	public ViewFillterEnhance(View root) {
		this.root = root;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// Unchecked cast: asking for the wrong view type fails with a ClassCastException at the
		// caller's assignment.
		return (T) root.findViewById(id);
	}

	public void setText(int id, CharSequence text) {
		TextView v = getView(id);
		if (v != null)
			v.setText(text);
	}

	public void setViewVisible(int id, boolean visible) {
		View v = getView(id);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setImageResourse(int id, int res) {
		ImageView v = getView(id);
		if (v != null)
			v.setImageResource(res);
	}

	public void setOnClickListener(int id, View.OnClickListener l) {
		View v = getView(id);
		if (v != null)
			v.setOnClickListener(l);
	}

	/**
	 * For each field of the bean marked with @ViewInject, sets the text of the view with that id
	 * to the field value, through the annotation's format when it has one. A null value clears it.
	 */
	public void fillView(Object bean) {
		// Walks up the class chain so inherited annotated fields are filled too; Object declares
		// none worth reading.
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				try {
					// Needed for private fields. A failure on one field is logged, and the
					// remaining fields are still filled.
					f.setAccessible(true);
					Object value = f.get(bean);
					// With format "%s km" and value 12 the text is "12 km". A format that does not
					// fit the value throws, and that field is skipped.
					String text = value == null ? "" : vi.format().length() > 0 ? String.format(vi.format(), value) : String.valueOf(value);
					setText(vi.value(), text);
				} catch (Exception e) {
					Logger.E(e);
				}
			}
		}
	}
}
