/*
 * Passes the context to Universal Image Loader's BaseImageDownloader and adds nothing else, so
 * downloads keep the base class's handling.
 */
package com.veldebex.glass.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader: images that the expert sends come from the server over http.
 */
public class AuthImageDownloader extends BaseImageDownloader {
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
