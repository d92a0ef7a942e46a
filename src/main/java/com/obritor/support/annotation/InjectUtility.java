package com.obritor.support.annotation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields (private ones too) of an activity or fragment and binds the click,
 * itemClick and @Click methods, looking through the owner's own classes up to the framework's.
 */
public class InjectUtility {

	/**
	 * For a fragment (or any owner that is itself a Context): inflates layoutId, or the layout of
	 * the owner class's @ViewInject when layoutId is 0, injects it and returns the root view.
	 */
	public static View initInjectView(Object owner, int layoutId) {
		if (layoutId == 0)
			layoutId = getLayoutId(owner.getClass());
		// A fragment inflates with its activity, so it must be attached when this runs.
		Context ctx = owner instanceof Fragment ? ((Fragment) owner).getActivity() : (Context) owner;
		// Inflated without a parent; the caller attaches the returned root.
		View root = LayoutInflater.from(ctx).inflate(layoutId, null);
		inject(owner, root);
		return root;
	}

	/**
	 * For an activity: sets the layout of the class's @ViewInject when there is one (otherwise the
	 * content set earlier stays), then injects against the window and returns its decor view.
	 */
	public static View initInjectView(Activity act) {
		int layoutId = getLayoutId(act.getClass());
		if (layoutId != 0)
			act.setContentView(layoutId);
		View root = act.getWindow().getDecorView();
		inject(act, root);
		return root;
	}

	public static int getLayoutId(Class<?> c) {
		// The nearest annotated class wins, so a subclass's layout overrides its parent's.
		for (; isOwn(c); c = c.getSuperclass()) {
			ViewInject vi = c.getAnnotation(ViewInject.class);
			if (vi != null)
				return vi.value();
		}
		return 0;
	}

	static boolean isOwn(Class<?> c) {
		// Stops at android.* and java.* classes, android.support ones included, so framework
		// fields and methods are never scanned.
		return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
	}

	public static void inject(Object owner, View root) {
		// Walks from the owner's class upward, so each level's own declared fields and methods are
		// covered.
		for (Class<?> c = owner.getClass(); isOwn(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				// Searched under root. A missing id sets the field to null and binds no listener.
				View v = root.findViewById(vi.value());
				try {
					// Needed so private fields can be set.
					f.setAccessible(true);
					f.set(owner, v);
				} catch (Exception e) {
					throw new RuntimeException("注入失败 " + f, e);
				}
				if (v == null)
					continue;
				if (vi.click().length() > 0)
					v.setOnClickListener(click(owner, vi.click()));
				// itemClick requires an AdapterView; on any other view the cast throws.
				if (vi.itemClick().length() > 0)
					((AdapterView<?>) v).setOnItemClickListener(itemClick(owner, vi.itemClick()));
			}
			for (Method m : c.getDeclaredMethods()) {
				Click ck = m.getAnnotation(Click.class);
				if (ck == null)
					continue;
				// Each id found under root gets its own listener.
				for (int id : ck.value()) {
					View v = root.findViewById(id);
					if (v != null)
						v.setOnClickListener(click(owner, m.getName()));
				}
			}
		}
	}

	static Method find(Class<?> c, String name, Class<?>... params) {
		// Searches every superclass up to Object, so inherited private methods are found too; the
		// nearest declaration wins.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	static Object call(Method m, Object owner, Object... args) {
		try {
			// An unchecked exception thrown by the method comes out unchanged; a checked one is
			// wrapped in a RuntimeException.
			return m.invoke(owner, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls name(View) when the owner has it, else name(). */
	static View.OnClickListener click(final Object owner, final String name) {
		// Looked up once at bind time, so a missing method fails during injection rather than on
		// the first click.
		final Method withView = find(owner.getClass(), name, View.class);
		// name(View) wins when both forms exist.
		final Method plain = withView == null ? find(owner.getClass(), name) : null;
		if (withView == null && plain == null)
			throw new RuntimeException("找不到点击方法 " + name + " in " + owner.getClass());
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (withView != null)
					call(withView, owner, v);
				else
					call(plain, owner);
			}
		};
	}

	static AdapterView.OnItemClickListener itemClick(final Object owner, String name) {
		// The signature must be exactly (AdapterView, View, int, long).
		final Method m = find(owner.getClass(), name, AdapterView.class, View.class, int.class, long.class);
		if (m == null)
			throw new RuntimeException("找不到条目点击方法 " + name + " in " + owner.getClass());
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				call(m, owner, parent, view, position, id);
			}
		};
	}
}
