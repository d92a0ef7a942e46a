package com.obritor.support.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.net.bean.BaseBean;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Toasts, dialogs, notifications, font size and view helpers shared by the screens.
 */
public class UiUtils {
	/**
	 * Lets calls from any thread reach the main looper.
	 */
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	// ---------------- toasts ----------------

	/** A BaseBean shows its msg, anything else its text; nothing shows for an empty text. */
	public static void shortM(Object msg) {
		toast(msg, Toast.LENGTH_SHORT);
	}

	public static void longM(Object msg) {
		toast(msg, Toast.LENGTH_LONG);
	}

	static void toast(Object msg, final int length) {
		// A BaseBean shows its msg field, not its toString; null stays null, so nothing shows.
		final String text = msg instanceof BaseBean ? ((BaseBean) msg).msg : msg == null ? null : String.valueOf(msg);
		if (EmptyDeal.isEmpty(text))
			return;
		// A toast must be made on a looper thread, so callbacks from background threads are moved
		// to the main one.
		onUi(new Runnable() {
			@Override
			public void run() {
				// The application context, so the toast does not depend on any screen still being
				// open.
				Toast.makeText(MyApplication.getInstance(), text, length).show();
			}
		});
	}

	/** Runs r now on the main thread, else posts it there. */
	public static void onUi(Runnable r) {
		// On the main thread it runs at once, keeping its order with the caller's own UI work.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			MAIN.post(r);
	}

	// ---------------- loading dialogs ----------------

	static Dialog loadDialog;
	/**
	 * Keyed by activity so each screen cancels only its own dialog.
	 */
	static final Map<Activity, Dialog> loads = new WeakHashMap<Activity, Dialog>();

	public static void showLoadDialog(Context context) {
		showLoadDialog(context, "加载中..");
	}

	/** The one global loading dialog; a new call replaces the one showing. */
	public static void showLoadDialog(Context context, String msg) {
		// Cancel first so the old dialog is never left on screen with no reference to close it.
		cancelLoadDialog();
		loadDialog = createLoad(context, msg);
	}

	public static void cancelLoadDialog() {
		dismiss(loadDialog);
		loadDialog = null;
	}

	/** A loading dialog of its own for this activity. */
	public static Dialog showLoad(Activity act, String msg) {
		// At most one dialog per activity; the previous one is closed first.
		cancelLoad(act);
		Dialog d = createLoad(act, msg);
		if (d != null)
			loads.put(act, d);
		return d;
	}

	public static void cancelLoad(Activity act) {
		if (act != null)
			dismiss(loads.remove(act));
	}

	static Dialog createLoad(Context context, String msg) {
		// Only an activity that is not finishing can host a dialog window. Otherwise null comes
		// back and nothing shows, so callers must allow a null dialog.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return null;
		View v = View.inflate(context, R.layout.support_load_dialog, null);
		((TextView) v.findViewById(R.id.support_load_text)).setText(msg);
		return createDialog(context, v, false);
	}

	/**
	 * Dismissing after the activity's window is gone can throw; the error is only logged.
	 */
	static void dismiss(Dialog d) {
		try {
			if (d != null && d.isShowing())
				d.dismiss();
		} catch (Exception e) {
			Logger.E(e);
		}
	}

	// ---------------- dialogs ----------------

	public static Dialog createDialog(Context context, View view) {
		return createDialog(context, view, true);
	}

	public static Dialog createDialog(Context context, View view, boolean cancelable) {
		return createDialog(context, view, R.style.dialog2, 0, cancelable);
	}

	public static Dialog createDialog(Context context, View view, int animStyle, boolean cancelable) {
		return createDialog(context, view, R.style.dialog2, animStyle, cancelable);
	}

