/*
 * Plain data holder for one listed profile, filled only through the constructor and read field by
 * field by ContactsArrayAdapter; timestamp is in epoch seconds and country is a region code
 * matched against drawable names.
 */
package com.evdavan.mykikfinder;

public class Contact {

	public String username;
	public int age;
	public String description;
	public int timestamp;
	public String imageUrl;
	public boolean interest1 = false;
	public boolean interest2 = false;
	public boolean interest3 = false;
	public boolean premium = false;
	public boolean isMale;
	public String country;



	public Contact(String username, int age, String description, int timestamp, String imageUrl, boolean interest1, boolean interest2, boolean interest3,boolean premium,boolean isMale,String country) {
		this.username = username;
		this.age = age;
		this.description = description;
		this.timestamp = timestamp;
		this.imageUrl = imageUrl;
		this.interest1 = interest1;
		this.interest2 = interest2;
		this.interest3 = interest3;
		this.premium = premium;
		this.isMale = isMale;
		this.country = country;

	}
}
