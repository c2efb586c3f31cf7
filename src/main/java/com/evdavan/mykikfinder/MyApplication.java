/*
 * Sets up the shared ImageLoader with its default configuration when the app starts. It also holds
 * the last MainActivity created so refresh can reload that activity's list; before one exists,
 * refresh does nothing.
 */
package com.evdavan.mykikfinder;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	MainActivity mainActivity;

	@Override
	public void onCreate()
	{
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void refresh()
	{
		if (mainActivity != null)
		{
			mainActivity.loadList();
		}
	}
}
