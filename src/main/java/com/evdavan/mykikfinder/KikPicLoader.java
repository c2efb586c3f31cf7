/*
 * Finds a user's avatar URL off the UI thread and shows it in the given CircularImageView.
 * pictureForUsername stores the context, view and preferences editor in fields, then starts
 * LoadImage, whose doInBackground returns a URL and whose onPostExecute displays it with the
 * shared ImageLoader. A URL cached under the username is used directly; otherwise the user's
 * public profile page is downloaded, its og:image tag supplies the URL, and that URL is cached. A
 * miss or an I/O error falls back to the bundled default_picture.
 */
package com.evdavan.mykikfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KikPicLoader {

	CircularImageView imageView;
	Bitmap bitmap;
	ProgressDialog pDialog;
	ImageLoader imageLoader;
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Fields are overwritten on every call, so each loader instance serves one request;
	 * ContactsArrayAdapter creates a new one per row.
	 */
	public void pictureForUsername(Context context,CircularImageView imageView, String username)
	{
		this.context = context;
		this.imageView = imageView;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = prefs.edit();
		imageLoader = ImageLoader.getInstance();
		new LoadImage().execute(username);
	}

	private class LoadImage extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			String url = "drawable://" + R.drawable.default_picture;
			if (prefs.getString(args[0], null) != null)
			{
				url = prefs.getString(args[0], null);
			}
			else
			{
				try {
					URL link = new URL("http://www.kik.com/u/" + args[0]);
					URLConnection conn = link.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String inputLine = "";
					try {
						// Lines are joined without separators, so the patterns below match against
						// one continuous string.
						while ((inputLine = in.readLine()) != null)
						{
							sb.append(inputLine);
						}
					} finally {
						in.close();
					}

					String result = sb.toString();

					Pattern generator = Pattern.compile("<meta name=\"generator\" value=\"\"/>");
					Pattern picturePattern = Pattern.compile("<meta property=\"og:image\" content=\"([^\"]*)\"/>");

					Matcher generatorMatch = generator.matcher(result);
					Matcher pictureMatch = picturePattern.matcher(result);

					// A page carrying the empty generator tag counts as having no picture and is
					// not cached, so it is fetched again next time.
					if (generatorMatch.find())
					{
						url = "drawable://" + R.drawable.default_picture;
					}
					else if (pictureMatch.find())
					{
						// Only a found picture URL is cached; the default is never stored under
						// the username.
						url = pictureMatch.group(1);
						editor.putString(args[0], url);
						editor.apply();
					}
					else
					{
						url = "drawable://" + R.drawable.default_picture;
					}


				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				}
			}
			return url;
		}

		/**
		 * Runs on the UI thread, so the image view can be updated here.
		 */
		protected void onPostExecute(String result) {
			imageLoader.displayImage(result, imageView);
		}
	}

}
