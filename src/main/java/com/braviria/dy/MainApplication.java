package com.braviria.dy;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Runs before any activity, so the shared ImageLoader is configured before any screen requests an
 * image.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "BraviRia/Cache");
		// The folder keeps at most 50 Mb, dropping the least recently used images first. Should it
		// not open, the loader makes its own cache of that size.
		DiskCache diskCache = null;
		try {
			diskCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Priority NORM_PRIORITY - 2 = 3 keeps loader threads below the UI thread's 5; LIFO serves
		// the most recent request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.discCache(diskCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
