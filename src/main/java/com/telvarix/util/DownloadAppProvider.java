package com.telvarix.util;

import android.support.v4.content.FileProvider;

/**
 * Adds no behaviour to FileProvider; all file sharing comes from the base class.
 */
public class DownloadAppProvider extends FileProvider {

}
