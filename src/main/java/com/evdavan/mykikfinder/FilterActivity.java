/*
 * Edits the browse filter. onCreate restores gender, age range and three interests from default
 * SharedPreferences keys (isMale, isFemale, ageMin, ageMax, interest1..3) into the form.
 * filterButtonClicked writes them back, asks MyApplication to refresh and closes. These keys
 * differ from the Add-prefixed keys AddActivity uses, so changing the filter leaves the user's own
 * entry untouched.
 */
package com.evdavan.mykikfinder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class FilterActivity extends AppCompatActivity {

	/**
	 * Opened in onCreate; filterButtonClicked stages all filter values on it and commits them with
	 * one apply.
	 */
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor= prefs.edit();
		// Defaults when unset: male, ages 18 to 25, only the first interest.
		Boolean isMale = prefs.getBoolean("isMale",true);
		Boolean isFemale = prefs.getBoolean("isFemale",false);
		Integer min = prefs.getInt("ageMin",18);
		Integer max = prefs.getInt("ageMax",25);
		Boolean int1 = prefs.getBoolean("interest1",true);
		Boolean int2 = prefs.getBoolean("interest2",false);
		Boolean int3 = prefs.getBoolean("interest3",false);

		setContentView(R.layout.activity_filter);

		RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>)findViewById(R.id.rangebar_filter);
		// Both thumbs are used here, unlike AddActivity, which uses only the max thumb.
		rangeSeekBar.setSelectedMinValue(min);
		rangeSeekBar.setSelectedMaxValue(max);
		((RadioButton) findViewById(R.id.radioButton1)).setChecked(isMale);
		((RadioButton) findViewById(R.id.radioButton2)).setChecked(isFemale);
		((CheckBox) findViewById(R.id.checkBox1)).setChecked(int1);
		((CheckBox) findViewById(R.id.checkBox2)).setChecked(int2);
		((CheckBox) findViewById(R.id.checkBox3)).setChecked(int3);
	}

	public void filterButtonClicked(View view)
	{
		boolean isMale = (((RadioButton) findViewById(R.id.radioButton1)).isChecked());
		boolean isFemale = ((RadioButton) findViewById(R.id.radioButton2)).isChecked();
		RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>)findViewById(R.id.rangebar_filter);
		boolean interest1 = ((CheckBox) findViewById(R.id.checkBox1)).isChecked();
		boolean interest2 = ((CheckBox) findViewById(R.id.checkBox2)).isChecked();
		boolean interest3 = ((CheckBox) findViewById(R.id.checkBox3)).isChecked();
		// Same 18 to 25 fallback as the onCreate defaults, used only when the range bar view is
		// missing.
		int min = 18, max = 25;
		if (rangeSeekBar != null)
		{
			min = 	rangeSeekBar.getSelectedMinValue();
			max = rangeSeekBar.getSelectedMaxValue();
		}
		// All interests unchecked is rejected; nothing is saved and the activity stays open.
		if (!interest1 && !interest2 && !interest3)
		{
			Toast.makeText(this,"Please enable at least one interest",Toast.LENGTH_SHORT).show();
		}
		else
		{
			editor.putBoolean("isMale",isMale);
			editor.putBoolean("isFemale",isFemale);
			editor.putInt("ageMin",min);
			editor.putInt("ageMax",max);
			editor.putBoolean("interest1", interest1);
			editor.putBoolean("interest2",interest2);
			editor.putBoolean("interest3",interest3);
			// apply updates the in-memory preferences at once, so any preference read during the
			// refresh below already sees the new filter.
			editor.apply();
			MyApplication myApp = (MyApplication)getApplicationContext();
			myApp.refresh();

			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The Up arrow finishes without saving the filter.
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
}
