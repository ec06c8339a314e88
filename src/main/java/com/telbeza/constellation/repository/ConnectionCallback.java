package com.telbeza.constellation.repository;

/**This class is for callback communication between service and app
 *
 */

public interface ConnectionCallback {
    /**
     * Called once the service connection is established.
     */
    void onConnected();
    /**
     * Called when the service connection is lost.
     */
    void onDisconnected();
}
