/*
 * Robolectric tests for the lawyer finder and the screens reached from it: the list of lawyers
 * near the device, keyword search, the offline case, a lawyer's profile with its menu, and the
 * email form. nearby() sets the device's last known GPS location on the main screen and then
 * follows its list button, so every finder test starts with a list sorted by distance from that
 * point. The finder reads its latitude from the "latitute" extra, while the profile gets
 * "latitude", and the tests use each key as the screen reads it.
 */
package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LawyerTest extends ScreenHarness {

	/**
	 * The location is set after the main screen opens but before the button is clicked; starts
	 * made while opening are cleared, so follow(main) returns the finder.
	 */
	private Activity nearby() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.75);
		here.setLongitude(100.50);
		Activity main = open(MainActivity.class, "access_token", "T", "is_facebook_login", "false", "can_post", "false");
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.ListNameButton);
		return follow(main);
	}

	private ListView list(Activity search) {
		return (ListView) search.findViewById(R.id.SearchLawyerList);
	}

	private String name(Activity search, int position) {
		return text(row(list(search), position), R.id.ItemSearchLawyerName);
	}

	@Test
	public void theLawyersNearTheDeviceComeNearestFirst() throws Exception {
		Activity search = nearby();
		assertEquals("13.75", search.getIntent().getStringExtra("latitute"));
		assertEquals("T", search.getIntent().getStringExtra("access_token"));
		String[] nearestFirst = { "ทนายสมชาย วงศ์ใหญ่", "ทนายนภา รุ่งเรือง", "ทนายวิภาวดี ศรีสุข", "ทนายประเสริฐ เชียงใหม่กุล" };
		// The four lawyers plus the header row; the names are checked at positions 1 to 4 in order
		// of distance.
		assertEquals(nearestFirst.length + 1, list(search).getAdapter().getCount());
		for (int i = 0; i < nearestFirst.length; i++) {
			assertEquals(nearestFirst[i], name(search, i + 1));
		}
		View second = row(list(search), 2);
		settle();
		// Distance text must show one non-zero leading digit and two decimals, as in "ระยะห่าง
		// 3.25 กม.".
		assertTrue(text(second, R.id.ItemSearchLawyerDistance).matches("ระยะห่าง [1-9]\\.\\d\\d กม\\."));
		assertEquals(4.2f, ((RatingBar) second.findViewById(R.id.ItemSearchLawyerRatingBar)).getRating(), 0.01f);
		assertTrue(((ImageView) second.findViewById(R.id.ItemSearchLawyerProfileImage)).getDrawable() instanceof BitmapDrawable);

		// Clicking row 2 opens the profile with that lawyer's pid and the device latitude handed
		// on.
		clickRow(list(search), 2);
		Intent profile = started(search);
		assertEquals("4", profile.getStringExtra("pid"));
		assertEquals("13.75", profile.getStringExtra("latitude"));
	}

	@Test
	public void withoutALocationTheListDoesNotOpen() {
		// No location is set, so the button shows the toast and starts nothing.
		Activity main = open(MainActivity.class);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.ListNameButton);
		assertEquals("ไม่พบตำแหน่งของคุณ", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A keyword finds by expertise; empty asks for one; no hit shows the nearby list again. */
	@Test
	public void theKeywordSearchFindsByExpertise() throws Exception {
		Activity search = nearby();
		click(search, R.id.SearchLawyerSearchButton);
		assertEquals("กรุณาใส่คำที่ต้องการค้นหา", toast());

		type(search, R.id.SearchLawyerSearchText, "มรดก");
		click(search, R.id.SearchLawyerSearchButton);
		// Two rows mean the header plus the single lawyer whose expertise matches the keyword.
		assertEquals(2, list(search).getAdapter().getCount());
		assertEquals("ทนายประเสริฐ เชียงใหม่กุล", name(search, 1));

		type(search, R.id.SearchLawyerSearchText, "ไม่มีใครตรง");
		click(search, R.id.SearchLawyerSearchButton);
		assertEquals("ไม่พบทนายที่ท่านค้นหา", toast());
		// A keyword with no match shows the toast and puts back all five rows of the nearby list.
		assertEquals(5, list(search).getAdapter().getCount());

		refresh(list(search));
		assertEquals(5, list(search).getAdapter().getCount());
	}

	/** Offline, a device whose settings app lacks the Wi-Fi screen still gets the toast. */
	@Test
	public void offlineTheFinderAsksForTheNetwork() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device appears offline; checkActivities(true) makes
		// Robolectric throw when an intent resolves to no activity, so an unresolvable settings
		// intent cannot break the toast.
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		open(SearchLawyerActivity.class, "latitute", "13.75", "longitude", "100.5");
		assertEquals("เชื่อมต่ออินเตอร์เน็ตไม่ได้", toast());
	}

	@Test
	public void aProfileShowsTheLawyerAndItsMenu() throws Exception {
		Activity profile = open(ProfileActivity.class, "pid", "1", "latitude", "13.80", "longitude", "100.55", "access_token", "T");
		View screen = profile.getWindow().getDecorView();
		assertEquals("ทนายสมชาย วงศ์ใหญ่", text(screen, R.id.ProfileLawyerName));
		assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ProfileLawyerRatingBar)).getRating(), 0.01f);
		assertTrue(text(screen, R.id.ProfileLawyerDistance).matches("ระยะห่าง [1-9]\\.\\d\\d กม\\."));
		assertTrue(text(screen, R.id.ProfileLawyerAbility).contains("กฎหมายแรงงาน"));

		// Each menu entry must start an intent carrying this lawyer's data: the phone number as a
		// tel: URI, the Facebook page, the email address, the pid for the articles screen and the
		// website.
		click(profile, R.id.ProfileCallLawyer);
		assertEquals("tel:081-234-5678", started(profile).getDataString());
		choose(profile, "facebook");
		assertEquals("https://www.facebook.com/lawyer.somchai", started(profile).getStringExtra("url"));
		choose(profile, "email");
		assertEquals("somchai@somchai-law.example", started(profile).getStringExtra("email"));
		choose(profile, "บทความ");
		assertEquals("1", started(profile).getStringExtra("pid"));
		choose(profile, "ไปยังเว็บไซต์");
		assertEquals("http://www.somchai-law.example", started(profile).getStringExtra("url"));

		// Lawyer 2 has no Facebook page and lawyer 3 no website; each shows its own toast, and
		// lawyer 3's email entry still works.
		choose(open(ProfileActivity.class, "pid", "2", "latitude", "13.80", "longitude", "100.55"), "facebook");
		assertEquals("ไม่พบ  Facebook ของทนายท่านนี้", toast());
		Activity withoutWebsite = open(ProfileActivity.class, "pid", "3", "latitude", "13.80", "longitude", "100.55");
		choose(withoutWebsite, "ไปยังเว็บไซต์");
		assertEquals("ไม่พบเว็บไซต์ของทนายท่านนี้", toast());
		choose(withoutWebsite, "email");
		assertEquals("prasert@legal-directory.example", started(withoutWebsite).getStringExtra("email"));
	}

	@Test
	public void anEmailToALawyerIsSent() {
		// The recipient is filled from the extra; without a sender address the form refuses to
		// send, and after a successful send the screen finishes.
		Activity email = open(EmailActivity.class, "email", "somchai@somchai-law.example");
		assertEquals("somchai@somchai-law.example", text(email.getWindow().getDecorView(), R.id.EmailTo));
		type(email, R.id.EmailSubject, "ขอคำปรึกษา");
		type(email, R.id.EmailDetail, "รายละเอียด");
		click(email, R.id.EmailAnswer);
		assertEquals("กรุณากรอกข้อมูลให้ครบ", toast());

		type(email, R.id.EmailFrom, "me@mail.example");
		click(email, R.id.EmailAnswer);
		assertEquals("ส่งอีเมลเรียบร้อย", toast());
		assertTrue(email.isFinishing());
	}
}
