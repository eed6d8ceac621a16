/*
 * Callback interface that receives a list of news items, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.News;

import java.util.ArrayList;

public interface NewsReady extends iRestCallback {
    void onNewsReady(ArrayList<News> newsList);
}
