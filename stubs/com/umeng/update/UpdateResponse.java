/*
 * Stand-in for Umeng's UpdateResponse (no registry serves it): the newest version the update server holds.
 */
package com.umeng.update;

public class UpdateResponse {
	/** Version name, e.g. "1.1". */
	public String version;
	/** What changed (the server's update_log). */
	public String updateInfo;
	/** Where the package can be fetched. */
	public String path;
}
