/*
 * Sets up process-wide singletons at startup: the shared image loader with an AuthImageDownloader,
 * the RongIM client, and WifiHelper. Code elsewhere can then call WifiHelper.getInstance() without
 * it throwing.
 */
package com.veldebex.glass;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldebex.glass.utils.WifiHelper;
import com.veldebex.glass.widget.AuthImageDownloader;

import io.rong.imlib.RongIMClient;

public class GlassApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderConfiguration mImageLoaderConfiguration = new ImageLoaderConfiguration
                .Builder(this).imageDownloader(new AuthImageDownloader(this)).build();
        ImageLoader.getInstance().init(mImageLoaderConfiguration);
        RongIMClient.init(this);
        WifiHelper.init(this);

    }
}
