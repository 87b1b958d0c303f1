package app.request;

/**
 * A request that loads an image into a target.
 */
public interface ImageRequest {
}
