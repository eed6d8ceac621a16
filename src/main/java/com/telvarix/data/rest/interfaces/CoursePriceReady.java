/*
 * Callback interface that delivers a course price string, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

public interface CoursePriceReady extends iRestCallback {
    void onCoursePriceReady(String price);
}
