/*
 * Callback for binary responses: onData delivers a buffer with its byte count, and onComplete
 * delivers a PHError.
 */
package listeners;

import java.nio.ByteBuffer;

import error.PHError;

public interface BinaryListener {
    void onComplete(PHError error);

    void onData(ByteBuffer data, int sizeBytes);
}
