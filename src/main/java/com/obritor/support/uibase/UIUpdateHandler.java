package com.obritor.support.uibase;

import com.obritor.support.net.bean.BaseBean;

/**
 * Callbacks of NetServer, all on the main thread.
 */
public interface UIUpdateHandler {
	/** Every parsed reply, whatever its status. */
	void nofityUpdate(int requestCode, BaseBean bean);

	void nofityUpdate(int requestCode, float progress);

	void dealData(int requestCode, BaseBean bean);

	/** Network or parse failure; bean.msg says what went wrong. */
	void loadFaild(int requestCode, BaseBean bean);

	void emptyData(int requestCode, BaseBean bean);

	/**
	 * Posted when a request is sent, unless it is cancelled before that runs.
	 */
	void requestStart();

	/**
	 * Follows nofityUpdate or loadFaild, even when they throw. It never follows a cancel.
	 */
	void requestFinish();

	/**
	 * Sent once per cancel call, however many requests it matched.
	 */
	void requestCancel();
}
