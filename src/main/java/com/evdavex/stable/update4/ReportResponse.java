/*
 * Holds the parsed server reply to a startup report: status, full and patch update flags, launcher
 * config and a list of patches to install. getUpdateType folds the status and the two flags into
 * one code. UpdateManager uses that code to choose between installing patches and notifying a
 * listener.
 */
package com.evdavex.stable.update4;

import java.util.List;

import com.evdavex.stable.update3.LauncherConfig;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.update3.WidgetList;

public class ReportResponse {
	/**
	 * Not derived from the flags; getUpdateType computes its result on its own.
	 */
	public int updateType = 0;
	/**
	 * Only 1 counts as success; any other value makes getUpdateType return -1.
	 */
	public int status;// success 1

	public boolean hasFullUpdate;
	public boolean hasPatchUpdate;
	public String title;
	public String tipMessage;
	public String downloadUrl;
	public boolean forceRestart;
	public String patchVersion;
	public String hashValue;

	public LauncherConfig updateInfo; // launcher config

	private WidgetList patchProvider; // patch updater list

	private boolean accepted = false; // is accept

	public static ReportResponse INSTANCE = new ReportResponse();

	public ReportResponse(int status) {
		this.status = status;
		this.patchProvider = new WidgetList();
	}

	public ReportResponse() {
		this(0);
	}

	/**
	 * A null list is ignored, and the patch list is created again if it was null. This method and
	 * getPatchProvider lock the same object.
	 */
	public synchronized void addPatches(List<WidgetInfo> list) {
		if (list == null) {
			return;
		}

		if (this.patchProvider == null) {
			patchProvider = new WidgetList();
		}

		patchProvider.addAll(list);
	}

	public synchronized WidgetList getPatchProvider() {
		return this.patchProvider;
	}

	public void setAccepted(boolean when) {
		this.accepted = when;
	}

	/**
	 * Example: status 1 with hasFullUpdate true and hasPatchUpdate false gives 1; status 0 gives
	 * -1 whatever the flags.
	 */
	public int getUpdateType() {
		if (!isSuccess()) {
			return -1;// fail
		} else if (!hasFullUpdate && !hasPatchUpdate) {
			return 0;// no - ok
		} else if (hasFullUpdate && !hasPatchUpdate) {
			return 1;// full - ok
		} else if (hasFullUpdate && hasPatchUpdate) {
			return 2;// full with patch - ok
		} else if (!hasFullUpdate && hasPatchUpdate) {
			return 3;// patch - ok
		}
		return 0;
	}

	public boolean canInstall() { // can install new patchs
		return patchProvider != null && patchProvider.hasWidgets();
	}

	public boolean isAccepted() {
		return this.accepted;
	}

	public boolean isNoUpdate() {
		return getUpdateType() == 0;
	}

	public boolean isSuccess() {
		return this.status == 1;
	}
}
