/*
 * Callback interface that receives a single string result, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

public interface ResultReady extends iRestCallback {
    void onResultReady(String Result);
}
