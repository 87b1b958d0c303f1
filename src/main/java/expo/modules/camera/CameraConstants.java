/*
 * Holds the camera view's event names and the runtime permissions it asks for, both fixed once
 * when the class loads. On Horizon OS devices a headset-camera permission is added to the standard
 * camera permission.
 */
package expo.modules.camera;

import device.DeviceInfo;

public abstract class CameraConstants {
    private static final String[] events;
    private static final String[] permissions;

    static {
        events = new String[]{"onCameraReady", "onMountError", "onBarcodeScanned", "onFacesDetected", "onFaceDetectionError", "onPictureSaved", "onAvailableLensesChanged"};
        permissions = DeviceInfo.INSTANCE.isHorizonOs() ? new String[]{"android.permission.CAMERA", "horizonos.permission.HEADSET_CAMERA"} : new String[]{"android.permission.CAMERA"};
    }

    public static final String[] getEvents() {
        return events;
    }

    public static final String[] getPermissions() {
        return permissions;
    }
}
