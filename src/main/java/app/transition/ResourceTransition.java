package app.transition;

/**
 * How a ready resource is shown in place of what was there before.
 */
public interface ResourceTransition {
}
