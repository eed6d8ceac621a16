/*
 * Single-method listener interface; TelvarixApplication stores one instance in a static field of
 * ConnectivityService.
 */
package com.telvarix.data.rest.interfaces;

public interface InternetConnection {
    void onConnected();
}
