/*
 * Shows the list of contacts. On creation it registers itself with MyApplication so a later
 * refresh can reload it, then loadList posts the filter stored in the default SharedPreferences to
 * list.php. Each object in the returned JSON array becomes a Contact, and the whole list is bound
 * to the ListView. The options menu opens FilterActivity or AddActivity.
 */
package com.evdavan.mykikfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.listView);
		((MyApplication) getApplicationContext()).mainActivity = this;
		loadList();
	}

	public void loadList()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		RequestParams params = new RequestParams();
		// With no saved filter the request asks for males aged 18 to 25 with only interest 1.
		// Gender goes out as "male" or "female" and each interest as 1 or 0.
		params.put("gend", prefs.getBoolean("isMale", true) ? "male" : "female");
		params.put("min", prefs.getInt("ageMin", 18));
		params.put("max", prefs.getInt("ageMax", 25));
		params.put("int1", prefs.getBoolean("interest1", true) ? 1 : 0);
		params.put("int2", prefs.getBoolean("interest2", false) ? 1 : 0);
		params.put("int3", prefs.getBoolean("interest3", false) ? 1 : 0);

		Client.post("list.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				List<Contact> contacts = new ArrayList<Contact>();
				try {
					// A JSONException stops parsing at the bad object, but the adapter is still
					// set below, so contacts parsed before it are shown. For example, if the third
					// object lacks "cc", only the first two are listed.
					JSONArray array = new JSONArray(new String(response));
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject c = array.getJSONObject(i);
						// The fifth Contact argument is always null here. Interest and premium
						// flags are true only for the integer 1, and gender is true only for
						// "male".
						contacts.add(new Contact(c.getString("user"), c.getInt("age"), c.getString("desc"), c.getInt("timestamp"), null, c.getInt("int1") == 1, c.getInt("int2") == 1, c.getInt("int3") == 1, c.getInt("premium") == 1, c.getString("gend").equals("male"), c.getString("cc")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A new adapter replaces the old one on every successful reply, so an empty array
				// clears the list.
				listView.setAdapter(new ContactsArrayAdapter(MainActivity.this, R.layout.conversations_row, contacts));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// On a failed request the current adapter stays as it was.
				Toast.makeText(MainActivity.this, "Fail", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_filter:
				startActivity(new Intent(this, FilterActivity.class));
				return true;
			case R.id.action_add:
				startActivity(new Intent(this, AddActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
