/*
 * Runs once per process before any screen: it stores itself in a static field and sets up the
 * ImageLoader singleton with its default configuration. It also keeps a cached thread pool in a
 * static field for shared use.
 */
package me.pritenia.jichusell;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application: holds the shared thread pool and initialises the image loader.
 */
public class MyApplication extends Application {

	private static MyApplication application;
	public static ExecutorService executorService = Executors.newCachedThreadPool();

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getApplication() {
		return application;
	}
}
