/*
 * Read-only description of the latest release: version number, download url, change log and a
 * force flag, all kept as strings.
 */
package com.quarero.chamahushi.bean;

/**
 * Latest Android version. is_force_update is a numeric string.
 */
public class VersionBean {

	private String version_number;
	private String version_url;
	private String change_log;
	/**
	 * Because the flag is text, callers must parse it or compare strings to decide whether the
	 * update is forced.
	 */
	private String is_force_update;

	public String getVersion_number() {
		return version_number;
	}

	public String getVersion_url() {
		return version_url;
	}

	public String getChange_log() {
		return change_log;
	}

	public String getIs_force_update() {
		return is_force_update;
	}
}
