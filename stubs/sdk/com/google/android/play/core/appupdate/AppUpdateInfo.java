// Stand-in for Play Core's in-app update: what the store said of this app.
package com.google.android.play.core.appupdate;

/**
 * Only four values here; Play Core's class also has isUpdateTypeAllowed and byte counts.
 */
public class AppUpdateInfo {
    private final String packageName;
    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;

    AppUpdateInfo(String packageName, int updateAvailability, int installStatus, int availableVersionCode) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.availableVersionCode = availableVersionCode;
    }

    public String packageName() {
        return packageName;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
