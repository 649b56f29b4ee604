/*
 * Robolectric tests of sign-in, sign-out, Facebook sign-in, registration and profile editing. Each
 * test drives the screens through the ScreenHarness helpers and checks the outcome against the
 * server's own user_info answers. signIn and register fill in a form and press its button, then
 * return that screen so that a test can follow what it started. Tests that create accounts put
 * System.nanoTime() into the username, so repeated runs don't collide with accounts already on the
 * server.
 */
package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class AccountTest extends ScreenHarness {

	private Activity signIn(String user, String pass) {
		Activity login = open(LoginActivity.class);
		type(login, R.id.LoginUsername, user);
		type(login, R.id.LoginPassword, pass);
		click(login, R.id.LoginLoginButton);
		return login;
	}

	private Activity register(String user, String pass, String name, String email) {
		Activity register = open(RegisterActivity.class);
		type(register, R.id.RegisterUsername, user);
		type(register, R.id.RegisterPassword, pass);
		type(register, R.id.RegisterFullname, name);
		type(register, R.id.RegisterEmail, email);
		click(register, R.id.RegisterRegisterButton);
		return register;
	}

	@Test
	public void signingInHandsTheTokenToTheNextScreens() throws Exception {
		// The token on MainActivity's intent must resolve, through user_info, to the same member
		// who signed in.
		Activity main = follow(signIn(MEMBER, MEMBER_PASS));
		assertEquals(MainActivity.class, main.getClass());
		String token = main.getIntent().getStringExtra("access_token");
		assertEquals(MEMBER, server("user_info?access_token=" + token).getString("username"));
		// A password sign-in is expected to set both flags to the string "false", not to leave
		// them null.
		assertEquals("false", main.getIntent().getStringExtra("can_post"));
		assertEquals("false", main.getIntent().getStringExtra("is_facebook_login"));
		click(main, R.id.HotNewsButton);
		// The news button must relay the same token to the next screen.
		assertEquals(token, started(main).getStringExtra("access_token"));
	}

	@Test
	public void aWrongPasswordShowsTheFailureToast() {
		Activity login = signIn(MEMBER, "wrong");
		assertEquals("ลงชื่อเข้าใช้ไม่สำเร็จ", toast());
		// A refused sign-in shows the failure toast and starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signingOutShowsTheUserThenDropsTheSession() throws Exception {
		// A real token is needed, because the screen shows the user_info reply for it.
		Activity logout = open(LogoutActivity.class, "access_token", token(MEMBER, MEMBER_PASS), "is_facebook_login", "false");
		assertTrue(text(logout.getWindow().getDecorView(), R.id.LogoutUsername).contains(MEMBER));
		click(logout, R.id.LogoutLogoutButton);
		Intent main = started(logout);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Signing out must start MainActivity without any token.
		assertNull(main.getStringExtra("access_token"));
	}

	@Test
	public void facebookSignsInThroughTheServerAndOut() throws Exception {
		Activity facebook = open(FacebookLoginActivity.class);
		// With no extras, the button takes the sign-in branch and ends with a server token and
		// is_facebook_login "true".
		click(facebook, R.id.authButton);
		Intent main = started(facebook);
		assertEquals("true", main.getStringExtra("is_facebook_login"));
		String token = main.getStringExtra("access_token");
		assertNotNull(server("user_info?access_token=" + token).getString("username"));

		// Reopening with that intent supplies the token and "true", so the button now takes the
		// sign-out branch.
		Activity signedIn = open(FacebookLoginActivity.class, main);
		click(signedIn, R.id.authButton);
		Intent out = started(signedIn);
		assertEquals(MainActivity.class.getName(), out.getComponent().getClassName());
		assertNull(out.getStringExtra("access_token"));
		// Signing out must also leave no active Facebook session.
		assertNull(com.facebook.Session.getActiveSession());
	}

	@Test
	public void aNewAccountSignsInByItself() throws Exception {
		String user = "user" + System.nanoTime();
		// An empty e-mail trips the local check before any request is made.
		Activity register = register(user, "secret", "สมหญิง รักดี", "");
		assertEquals("กรุณากรอกข้อมูลให้ครบ", toast());

		type(register, R.id.RegisterEmail, "somying@mail.example");
		click(register, R.id.RegisterRegisterButton);
		// LoginActivity gets the new username and signs in by itself, so the token it hands to
		// main must belong to the new user.
		Activity login = follow(register);
		assertEquals(user, login.getIntent().getStringExtra("username"));
		Intent main = started(login);
		assertEquals(user, server("user_info?access_token=" + main.getStringExtra("access_token")).getString("username"));

		// Pressing again with the same username must be refused by the server.
		click(register, R.id.RegisterRegisterButton);
		assertEquals("สมัครสมาชิกไม่สำเร็จ", toast());
	}

	@Test
	public void editingPersonalDataSavesItAndThePassword() throws Exception {
		String user = "user" + System.nanoTime();
		register(user, "old-pass", "ก่อน", "before@mail.example");
		String token = token(user, "old-pass");

		Activity edit = open(EditPersonalActivity.class, "access_token", token, "is_facebook_login", "false");
		assertEquals(user, text(edit.getWindow().getDecorView(), R.id.EditPersonalUsername));
		assertEquals("ก่อน", text(edit.getWindow().getDecorView(), R.id.EditPersonalFullname));
		type(edit, R.id.EditPersonalFullname, "หลัง");
		type(edit, R.id.EditPersonalNewPass, "new-pass");
		type(edit, R.id.EditPersonalNewPass2, "other");
		click(edit, R.id.EditPersonalAcceptEditButton);
		// Mismatched new passwords give their own toast and keep the screen open.
		assertEquals("รหัสผ่านใหม่ไม่ตรงกัน", toast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.EditPersonalNewPass2, "new-pass");
		click(edit, R.id.EditPersonalAcceptEditButton);
		assertEquals("แก้ไขข้อมูลเรียบร้อย", toast());
		// Getting a token with the new password proves the password changed, and the name read
		// through that token proves the edit was saved.
		assertEquals("หลัง", server("user_info?access_token=" + token(user, "new-pass")).getString("name"));
	}
}
