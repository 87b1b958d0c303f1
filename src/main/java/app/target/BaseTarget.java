/*
 * Gives Target implementations a fixed size reported straight to size callbacks, storage for the
 * current request, and empty lifecycle and load hooks for subclasses to override.
 */
package app.target;

import app.imaging.ImageUtil;
import app.request.ImageRequest;

import android.graphics.drawable.Drawable;

public abstract class BaseTarget implements Target {
    private final int width;
    private final int height;
    private ImageRequest request;

    public BaseTarget() {
        // Integer.MIN_VALUE for both sides must pass the same ImageUtil.isValidDimensions check as
        // explicit sizes.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public final void getSize(SizeCallback cb) {
        // The callback is answered at once, so no callback is ever left pending for
        // removeSizeCallback to drop.
        cb.onSizeReady(width, height);
    }

    @Override
    public final void removeSizeCallback(SizeCallback cb) {}

    @Override
    public final void setRequest(ImageRequest request) {
        this.request = request;
    }

    @Override
    public final ImageRequest getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onLoadStarted(Drawable placeholder) {}

    @Override
    public void onLoadFailed(Drawable errorDrawable) {}

    public BaseTarget(int width, int height) {
        if (!ImageUtil.isValidDimensions(width, height))
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + width + " and height: " + height);
        this.width = width;
        this.height = height;
    }
}
