/*
 * Robolectric tests for the routes between the app's screens: the launcher entry, the bottom bar
 * on seven screens, the setting menu rows, the account menu under three kinds of session, the web
 * page screen and the resume callbacks. The routing tests are table-driven: each screen or session
 * is opened with the same extras, every button or menu entry is pressed in turn, and the next
 * started intent is checked against the table's expected screen and extras. Because started
 * activities are cleared after each screen opens, the intent read after a click is the one that
 * click started.
 */
package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NavigationTest extends ScreenHarness {

	@Test
	public void theLauncherOpensTheLawyerFinder() {
		// The launch intent is resolved from the package manifest, so a changed launcher activity
		// fails here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zallefen.tanaikoojai");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = open(MainActivity.class, launch);
		assertTrue(main.findViewById(R.id.ListNameButton).isShown());
	}

	/** Call, Consult, Search lawyer, Hot news and Setting, handing the session on. */
	@Test
	public void theBottomBarOpensTheMainScreensWithTheSession() {
		// Rows follow screens and columns follow targets; 0 means that screen has no button for
		// that target. For example, FaqSearchLawyer in row 2 must open MainActivity.
		int[][] bars = {
				{ R.id.CallButton, R.id.ConsultButton, 0, R.id.HotNewsButton, R.id.SettingButton },
				{ R.id.ArticleCall, R.id.ArticleConsult, R.id.ArticleSearchLawyer, 0, R.id.ArticleSetting },
				{ R.id.FaqCall, 0, R.id.FaqSearchLawyer, R.id.FaqHotNews, R.id.FaqSetting },
				{ R.id.SearchLawyerCall, R.id.SearchLawyerConsult, R.id.SearchLawyerMap, R.id.SearchLawyerHotNews, R.id.SearchLawyerSetting },
				{ R.id.ProfileCall, R.id.ProfileConsult, 0, R.id.ProfileHotNews, R.id.ProfileSetting },
				{ R.id.SettingCall, R.id.SettingConsult, R.id.SettingSearchLawyer, R.id.SettingHotNews, 0 },
				{ 0, R.id.LoginConsult, R.id.LoginSearchLawyer, R.id.LoginHotNews, 0 } };
		Class<?>[] screens = { MainActivity.class, ArticleActivity.class, FaqActivity.class, SearchLawyerActivity.class,
				ProfileActivity.class, SettingActivity.class, LoginActivity.class };
		// A null target is the call button, which must start ACTION_CALL with a tel: URI instead
		// of an app screen.
		Class<?>[] targets = { null, FaqActivity.class, MainActivity.class, ArticleActivity.class, SettingActivity.class };
		for (int s = 0; s < screens.length; s++) {
			// Every screen gets the same extras, the union of what all seven read, so each has a
			// session and any pid or location it needs.
			Activity screen = open(screens[s].asSubclass(Activity.class), "access_token", "T", "is_facebook_login", "false",
					"can_post", "true", "pid", "1", "latitute", "13.75", "longitude", "100.5");
			shadowOf(screen).clearNextStartedActivities();
			for (int b = 0; b < targets.length; b++) {
				if (bars[s][b] == 0) continue;
				click(screen, bars[s][b]);
				Intent next = started(screen);
				if (targets[b] == null) {
					assertEquals(Intent.ACTION_CALL, next.getAction());
					assertEquals("tel", next.getData().getScheme());
				} else {
					assertEquals(targets[b].getName(), next.getComponent().getClassName());
					// Each app screen reached from the bar must receive the session extras
					// unchanged.
					assertEquals("T", next.getStringExtra("access_token"));
					assertEquals("true", next.getStringExtra("can_post"));
					assertEquals("false", next.getStringExtra("is_facebook_login"));
				}
			}
		}
	}

	@Test
	public void theSettingRowsOpenTheirPages() {
		Activity setting = open(SettingActivity.class);
		ListView menu = (ListView) setting.findViewById(R.id.SettingListMenu);
		// Indexed by row; row 0 is skipped by the loop, and a null entry means the row opens an
		// email chooser rather than a web page.
		String[] urls = { null, "https://www.facebook.com/pages/examplepage/000000000000000?fref=ts", null,
				"http://app.example/", "http://www.app.example/img/agree.html" };
		for (int row = 1; row < urls.length; row++) {
			clickRow(menu, row);
			Intent next = started(setting);
			if (urls[row] == null) {
				assertEquals(Intent.ACTION_CHOOSER, next.getAction());
				// The chooser wraps the actual email intent in EXTRA_INTENT, so the address is
				// read from that inner intent.
				Intent email = next.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("contact@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			} else {
				assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(urls[row], next.getStringExtra("url"));
			}
		}
	}

	/** The account menu: signed out, signed in, and signed in with Facebook. */
	@Test
	public void theAccountMenuRoutesBySession() {
		String[] titles = { "ลงชื่อเข้าใช้", "เชื่อมต่อด้วย facebook", "สมัครสมาชิก", "แก้ไขข้อมูลส่วนตัว", "ลงชื่อออกจากระบบ" };
		// Rows follow sessions and columns follow titles; null means nothing may start and the
		// not-signed-in toast appears. With a Facebook session, every entry except register goes
		// to the Facebook login screen.
		Class<?>[][] routes = {
				{ LoginActivity.class, FacebookLoginActivity.class, RegisterActivity.class, null, LoginActivity.class },
				{ LogoutActivity.class, LogoutActivity.class, RegisterActivity.class, EditPersonalActivity.class, LogoutActivity.class },
				{ FacebookLoginActivity.class, FacebookLoginActivity.class, RegisterActivity.class, FacebookLoginActivity.class, FacebookLoginActivity.class } };
		// Each pair is the access_token and is_facebook_login extras; the nulls open the screen
		// signed out.
		String[][] sessions = { { null, null }, { "T", "false" }, { "T", "true" } };
		for (int s = 0; s < sessions.length; s++) {
			Activity setting = open(SettingActivity.class, "access_token", sessions[s][0], "is_facebook_login", sessions[s][1]);
			for (int t = 0; t < titles.length; t++) {
				assertTrue(choose(setting, titles[t]));
				Intent next = shadowOf(setting).getNextStartedActivity();
				if (routes[s][t] == null) {
					assertNull(next);
					assertEquals("คุณยังไม่ได้ลงชื่อเข้าใช้งาน", toast());
				} else {
					// The title is the failure message, so a wrong route names the menu entry that
					// caused it.
					assertEquals(titles[t], routes[s][t].getName(), next.getComponent().getClassName());
					assertEquals(sessions[s][0], next.getStringExtra("access_token"));
				}
			}
		}
	}

	@Test
	public void theWebViewLoadsPagesAndHandsYouTubeOn() {
		Activity page = open(WebViewActivity.class, "url", "http://www.app-host.example/img/a.png");
		assertEquals("http://www.app-host.example/img/a.png",
				shadowOf((WebView) page.findViewById(R.id.WebViewWebView)).getLastLoadedUrl());

		// A YouTube URL is not loaded in the WebView but passed on in an ACTION_VIEW intent.
		Activity video = open(WebViewActivity.class, "url", "https://www.youtube.com/watch?v=abc");
		Intent next = started(video);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc", next.getDataString());

		// An empty URL shows the cannot-open toast.
		open(WebViewActivity.class, "url", "");
		assertEquals("ไม่สามารถเปิดเว็บไซต์ได้", toast());
	}

	/** The lists tell the app that they are resumed, not paused, when they come to the front. */
	@Test
	public void theListsAreResumed() {
		final List<String> events = new ArrayList<>();
		// Registered on the application before either screen opens; only the resume and pause
		// callbacks are recorded, as getLocalClassName gives each screen's name relative to the
		// package.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle state) { }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { events.add("resumed " + a.getLocalClassName()); }
			@Override public void onActivityPaused(Activity a) { events.add("paused " + a.getLocalClassName()); }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
			@Override public void onActivityDestroyed(Activity a) { }
		});
		open(ArticleActivity.class);
		open(FaqActivity.class);
		// The expected list holds no "paused" entries, so any pause callback while the two screens
		// open fails the test.
		assertEquals(Arrays.asList("resumed ArticleActivity", "resumed FaqActivity"), events);
	}
}
