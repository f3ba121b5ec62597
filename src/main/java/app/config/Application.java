package app.config;

/**
 * The frame timing of FrameTimer, under the name that some screens import.
 */
public abstract class Application extends FrameTimer {
}
