package device;

import android.os.Build;

/**
 * Facts about the device the app runs on, used the way a Kotlin object is: DeviceInfo.INSTANCE.
 */
public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    /**
     * True on Meta Horizon OS devices (the Quest headsets), told by the manufacturer Build reports.
     */
    public boolean isHorizonOs() {
        return "Oculus".equalsIgnoreCase(Build.MANUFACTURER) || "Meta".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
