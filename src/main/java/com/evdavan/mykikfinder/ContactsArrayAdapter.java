/*
 * Turns a list of Contact into list rows. getView inflates a new conversations_row for each
 * position and fills name, age, flag, relative time, description, avatar and a three-part interest
 * line. Premium rows get different colors. Avatars use a URL cached in default SharedPreferences
 * under the username when one exists; otherwise KikPicLoader fetches it and caches it under the
 * same key, so later rows for that user skip the network.
 */
package com.evdavan.mykikfinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsArrayAdapter extends ArrayAdapter<Contact> {

	private final Context context;
	/**
	 * The same list object handed to super; getView reads every contact from this field.
	 */
	public List<Contact> contacts;
	ImageLoader imageLoader;
	SharedPreferences prefs;

	public ContactsArrayAdapter(Context context, int resource, List<Contact> objects) {
		super(context, -1, objects);
		this.context = context;
		this.contacts = objects;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * One view type per item, so the list never reuses one contact's row for another; 5 contacts
	 * give 5 types, and an empty list still reports 1 because the count has to be at least 1.
	 */
	@Override
	public int getViewTypeCount() {
		return getCount() >= 1 ? getCount() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * convertView is ignored; every call inflates a fresh row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.conversations_row, parent, false);

		TextView nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
		TextView timeStampTextView = (TextView) rowView.findViewById(R.id.dateTextView);
		TextView messageTextView = (TextView) rowView.findViewById(R.id.messageTextView);
		TextView interestsTextView = (TextView) rowView.findViewById(R.id.interestsUserTextView);

		CircularImageView imageView = (CircularImageView) rowView.findViewById(R.id.avatarImageView);
		nameTextView.setText(contacts.get(position).username + " (" + contacts.get(position).age + ")");

		// country must be non-null; lowercased to match drawable resource names, e.g. "US" becomes
		// "us".
		String cc = contacts.get(position).country.toLowerCase();

		// Resource names must be valid Java identifiers and "do" is a keyword, so that flag is
		// looked up as "doo".
		if (cc.equals("do"))
		{
			cc="doo";
		}

		// getIdentifier returns 0 when no drawable has that name, leaving the name without a flag;
		// when one exists the two leading spaces separate the text from the flag.
		if (context.getResources().getIdentifier(cc, "drawable", context.getPackageName()) != 0)
		{
			nameTextView.setText("  " + contacts.get(position).username + " (" + contacts.get(position).age + ")");
			nameTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getIdentifier(cc, "drawable", context.getPackageName()), 0, 0, 0);
		}

		if (contacts.get(position).premium)
		{
			nameTextView.setTextColor(Color.parseColor("#FF0000"));
			timeStampTextView.setTextColor(Color.parseColor("#FF0000"));
			rowView.setBackgroundColor(Color.parseColor("#ededed"));
			imageView.setBorderColor(Color.parseColor("#FF0000"));
		}
		else
		{
			nameTextView.setTextColor(Color.parseColor("#000000"));
			timeStampTextView.setTextColor(Color.parseColor("#a3a3a3"));
			rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// Alpha 00 makes the border fully transparent for non-premium rows.
			imageView.setBorderColor(Color.parseColor("#00FF0000"));
		}

		// Seconds since the entry was made: now in seconds minus the timestamp, e.g. now 1000 and
		// timestamp 100 give 900, shown as "15 minutes ago".
		String time = getTimeAsString((int) ((System.currentTimeMillis() / 1000) - contacts.get(position).timestamp));
		timeStampTextView.setText(time);
		messageTextView.setText(contacts.get(position).description);

		// A URL stored under the username by KikPicLoader is shown directly, without starting a
		// new download.
		if (prefs.getString(contacts.get(position).username, null) != null)
		{
			imageLoader.displayImage(prefs.getString(contacts.get(position).username, null), imageView);
		}
		else
		{
			new KikPicLoader().pictureForUsername(context, imageView, contacts.get(position).username);
		}


		String coloredInterest1;
		String coloredInterest2;
		String coloredInterest3;

		// Every interest is always listed; set ones use the accent color and unset ones red,
		// joined with " | " and rendered as HTML.
		if (contacts.get(position).interest1)
		{
			coloredInterest1 = "<font color=#8ab73e>Clean chat</font>";
		}
		else
		{
			coloredInterest1 = "<font color=#FF0000>Clean chat</font>";
		}
		if (contacts.get(position).interest2)
		{
			coloredInterest2 = "<font color=#8ab73e>Dirty chat</font>";
		}
		else
		{
			coloredInterest2 = "<font color=#FF0000>Dirty chat</font>";
		}
		if (contacts.get(position).interest3)
		{
			coloredInterest3 = "<font color=#8ab73e>Share pics</font>";
		}
		else
		{
			coloredInterest3 = "<font color=#FF0000>Share pics</font>";
		}

		String finalString = coloredInterest1 + " | " + coloredInterest2 + " | " + coloredInterest3;


		interestsTextView.setText(Html.fromHtml(finalString));
		return rowView;
	}

	/**
	 * Picks the largest fitting unit, with integer division truncating: 59 gives "59 seconds ago",
	 * 3599 gives "59 minutes ago", 7200 gives "2 hours ago", 90000 gives "1 day ago". Zero or
	 * negative ages, e.g. from clock skew, give "0 seconds ago", and the last test always holds
	 * when reached, so the result is never null.
	 */
	private String getTimeAsString(int seconds) {
		String result = null;
		if (seconds < 1) {
			result = "0 seconds ago";
		} else if (seconds < 60) {
			result = seconds == 1 ? "1 second ago" : String.format("%s seconds ago", seconds);
		} else if (seconds < 60 * 60) {
			result = (seconds / 60) == 1 ? "1 minute ago" : String.format("%s minutes ago", (seconds / 60));
		} else if (seconds < 60 * 60 * 24) {
			result = (seconds / 3600) == 1 ? "1 hour ago" : String.format("%s hours ago", (seconds / 3600));
		} else if (seconds >= 60 * 60 * 24) {
			result = (seconds / 86400) == 1 ? "1 day ago" : String.format("%s days ago", (seconds / 86400));
		}
		return result;
	}
}