	/**
	 * Shows the view in a dialog of the given theme. With an animation style the dialog sits at
	 * the bottom, full width. The view may come from an earlier dialog.
	 */
	public static Dialog createDialog(Context context, View view, int theme, int animStyle, boolean cancelable) {
		// A view that already has a parent cannot be added again. Detaching it lets one view be
		// reused in a new dialog.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		Dialog dialog = new Dialog(context, theme);
		// Must come before setContentView, which fixes the window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		// 0 means no animation, and the theme's own placement and size stay.
		if (animStyle != 0) {
			Window w = dialog.getWindow();
			w.setWindowAnimations(animStyle);
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The dialog is already showing when it is returned.
		dialog.show();
		return dialog;
	}

	/** A question with 确定 and 取消; the listeners close the dialog themselves. */
	public static Dialog createDialog(Context context, boolean cancelable, String msg, View.OnClickListener ok,
									  View.OnClickListener cancel) {
		View v = View.inflate(context, R.layout.support_confirm_dialog, null);
		((TextView) v.findViewById(R.id.support_confirm_msg)).setText(msg);
		v.findViewById(R.id.support_confirm_ok).setOnClickListener(ok);
		v.findViewById(R.id.support_confirm_cancel).setOnClickListener(cancel);
		return createDialog(context, v, cancelable);
	}

	/**
	 * A screen-sized pager of the pictures (each item's text is its address), opened at
	 * startIndex, with a "2/5" counter. A tap on a picture calls the listener.
	 */
	@SuppressWarnings("unchecked")
	public static View createView(Context context, final List<?> imgs, final DisplayImageOptions options, int startIndex,
								  final View.OnClickListener click) {
		int[] whd = WHD(context);
		View root = View.inflate(context, R.layout.support_image_pager, null);
		root.setMinimumWidth(whd[0]);
		root.setMinimumHeight(whd[1]);
		ViewPager pager = (ViewPager) root.findViewById(R.id.support_pager);
		final TextView index = (TextView) root.findViewById(R.id.support_pager_index);
		// Items of any type are handed on as Objects; this cast is why the warning is suppressed.
		pager.setAdapter(new ImagePagerAdapter<Object>(context, (List<Object>) imgs) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = (ImageView) super.instantiateItem(container, position);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setOnClickListener(click);
				return iv;
			}
		}.setOptions(options));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + "/" + imgs.size());
			}
		});
		pager.setCurrentItem(startIndex);
		// The counter is also set directly for the start page: startIndex 1 of 5 shows "2/5".
		index.setText((startIndex + 1) + "/" + imgs.size());
		return root;
	}

	// ---------------- empty views ----------------

	public static void addEmptyView(Context context, AdapterView<?> list, String text) {
		addEmptyView(context, list, 0, text);
	}

	/**
	 * Shows a picture and a text in place of the list while it has no rows. A later call changes
	 * the text of the same view.
	 */
	public static void addEmptyView(Context context, AdapterView<?> list, int drawableRes, String text) {
		View empty = list.getEmptyView();
		// Reuse the empty view added here before, known by its id; any other empty view is
		// replaced.
		if (empty == null || empty.getId() != R.id.support_empty) {
			empty = View.inflate(context, R.layout.support_empty_view, null);
			ViewGroup parent = (ViewGroup) list.getParent();
			if (parent != null)
				parent.addView(empty, parent.indexOfChild(list) + 1, list.getLayoutParams());
			list.setEmptyView(empty);
		}
		ImageView img = (ImageView) empty.findViewById(R.id.support_empty_img);
		// Resource 0 hides the picture.
		img.setVisibility(drawableRes == 0 ? View.GONE : View.VISIBLE);
		if (drawableRes != 0)
			img.setImageResource(drawableRes);
		((TextView) empty.findViewById(R.id.support_empty_text)).setText(text);
	}

	// ---------------- font size ----------------

	/** Text scale of each font level: 0 = 中 (as laid out), 1 = 大. */
	static final float[] SCALES = {1f, 1.2f};
	/**
	 * -1 until first read from the saved device setting.
	 */
	static int fontLevel = -1;
	static final Map<View, Boolean> sized = new WeakHashMap<View, Boolean>();

	static int level(Context context) {
		if (fontLevel < 0)
			fontLevel = "大".equals(Config.getDefautDeviceInfo(context).font) ? 1 : 0;
		return fontLevel;
	}

	/** Moves the global font level by delta and applies it to the views sized so far. */
	public static void applyTextSize(int delta) {
		// Clamped to the SCALES range: level 1 plus 1 stays 1, and level 0 minus 1 stays 0.
		fontLevel = Math.max(0, Math.min(SCALES.length - 1, level(MyApplication.getInstance()) + delta));
		// Copied to an array so the loop works on a fixed set of views while the weak map may drop
		// collected ones.
		for (View v : sized.keySet().toArray(new View[0]))
			if (v != null)
				scale(v, fontLevel);
	}

	/** Applies the current font level to the TextViews of the view tree. */
	public static void applySize(Context context, View view) {
		applySize(view, level(context));
	}

	public static void applySize(View view, int level) {
		// This also changes the global level used by later calls.
		fontLevel = Math.max(0, Math.min(SCALES.length - 1, level));
		// Held weakly so applyTextSize can rescale the view later without keeping it alive.
		sized.put(view, true);
		scale(view, fontLevel);
	}

	static void scale(View v, int level) {
		if (v instanceof TextView) {
			// The size as first laid out is kept in a tag, and every scaling starts from it. So 20
			// px becomes 24 px at level 1 and goes back to 20 px at level 0; scalings never
			// compound.
			Float size = (Float) v.getTag(R.id.support_text_size);
			if (size == null)
				v.setTag(R.id.support_text_size, size = ((TextView) v).getTextSize());
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SCALES[level]);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				scale(((ViewGroup) v).getChildAt(i), level);
	}

	// ---------------- update ----------------

	/**
	 * Asks the update service for a newer version. The listener (may be null) gets every answer;
	 * a newer version is also offered in a dialog whose 立即更新 opens its download address.
	 */
	public static void checkUpdate(final Activity act, final UmengUpdateListener listener) {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status, final UpdateResponse info) {
				if (listener != null)
					listener.onUpdateReturned(status, info);
				// Only a real newer version, with the activity still open, gets the dialog; the
				// caller's listener has already seen every status.
				if (status != UmengUpdateAgent.STATUS_YES || info == null || act.isFinishing())
					return;
				// A one-element array, because the click listeners are built before the dialog
				// exists.
				final Dialog[] d = new Dialog[1];
				d[0] = createDialog(act, true, "发现新版本 " + info.version + "\n" + EmptyDeal.dealNull(info.updateInfo, ""),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d[0].dismiss();
								try {
									// No app may be able to open the address; that failure becomes
									// a toast.
									act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.path)));
								} catch (Exception e) {
									shortM("无法打开下载地址");
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d[0].dismiss();
							}
						});
				((TextView) d[0].findViewById(R.id.support_confirm_ok)).setText("立即更新");
				((TextView) d[0].findViewById(R.id.support_confirm_cancel)).setText("以后再说");
			}
		});
		UmengUpdateAgent.update(act);
	}

	// ---------------- notification ----------------

	/**
	 * A notification whose content view has the ids name and content. flags: 1 sound, 2 vibrate,
	 * 3 both.
	 */
	public static Notification getNotify(Context context, int flags) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.support_notify);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			// Once created, a channel's sound and vibration are fixed, so each flags value gets
			// its own channel id; flags 3 uses support_notify_3.
			String id = "support_notify_" + flags;
			NotificationChannel ch = new NotificationChannel(id, "设备通知", NotificationManager.IMPORTANCE_HIGH);
			// A channel sounds by default; a null sound makes it silent.
			if ((flags & 1) == 0)
				ch.setSound(null, null);
			ch.enableVibration((flags & 2) != 0);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(ch);
			b = new Notification.Builder(context, id);
		} else
			b = new Notification.Builder(context);
		// setDefaults only takes effect below API 26; from 26 on the channel decides.
		b.setSmallIcon(R.drawable.ic_launcher).setContent(views).setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setDefaults(((flags & 1) != 0 ? Notification.DEFAULT_SOUND : 0) | ((flags & 2) != 0 ? Notification.DEFAULT_VIBRATE : 0));
		return b.build();
	}

	// ---------------- sizes and views ----------------

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** {screen width, screen height, density dpi}. */
	public static int[] WHD(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels, dm.densityDpi};
	}

	/** Sets the view's width and height in px; a value of 0 or less keeps that side as it is. */
	public static void setViewWH(View view, int w, int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet added has no params, so wrap_content is the starting point.
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (w > 0)
			lp.width = w;
		if (h > 0)
			lp.height = h;
		view.setLayoutParams(lp);
	}

	/** Measures the view as wide as the screen at most, so getMeasuredHeight gives its height. */
	public static void measure(View view) {
		// AT_MOST lets narrow views stay narrow; an UNSPECIFIED height yields the full height the
		// content wants.
		view.measure(View.MeasureSpec.makeMeasureSpec(WHD(view.getContext())[0], View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	public static void visibleView(Activity act, int... ids) {
		setVisibility(act, View.VISIBLE, ids);
	}

	public static void invisibleView(Activity act, int... ids) {
		setVisibility(act, View.GONE, ids);
	}

	/**
	 * Ids not found in the activity are skipped.
	 */
	static void setVisibility(Activity act, int visibility, int... ids) {
		for (int id : ids) {
			View v = act.findViewById(id);
			if (v != null)
				v.setVisibility(visibility);
		}
	}
}
