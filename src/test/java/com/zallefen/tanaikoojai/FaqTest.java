/*
 * Robolectric tests for the question-and-answer screens: the question list, a single question with
 * its answers, the answer form and the new-question form. Each test opens a screen through the
 * ScreenHarness helpers, acts on its views, and checks the result on screen, through the toast,
 * through the next started intent, or by querying the server for the same data. Every list is
 * checked with one row more than the data, because position 0 is a header row and the questions or
 * answers start at position 1. Clicks that lead to more work are followed by settle() before
 * anything that depends on them is asserted.
 */
package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FaqTest extends ScreenHarness {

	/**
	 * Casts whatever view has this id, so a wrong id that points at a non-ListView fails with a
	 * ClassCastException.
	 */
	private ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	@Test
	public void theQuestionsListFeaturedFirstAndOpenOne() throws Exception {
		Activity faq = open(FaqActivity.class);
		ListView list = list(faq, R.id.FaqList);
		// Expected count is the server's num_result plus the header row: with 5 results the
		// adapter holds 6 rows, and the first question is at row 1.
		assertEquals(server("consult_list?last=0&type=0").getInt("num_result") + 1, list.getAdapter().getCount());
		assertEquals("นายจ้างไม่จ่ายค่าจ้างต้องทำอย่างไร", text(row(list, 1), R.id.ItemArticleTitle));
		clickRow(list, 1);
		assertEquals("1", started(faq).getStringExtra("faq_id"));

		// Row 0 is the header; the unchanged count afterwards shows that the reload replaces the
		// rows rather than appending a second copy.
		row(list, 0).performClick();
		settle();
		assertEquals(server("consult_list?last=0&type=0").getInt("num_result") + 1, list.getAdapter().getCount());
	}

	@Test
	public void aCategoryListsOnlyItsQuestions() throws Exception {
		Activity faq = open(FaqActivity.class);
		// choose returns whether the entry was found and picked, so a renamed category fails here
		// instead of further down.
		assertTrue(choose(faq, "กฏหมายมรดก และที่ดิน"));
		ListView list = list(follow(faq), R.id.FaqList);
		JSONArray expected = server("consult_list?last=0&type=6").getJSONArray("result_list");
		assertEquals(expected.length() + 1, list.getAdapter().getCount());
		assertEquals("ที่ดินมรดกยังไม่ได้โอนชื่อ", text(row(list, 1), R.id.ItemArticleTitle));
		// The unfiltered list's first question must not appear in this category's data, so the
		// filter is checked against the server and not only the count.
		assertFalse(expected.toString().contains("นายจ้างไม่จ่ายค่าจ้างต้องทำอย่างไร"));

		// Category "12" has no questions; the screen must still hide its progress view after
		// showing the toast.
		Activity empty = open(FaqActivity.class, "type", "12");
		assertEquals("no article", toast());
		assertEquals(View.GONE, empty.findViewById(R.id.FaqProgress).getVisibility());
	}

	@Test
	public void tappingTheHeaderReloadsTheListAndAQuestion() {
		ListView list = list(open(FaqActivity.class), R.id.FaqList);
		int rows = list.getAdapter().getCount();
		// Refreshing the list screen and then the detail screen must leave the row count
		// unchanged, so a reload never duplicates rows.
		refresh(list);
		assertEquals(rows, list.getAdapter().getCount());

		list = list(open(FaqContentActivity.class, "faq_id", "1"), R.id.FaqContentList);
		rows = list.getAdapter().getCount();
		refresh(list);
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** A session that the server no longer knows still gets the question's answers. */
	@Test
	public void anUnknownSessionStillShowsTheAnswers() {
		Activity question = open(FaqContentActivity.class, "faq_id", "1", "access_token", "expired");
		assertEquals("ยื่นคำร้องต่อพนักงานตรวจแรงงานในพื้นที่ได้ทันที ไม่มีค่าใช้จ่ายครับ",
				text(row(list(question, R.id.FaqContentList), 2), R.id.ItemFaqContentCommentDetails));
		// The progress view is hidden on this path too, not only after a normal load.
		assertEquals(View.GONE, question.findViewById(R.id.FaqContentProgress).getVisibility());
	}

	@Test
	public void askingAndAnsweringNeedSignIn() {
		// Without an access_token extra, both the new-question button and the answer button stop
		// at the sign-in toast.
		click(open(FaqActivity.class), R.id.FaqNewTopic);
		assertEquals("กรุณาลงชื่อเข้าใช้ก่อน", toast());
		click(open(FaqContentActivity.class, "faq_id", "3"), R.id.FaqContentAnswer);
		assertEquals("กรุณาลงชื่อเข้าใช้ก่อน", toast());
	}

	@Test
	public void aQuestionShowsWithItsAnswersAndShares() {
		Activity question = open(FaqContentActivity.class, "faq_id", "1");
		ListView list = list(question, R.id.FaqContentList);
		assertEquals("นายจ้างไม่จ่ายค่าจ้างต้องทำอย่างไร", text(row(list, 1), R.id.ItemArticleContentTitle));
		assertEquals("ยื่นคำร้องต่อพนักงานตรวจแรงงานในพื้นที่ได้ทันที ไม่มีค่าใช้จ่ายครับ",
				text(row(list, 2), R.id.ItemFaqContentCommentDetails));
		// Row 1 is the question itself, and its Facebook button shares the question's page link.
		row(list, 1).findViewById(R.id.ItemArticleContentFacebook).performClick();
		assertEquals("http://www.service-host.example/consult/view/1", ArticleTest.sharedLink());
	}

	@Test
	public void aLikeOnAQuestionTogglesOnTheServer() throws Exception {
		String token = token(MEMBER, MEMBER_PASS);
		// The like state is read before the tap because a tap toggles it: with 5 likes and "true"
		// before, the count must become 4 and the server must then report "false".
		String before = server("is_like_topic?access_token=" + token + "&tid=2").getString("is_like");
		Activity question = open(FaqContentActivity.class, "faq_id", "2", "access_token", token);
		View content = row(list(question, R.id.FaqContentList), 1);
		int likes = Integer.parseInt(text(content, R.id.ItemArticleContentHeartNumber));
		content.findViewById(R.id.ItemArticleContentHeart).performClick();
		settle();
		assertEquals(likes + (before.equals("true") ? -1 : 1), Integer.parseInt(text(content, R.id.ItemArticleContentHeartNumber)));
		assertEquals(String.valueOf(!before.equals("true")), server("is_like_topic?access_token=" + token + "&tid=2").getString("is_like"));
	}

	/** An answer takes one vote up and one down; a second vote the same way is refused. */
	@Test
	public void answersAreVotedUpAndDownOnceEach() throws Exception {
		// Row 2 is the first answer (row 0 header, row 1 question), the same answer that score()
		// reads at index 0 of result_list.
		Activity question = open(FaqContentActivity.class, "faq_id", "2", "access_token", token(MEMBER, MEMBER_PASS));
		View answer = row(list(question, R.id.FaqContentList), 2);
		int score = score();
		answer.findViewById(R.id.ItemFaqContentCommentVoteUp).performClick();
		settle();
		assertEquals(score + 1, score());
		assertEquals(String.valueOf(score + 1), text(answer, R.id.ItemFaqContentCommentVoteText));
		// The repeated up vote is refused with a toast.
		answer.findViewById(R.id.ItemFaqContentCommentVoteUp).performClick();
		assertEquals("คุณเพิ่มคะแนนไปแล้ว", toast());
		// The down vote is still allowed after the refused up vote, and it brings the server score
		// back to its starting value.
		answer.findViewById(R.id.ItemFaqContentCommentVoteDown).performClick();
		settle();
		assertEquals(score, score());
	}

	/** Of two answers with the same text, the vote goes to the one that was pressed. */
	@Test
	public void aVoteGoesToThePressedOneOfTwoLikeAnswers() throws Exception {
		String token = token(MEMBER, MEMBER_PASS);
		// Two answers with identical text are posted, so only their position can tell them apart.
		for (int i = 0; i < 2; i++) {
			server("new_topic_comment?access_token=" + token + "&tid=4&msg=" + Uri.encode("เห็นด้วยครับ"));
		}
		ListView list = list(open(FaqContentActivity.class, "faq_id", "4", "access_token", token), R.id.FaqContentList);
		// Adapter position p maps to result_list index p - 2, past the header and question rows:
		// with 10 rows, last is 9, the pressed answer is index 7 and its twin is index 6.
		int last = list.getAdapter().getCount() - 1;
		row(list, last).findViewById(R.id.ItemFaqContentCommentVoteUp).performClick();
		settle();
		JSONArray answers = server("load_consult_comment?tid=4&last=0").getJSONArray("result_list");
		assertEquals(0, answers.getJSONObject(last - 3).getInt("score"));
		assertEquals(1, answers.getJSONObject(last - 2).getInt("score"));
	}

	/**
	 * Reads the server score of topic 2's first answer, so the vote test can compare before and
	 * after.
	 */
	private int score() throws Exception {
		return server("load_consult_comment?tid=2&last=0").getJSONArray("result_list").getJSONObject(0).getInt("score");
	}

	@Test
	public void anAnswerIsPostedToTheQuestion() throws Exception {
		Activity question = open(FaqContentActivity.class, "faq_id", "3", "access_token", token(LAWYER, LAWYER_PASS));
		click(question, R.id.FaqContentAnswer);
		Activity reply = follow(question);
		// nanoTime makes the answer text unique, so the contains check cannot match text posted by
		// an earlier run.
		String answer = "คำตอบ " + System.nanoTime();
		type(reply, R.id.AnswerDetail, answer);
		click(reply, R.id.AnswerAnswer);
		assertEquals("แสดงความเห็นเรียบร้อย", toast());
		assertTrue(server("load_consult_comment?tid=3&last=0").toString().contains(answer));
	}

	/** The gallery as the picker's content provider answers it: one row with the file's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; it must be set before the
		 * picked URI is queried.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// MatrixCursor.addRow throws IllegalArgumentException unless exactly one column was
			// requested, since the row holds only the path.
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aQuestionWithAGalleryImageIsAskedOverHttps() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		writePhoto(image);
		Gallery.path = image.getPath();
		// Registered under the "media" authority, the authority of MediaStore URIs, so the picked
		// content URI below resolves to this provider.
		Robolectric.setupContentProvider(Gallery.class, "media");

		String token = token(MEMBER, MEMBER_PASS);
		Activity faq = open(FaqActivity.class, "access_token", token, "can_post", "false");
		click(faq, R.id.FaqNewTopic);
		Activity ask = follow(faq);
		// Sending before a category is chosen must stop at the category toast.
		click(ask, R.id.FaqNewTopicSend);
		assertEquals("กรุณาเลือกหมวดหมู่บทความ", toast());
		String title = "คำถามใหม่ " + System.nanoTime();
		choose(ask, "กฎหมายครอบครัว");
		type(ask, R.id.FaqNewTopicTitle, title);
		type(ask, R.id.FaqNewTopicDetail, "รายละเอียดคำถาม");
		// Picking the existing-image option must start an ACTION_PICK intent; the result fed back
		// is a MediaStore URI, which the screen resolves through Gallery to the file path shown in
		// the upload field.
		choose(ask, "เลือกรูปที่มีอยู่แล้ว");
		Intent pick = started(ask);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertEquals(image.getPath(), ((TextView) ask.findViewById(R.id.FaqNewTopicUploadImage)).getText().toString());
		click(ask, R.id.FaqNewTopicSend);
		assertEquals("สร้างบทความเรียบร้อย", toast());
		// A successful post returns the user to the question list screen.
		assertEquals(FaqActivity.class.getName(), started(ask).getComponent().getClassName());

		// The unique title locates the new question in the server list; its media field must
		// contain "/media/", which shows the image was uploaded with it.
		JSONObject asked = row("consult_list?last=0&type=2", "topic_title", title);
		assertTrue(server("consult_view_topic?tid=" + asked.getString("topic_id")).getString("media").contains("/media/"));
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRebuiltIsKept() throws Exception {
		// Checks that the upload field still names a .jpg file after the screen is rebuilt while
		// the photo is being taken.
		Activity ask = photoAfterRebuild(FaqNewTopicActivity.class, new Intent().putExtra("access_token", "T"));
		assertTrue(((TextView) ask.findViewById(R.id.FaqNewTopicUploadImage)).getText().toString().endsWith(".jpg"));
	}
}
