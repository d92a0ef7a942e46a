/*
 * Runs each NAction as an HttpURLConnection call on a shared pool and posts the outcome to the
 * main thread. send registers a Req in pending and posts requestStart. execute fetches and parses
 * the reply, falls back to the NetSession copy when I/O fails, then reports only if the Req is
 * still pending. cancel marks matching Reqs and removes them from pending, which silences their
 * later reports. Params become a query string, a form body or a multipart body, depending on the
 * method and on whether any value is a File.
 */
package com.obritor.support.net;

import android.content.Context;

import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.UIUpdateHandler;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends NActions over HttpURLConnection on a background thread and reports to uiUpdateHandler on
 * the main thread: requestStart, then nofityUpdate for every parsed reply (whatever its status)
 * or loadFaild on a network/parse failure, then requestFinish. A cancelled request reports
 * nothing more (requestCancel instead).
 */
public class NetServer implements NetRequestHandler {
	/**
	 * Daemon threads, so open requests do not keep the process alive.
	 */
	static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NetServer");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Used both in the multipart Content-Type header and as each part's separator, so the two must
	 * stay equal.
	 */
	static final String BOUNDARY = "----NetServerBoundary7d93b1";

	protected Context context;
	protected UIUpdateHandler uiUpdateHandler;
	boolean cache;
	/**
	 * Requests that were started and not yet reported or cancelled. Every access synchronizes on
	 * this list, since workers, the main thread and cancel callers all touch it.
	 */
	final List<Req> pending = new ArrayList<Req>();

	static class Req {
		final NAction act;
		/**
		 * Volatile because cancel may set it on one thread while the main thread reads it in
		 * posted runnables.
		 */
		volatile boolean cancelled;

		Req(NAction act) {
			this.act = act;
		}
	}

	public NetServer(Context context) {
		this.context = context;
	}

	public NetServer(Context context, UIUpdateHandler handler) {
		this(context);
		uiUpdateHandler = handler;
	}

	@Override
	public void requestAsynGet(NAction action) {
		send(action, false);
	}

	@Override
	public void requestAsynPost(NAction action) {
		send(action, true);
	}

	@Override
	public NetSession getSession() {
		return NetSession.instance(context);
	}

	@Override
	public void cancelRequest(int requestCode) {
		cancel(requestCode, false);
	}

	@Override
	public void cancelAllRequest() {
		// The code 0 is ignored when all is true.
		cancel(0, true);
	}

	@Override
	public void useCache(boolean enable) {
		cache = enable;
	}

	void cancel(int code, boolean all) {
		boolean any = false;
		synchronized (pending) {
			for (Iterator<Req> it = pending.iterator(); it.hasNext();) {
				Req r = it.next();
				// Every pending request with the code is cancelled, not only the first, yet
				// requestCancel is posted only once per call.
				if (all || r.act.requestCode == code) {
					r.cancelled = true;
					it.remove();
					any = true;
				}
			}
		}
		if (any)
			UiUtils.onUi(new Runnable() {
				@Override
				public void run() {
					if (uiUpdateHandler != null)
						uiUpdateHandler.requestCancel();
				}
			});
	}

	void send(final NAction act, final boolean post) {
		final Req req = new Req(act);
		synchronized (pending) {
			pending.add(req);
		}
		UiUtils.onUi(new Runnable() {
			@Override
			public void run() {
				// A request cancelled before this runnable runs gets no requestStart.
				if (!req.cancelled && uiUpdateHandler != null)
					uiUpdateHandler.requestStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				execute(req, post);
			}
		});
	}

	void execute(final Req req, boolean post) {
		NAction act = req.act;
		NetSession session = cache || act.useCache ? getSession() : null;
		// Key built from the LinkedHashMap's toString, so param order counts: url "u" with page=1
		// then size=10 gives "u?{page=1, size=10}", and the reverse order gives a different key.
		String key = act.url + "?" + act.params;
		BaseBean bean = null;
		String error = null;
		try {
			String text = http(act, post);
			bean = BaseBean.parse(text, act.resultType);
			// Only status 1 replies are cached, so a failure reply never replaces a good copy.
			if (session != null && bean.status == 1)
				session.put(key, text);
		} catch (IOException e) {
			Logger.E("请求失败 " + act.url + " " + e);
			error = "网络连接失败,请检查网络";
			// With a cached copy the bean is non-null, so the UI gets nofityUpdate with the old
			// data instead of loadFaild.
			String text = session == null ? null : session.get(key);
			if (text != null)
				bean = BaseBean.parse(text, act.resultType);
		} catch (RuntimeException e) {
			Logger.E("解析失败 " + act.url + " " + e);
			error = "数据解析失败";
		}
		final BaseBean result = bean;
		// Built on every path but delivered only when no bean was obtained.
		final BaseBean fail = new BaseBean(0, error);
		UiUtils.onUi(new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					// remove returning false means cancel already dropped the request, so neither
					// case reports anything.
					if (req.cancelled || !pending.remove(req))
						return;
				}
				UIUpdateHandler h = uiUpdateHandler;
				if (h == null)
					return;
				try {
					if (result != null)
						h.nofityUpdate(req.act.requestCode, result);
					else
						h.loadFaild(req.act.requestCode, fail);
				} finally {
					// In finally, so the loading state is cleared even if a callback throws.
					h.requestFinish();
				}
			}
		});
	}

	/** A param's values: the items of a List, else the value itself. */
	static List<?> items(Object v) {
		// A null value becomes a one-item list holding null, which encode and writeMultipart then
		// skip.
		return v instanceof List ? (List<?>) v : Collections.singletonList(v);
	}

	static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			for (Object o : items(e.getValue())) {
				if (o == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				// A List repeats the key: ids=[1, 2] with q=null gives "ids=1&ids=2".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(o), "UTF-8"));
			}
		}
		return sb.toString();
	}

	String http(NAction act, boolean post) throws IOException {
		boolean multipart = false;
		// Any File, held directly or inside a List, switches a POST to multipart.
		for (Object v : act.params.values())
			for (Object o : items(v))
				multipart |= o instanceof File;
		String url = act.url;
		if (!post) {
			String q = encode(act.params);
			// Joins with & when the url already has a query: "a?x=1" plus "p=2" gives "a?x=1&p=2".
			if (q.length() > 0)
				url += (url.contains("?") ? "&" : "?") + q;
		}
		Logger.D((post ? "POST " : "GET ") + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (multipart) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(conn.getOutputStream(), act.params);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encode(act.params).getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Error statuses are thrown as IOException, so execute takes its network-failure path,
			// including the cache fallback.
			if (code >= 400)
				throw new IOException("HTTP " + code);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			copy(conn.getInputStream(), bout);
			// Decoded as UTF-8 whatever charset the server declares.
			String text = bout.toString("UTF-8");
			Logger.D("返回 " + act.requestCode + " " + text);
			return text;
		} finally {
			conn.disconnect();
		}
	}

	static void writeMultipart(OutputStream out, Map<String, Object> params) throws IOException {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			for (Object o : items(e.getValue())) {
				if (o == null)
					continue;
				StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
				// File parts get a filename and a generic binary type; other values are written as
				// their String.valueOf text.
				if (o instanceof File)
					head.append("; filename=\"").append(((File) o).getName()).append("\"\r\nContent-Type: application/octet-stream");
				head.append("\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				if (o instanceof File)
					copy(new FileInputStream((File) o), out);
				else
					out.write(String.valueOf(o).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// Closing delimiter after the last part; out is closed here, so callers must not write to
		// it afterwards.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** Copies in to out and closes in. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
	}
}
