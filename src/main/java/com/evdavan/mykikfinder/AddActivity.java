/*
 * Lets the user publish their own profile. onCreate fills the form from default SharedPreferences
 * keys (username, AddIsMale, AddIsFemale, AddAge, addInterest1..3, description). addButtonClicked
 * checks the form, writes the same keys back through the shared editor, then posts them with
 * gender, premium flag, device MAC and locale country to add.php via Client. On the server code
 * "200" it refreshes MyApplication, then either shows the interstitial, whose close listener
 * finishes the activity, or finishes directly. The BillingProcessor made in onCreate is queried by
 * both the click handler and the response callback, and onDestroy releases it.
 */
package com.evdavan.mykikfinder;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.florescu.android.rangeseekbar.RangeSeekBar;

public class AddActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

	/**
	 * Created in onCreate and released in onDestroy; asked about the "premium" product both before
	 * the request and again inside the success callback.
	 */
	BillingProcessor bp;
	/**
	 * Loaded in onCreate and reloaded after every close, so an ad is usually ready when a
	 * non-premium add succeeds.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * Opened once in onCreate on the default preferences; addButtonClicked stages every form value
	 * on it and commits them with a single apply.
	 */
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor= prefs.edit();

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		// Create ad request.
		requestNewInterstitial();

		// Closing the ad both queues the next ad and ends the activity, so for non-premium users
		// the ad close is what returns to the previous screen.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
				finish();
			}
		});

		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		bp = new BillingProcessor(this, base64EncodedPublicKey, this);
		// Defaults when a key is absent: no username, male checked, age 18, only the first
		// interest checked, no description.
		String user = prefs.getString("username", null);
		Boolean isMale = prefs.getBoolean("AddIsMale", true);
		Boolean isFemale = prefs.getBoolean("AddIsFemale", false);
		Integer age = prefs.getInt("AddAge", 18);

		Boolean int1 = prefs.getBoolean("addInterest1", true);
		Boolean int2 = prefs.getBoolean("addInterest2", false);
		Boolean int3 = prefs.getBoolean("addInterest3", false);
		String desc = prefs.getString("description", null);

		// The layout must be set before any findViewById below; the preference reads above touch
		// no views, so they can come first.
		setContentView(R.layout.activity_add);

		RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.seekbar_add);
		// Only the max thumb of the range bar stands for the single age; addButtonClicked reads
		// the same max value back.
		rangeSeekBar.setSelectedMaxValue(age);
		((EditText) findViewById(R.id.userNameAddTextField)).setText(user);
		((EditText) findViewById(R.id.userNameAddTextField)).setSelection(((EditText) findViewById(R.id.userNameAddTextField)).getText().length());
		((RadioButton) findViewById(R.id.radioAddButtonMale)).setChecked(isMale);
		((RadioButton) findViewById(R.id.radioAddButtonFemale)).setChecked(isFemale);
		((CheckBox) findViewById(R.id.addCheckBox1)).setChecked(int1);
		((CheckBox) findViewById(R.id.addCheckBox2)).setChecked(int2);
		((CheckBox) findViewById(R.id.addCheckBox3)).setChecked(int3);

		EditText edit = (EditText) findViewById(R.id.userNameAddTextField);
		EditText editDesc = (EditText) findViewById(R.id.descriptionEditText);

		Drawable drawable = edit.getBackground();

		// SRC_ATOP keeps the drawable's shape and paints it in this color, tinting only the
		// username field's background.
		int primaryColor = Color.parseColor("#8ab73e");
		drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

		editDesc.setText(desc);
		// Puts the cursor after the restored text instead of at the start.
		editDesc.setSelection(editDesc.getText().length());
	}

	@Override
	protected void onDestroy()
	{
		bp.release();
		super.onDestroy();
	}

	public void addButtonClicked(View view)
	{
		String username = ((EditText) findViewById(R.id.userNameAddTextField)).getText().toString().trim();
		boolean isMale = (((RadioButton) findViewById(R.id.radioAddButtonMale)).isChecked());
		boolean isFemale = ((RadioButton) findViewById(R.id.radioAddButtonFemale)).isChecked();
		RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.seekbar_add);
		boolean interest1 = ((CheckBox) findViewById(R.id.addCheckBox1)).isChecked();
		boolean interest2 = ((CheckBox) findViewById(R.id.addCheckBox2)).isChecked();
		boolean interest3 = ((CheckBox) findViewById(R.id.addCheckBox3)).isChecked();
		// Trimmed and stripped of CR and LF so the description is stored and sent as one line,
		// e.g. "hi\nthere" becomes "hithere".
		String description = ((EditText) findViewById(R.id.descriptionEditText)).getText().toString().trim().replaceAll("[\n\r]","");

		// usernames may not contain whitespace
		Pattern pattern = Pattern.compile("\\s");
		Matcher matcher = pattern.matcher(username);
		// find() succeeds on any single whitespace character, so "john doe" is rejected while "
		// john " passes as "john" after the trim above.
		boolean found = matcher.find();

		// Empty or whitespace-containing usernames fall to the toast in the else branch; nothing
		// is saved or sent.
		if (!username.isEmpty() && !found)
		{
			// At least one interest is required; if none is checked nothing is saved or sent.
			if (!interest1 && !interest2 && !interest3)
			{
				Toast.makeText(this, "Please enter at least one interest", Toast.LENGTH_SHORT).show();
			}

			else
			{
				// 18 is used only when the range bar view is missing.
				int age = 18;
				if (rangeSeekBar != null)
				{
					age = rangeSeekBar.getSelectedMaxValue();
				}
				// Preferences are saved before the request, so the form reopens with these values
				// even if the server rejects the entry or the request fails.
				editor.putString("username", username);
				editor.putBoolean("AddIsMale", isMale);
				editor.putBoolean("AddIsFemale", isFemale);
				editor.putInt("AddAge", age);
				editor.putBoolean("addInterest1", interest1);
				editor.putBoolean("addInterest2", interest2);
				editor.putBoolean("addInterest3", interest3);
				editor.putString("description", description);
				editor.apply();
				WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo info = manager.getConnectionInfo();
				String address = info.getMacAddress();
				// Loads owned purchases before checking the "premium" product, whose result goes
				// out as the premium flag.
				bp.loadOwnedPurchasesFromGoogle();
				boolean premium = false;
				if (bp.isPurchased("premium"))
				{
					premium = true;
				}

				RequestParams params = new RequestParams();
				params.put("user", username);
				params.put("age", age);

				String gend;

				// Gender comes from the male button alone: anything else, including neither button
				// checked, is sent as "female".
				if (isMale)
				{
					gend = "male";
				}
				else
				{
					gend = "female";
				}
				params.put("gend", gend);
				// Booleans are sent as 1 or 0.
				params.put("int1", interest1 ? 1 : 0);
				params.put("int2", interest2 ? 1 : 0);
				params.put("int3", interest3 ? 1 : 0);
				params.put("premium",premium ? 1 : 0);
				params.put("desc", description);
				params.put("macadress", address);
				// Region code of the default locale, e.g. "US"; the list adapter lowercases such
				// codes to find a flag drawable.
				params.put("cc", Locale.getDefault().getCountry());

				Client.post("add.php",params,new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						String serverResponse = null;
						try {
							// If decoding fails serverResponse stays null and none of the codes
							// below are handled.
							serverResponse = new String(response, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (serverResponse != null) {
							// The body is compared to fixed code strings; any other body,
							// including one with trailing whitespace, shows nothing and leaves the
							// activity open.
							if (serverResponse.equals("200")) {
								Toast.makeText(AddActivity.this, "You have been added to the list.", Toast.LENGTH_LONG).show();
								MyApplication myApp = (MyApplication) getApplicationContext();
								myApp.refresh();
								if (!bp.isPurchased("premium"))
								{
									// If the ad has not loaded yet the activity finishes at once
									// rather than waiting for it.
									if (mInterstitialAd.isLoaded())
									{
										mInterstitialAd.show();
									}
									else
									{
										finish();
									}
								}
								else
								{
									finish();
								}
							}
							// Error codes only show a toast and keep the activity open so the user
							// can try again.
							if (serverResponse.equals("500")) {
								Toast.makeText(AddActivity.this, "Unknown database error. Try again later...", Toast.LENGTH_LONG).show();
							}
							if (serverResponse.equals("501")) {
								Toast.makeText(AddActivity.this, "User already exists. Try again later.", Toast.LENGTH_LONG).show();
							}
							if (serverResponse.equals("502")) {
								Toast.makeText(AddActivity.this, "You have been permanently banned from MyKikFinder", Toast.LENGTH_LONG).show();
							}
							if (serverResponse.equals("100")) {
								Toast.makeText(AddActivity.this, "Database error. Shit is on fire...try again later.", Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						// Any network or HTTP failure gives one generic toast; the form values
						// were already saved above.
						Toast.makeText(AddActivity.this, "Fail", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onRetry(int retryNo) {

					}
				});

			}
		}

		else
		{
			Toast.makeText(this, "Please enter your actual kik username", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a request with a test device id and starts loading it into mInterstitialAd; called
	 * from onCreate and from the close listener.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The Up arrow finishes this activity without saving the form.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * The billing callbacks do nothing; premium status is read on demand through isPurchased.
	 */
	@Override
	public void onProductPurchased(String s, TransactionDetails transactionDetails) {

	}

	@Override
	public void onPurchaseHistoryRestored() {

	}

	@Override
	public void onBillingError(int i, Throwable throwable) {

	}

	@Override
	public void onBillingInitialized() {

	}
}
