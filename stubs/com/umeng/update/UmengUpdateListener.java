/*
 * Stand-in for Umeng's UmengUpdateListener (no registry serves it): the result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param updateStatus {@link UmengUpdateAgent#STATUS_YES} 0 = newer version, {@link UmengUpdateAgent#STATUS_NO}
	 *            1 = up to date, {@link UmengUpdateAgent#STATUS_TIMEOUT} 3 = no answer
	 * @param updateInfo the newest version's details (null when there is no answer)
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
