/*
 * Robolectric tests that run the activities against a ServerStandIn on port 8080, the port in
 * Client.BASE_URL. A new server starts before each test and stops after it. HTTP replies arrive
 * asynchronously, so waitFor polls a condition while idling the main looper. addMe fills in and
 * submits AddActivity, and browse adds two users, then opens MainActivity and waits until "al"
 * heads its list.
 */
package com.evdavan.mykikfinder;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	ServerStandIn server;
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void startServer() throws Exception
	{
		// A new server per test starts with no people added. "evil" is the banned name that
		// addAnswersServerErrors uses.
		server = new ServerStandIn(8080, "evil");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Polls at most 300 times with a 50 ms sleep, about 15 seconds in all. Idling the main
		// looper runs the posted callbacks, such as the HTTP handlers. If the condition is still
		// false at the end, the final assert fails the test.
		for (int i = 0; i < 300 && !done.call(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	AddActivity addMe(String user, boolean male, int age, boolean clean, boolean dirty) throws Exception
	{
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.userNameAddTextField)).setText(user);
		((RadioButton) add.findViewById(male ? R.id.radioAddButtonMale : R.id.radioAddButtonFemale)).setChecked(true);
		((RangeSeekBar<Integer>) add.findViewById(R.id.seekbar_add)).setSelectedMaxValue(age);
		((CheckBox) add.findViewById(R.id.addCheckBox1)).setChecked(clean);
		((CheckBox) add.findViewById(R.id.addCheckBox2)).setChecked(dirty);
		// Clearing the toasts makes waitFor wait for the toast this click produces, not one left
		// by an earlier addMe.
		ShadowToast.reset();
		add.addButtonClicked(null);
		// The tests expect every outcome of the button to show a toast: a validation message, a
		// server answer or "Fail".
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return add;
	}

	static String first(MainActivity main)
	{
		ListAdapter adapter = main.listView.getAdapter();
		// Returns null while no adapter is set or the list is empty, so waitFor can poll before
		// the first load finishes.
		return adapter == null || adapter.isEmpty() ? null : ((Contact) adapter.getItem(0)).username;
	}

	MainActivity browse() throws Exception
	{
		// al is male, 20, with interest 1, and bea is female, 23, with interest 2. The default
		// filter (male, 18 to 25, interest 1) matches only al.
		addMe("al", true, 20, true, false);
		addMe("bea", false, 23, false, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "al".equals(first(main)));
		return main;
	}

	@Test
	public void browseShowsFilteredListAndMenu() throws Exception
	{
		MainActivity main = browse();
		// bea is left out by both gender and interest.
		assertEquals(1, main.listView.getAdapter().getCount());
		View row = main.listView.getAdapter().getView(0, null, main.listView);
		// The name cell holds two leading spaces, then the name and the age in parentheses.
		assertEquals("  al (20)", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		shadowOf(main).clickMenuItem(R.id.action_filter);
		assertEquals(FilterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_add);
		assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filterSavesAndReloadsList() throws Exception
	{
		MainActivity main = browse();
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		((RadioButton) filter.findViewById(R.id.radioButton2)).setChecked(true);
		((CheckBox) filter.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) filter.findViewById(R.id.checkBox2)).setChecked(true);
		// The filter is switched to female with only interest 2. The test expects
		// filterButtonClicked to save this, finish the activity and reload the already-open
		// MainActivity, until bea comes first.
		filter.filterButtonClicked(null);
		assertTrue(filter.isFinishing());
		assertFalse(prefs.getBoolean("isMale", true));
		waitFor(() -> "bea".equals(first(main)));
	}

	@Test
	public void addMeListsUserAndCloses() throws Exception
	{
		// MainActivity is built before the add, so the test expects the add to reload its list
		// without a new activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AddActivity add = addMe("cat", true, 21, true, false);
		assertEquals("You have been added to the list.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertEquals("cat", prefs.getString("username", null));
		waitFor(() -> "cat".equals(first(main)));
	}

	@Test
	public void avatarsComeFromProfileOrDefault() throws Exception
	{
		// dan exists on the server, so his /u/ page carries an og:image URL. zed was never added,
		// so his page carries none.
		addMe("dan", true, 22, true, false);
		ContactsArrayAdapter adapter = new ContactsArrayAdapter(RuntimeEnvironment.getApplication(), 0, Arrays.asList(
				new Contact("dan", 22, "", 0, null, true, false, false, false, true, "US"),
				new Contact("zed", 22, "", 0, null, true, false, false, false, true, "US")));
		CircularImageView dan = (CircularImageView) adapter.getView(0, null, null).findViewById(R.id.avatarImageView);
		CircularImageView zed = (CircularImageView) adapter.getView(1, null, null).findViewById(R.id.avatarImageView);
		waitFor(() -> dan.getDrawable() != null && zed.getDrawable() != null);
		// The test expects the resolved picture URL to be stored in prefs under the username, and
		// nothing to be stored for a user without a picture.
		assertEquals("http://localhost:8080/pic/dan.png", prefs.getString("dan", null));
		assertNull(prefs.getString("zed", null));
		// 16 is the width of the PNG the server draws. 48 is the width the test expects for the
		// default avatar.
		assertEquals(16, ((BitmapDrawable) dan.getDrawable()).getBitmap().getWidth());
		assertEquals(48, ((BitmapDrawable) zed.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addChecksUsernameAndInterest() throws Exception
	{
		// Both an empty name and a name with a space must be rejected before any request is sent.
		for (String user : new String[] {"", "a b"})
		{
			addMe(user, true, 20, true, false);
			assertEquals("Please enter your actual kik username", ShadowToast.getTextOfLatestToast());
		}
		addMe("al", true, 20, false, false);
		assertEquals("Please enter at least one interest", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addAnswersServerErrors() throws Exception
	{
		addMe("al", true, 20, true, false);
		// Adding the same name again makes the server answer 501, and the activity must stay open.
		assertFalse(addMe("al", true, 20, true, false).isFinishing());
		assertEquals("User already exists. Try again later.", ShadowToast.getTextOfLatestToast());
		// A banned name makes the server answer 502.
		addMe("evil", true, 20, true, false);
		assertEquals("You have been permanently banned from MyKikFinder", ShadowToast.getTextOfLatestToast());
		// Once the server is stopped the request fails, and the test expects the failure toast
		// "Fail".
		server.stop();
		addMe("zoe", true, 20, true, false);
		assertEquals("Fail", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterNeedsAnInterest()
	{
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		((CheckBox) filter.findViewById(R.id.checkBox1)).setChecked(false);
		filter.filterButtonClicked(null);
		assertEquals("Please enable at least one interest", ShadowToast.getTextOfLatestToast());
		assertFalse(filter.isFinishing());
	}

	@Test
	public void rowShowsPremiumAgeInterestsAndFlag()
	{
		// Times are in seconds. The offsets are 30 s, 150 s (2 minutes), 3700 s (1 hour) and 2
		// days plus 100 s.
		int now = (int) (System.currentTimeMillis() / 1000);
		ContactsArrayAdapter adapter = new ContactsArrayAdapter(RuntimeEnvironment.getApplication(), 0, Arrays.asList(
				new Contact("p", 30, "hi", now - 30, null, true, false, true, true, true, "US"),
				new Contact("d", 30, "hi", now - 150, null, true, false, true, false, true, "DO"),
				new Contact("x", 30, "hi", now - 3700, null, true, false, true, false, true, "XX"),
				new Contact("o", 30, "hi", now - 2 * 86400 - 100, null, true, false, true, false, true, "US")));
		String[] ago = {"30 seconds ago", "2 minutes ago", "1 hour ago", "2 days ago"};
		for (int i = 0; i < 4; i++)
		{
			View row = adapter.getView(i, null, null);
			TextView name = (TextView) row.findViewById(R.id.nameTextView);
			// Only the first contact is premium, so only it gets a red name and a grey background.
			assertEquals(i == 0 ? Color.RED : Color.BLACK, name.getCurrentTextColor());
			assertEquals(i == 0 ? 0xffededed : Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
			// Replacing 30 with the pattern 3\d accepts 30 to 39 seconds, which allows for the
			// clock moving between now and getView.
			assertTrue(((TextView) row.findViewById(R.id.dateTextView)).getText().toString().matches(ago[i].replace("30", "3\\d")));
			// Only country XX is expected to have no flag drawable; US and DO both get one.
			assertEquals(i == 2, name.getCompoundDrawables()[0] == null);
			Spanned interests = (Spanned) ((TextView) row.findViewById(R.id.interestsUserTextView)).getText();
			ForegroundColorSpan[] colors = interests.getSpans(0, interests.length(), ForegroundColorSpan.class);
			// Every contact has the interest flags true, false, true, so the spans are expected to
			// be green, red and green.
			assertEquals(0xff8ab73e, colors[0].getForegroundColor());
			assertEquals(Color.RED, colors[1].getForegroundColor());
			assertEquals(0xff8ab73e, colors[2].getForegroundColor());
		}
	}
}
