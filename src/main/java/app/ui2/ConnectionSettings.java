package app.ui2;

/**
 * Connection settings that the field scene reads each frame.
 */
public class ConnectionSettings {
    // 1 sends a keep-alive to the server on every frame of the field; 0 leaves it to the traffic.
    public static int keepAlive = 0;
}
