package expo.modules.camera;

import device.DeviceInfo;

/**
 * Both arrays are built once at class load, and each getter returns that same array instance.
 */
public abstract class CameraConstants {
    private static final String[] events;
    private static final String[] permissions;

    static {
        String[] strArr = {"onCameraReady", "onMountError", "onBarcodeScanned", "onFacesDetected", "onFaceDetectionError", "onPictureSaved", "onAvailableLensesChanged"};
        events = strArr;
        // The headset camera permission is added only where isHorizonOs() reports true.
        String[] strArr2 = DeviceInfo.INSTANCE.isHorizonOs() ? new String[]{"android.permission.CAMERA", "horizonos.permission.HEADSET_CAMERA"} : new String[]{"android.permission.CAMERA"};
        permissions = strArr2;
    }

    public static final String[] getEvents() {
        return events;
    }

    public static final String[] getPermissions() {
        return permissions;
    }
}
