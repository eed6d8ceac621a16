/*
 * Base callback interface that the REST listeners extend: a raw string on success, an integer
 * error code, or an unauthorized signal.
 */
package com.telvarix.data.rest.interfaces;

public interface iRestCallback {

    void success(String result);
    void error(int err);
    void unAuthorized();
}
