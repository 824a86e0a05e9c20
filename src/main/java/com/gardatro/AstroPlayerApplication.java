/*
 * Configures the shared image loader once at process start and keeps a handle to it for callers of
 * getImageLoader.
 */
package com.gardatro;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application class of the app.<br>
 * It initializes imageLoader (its config too)
 *
 */
public class AstroPlayerApplication extends Application {

	ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Images are held in memory at no more than 48x48, one size per image, in a
		// frequency-limited cache capped at 2097152 bytes (2 MB). Three loader threads run at
		// priority 1.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(48, 48)
			.threadPoolSize(3)
			.threadPriority(1)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2097152))
			.writeDebugLogs()
			.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config); // Do it on Application start
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
}
