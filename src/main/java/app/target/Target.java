/*
 * Describes a receiver of an image load: callbacks for start, failure, a ready resource and
 * clearing, a size exchange through SizeCallback, and the ImageRequest attached to it.
 */
package app.target;

import app.lifecycle.LifecycleAware;
import app.request.ImageRequest;
import app.transition.ResourceTransition;

import android.graphics.drawable.Drawable;

public interface Target extends LifecycleAware {
    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(Object resource, ResourceTransition transition);

    void onLoadCleared(Drawable placeholder);

    void getSize(SizeCallback callback);

    void removeSizeCallback(SizeCallback callback);

    void setRequest(ImageRequest request);

    ImageRequest getRequest();
}
