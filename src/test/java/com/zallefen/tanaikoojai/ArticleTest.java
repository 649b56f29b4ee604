/*
 * Robolectric tests of the article screens: listing, categories, a lawyer's own articles, article
 * pages with media, likes, sharing, comments and writing new articles. Each test is checked
 * against the server's own answers. Every list has a header row at position 0, so a list's count
 * is the server's num_result plus one, and articles start at row 1. sharedLink is static so that
 * other test classes can read the share dialog as well.
 */
package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ArticleTest extends ScreenHarness {

	private ListView list(Activity articles) {
		return (ListView) articles.findViewById(R.id.ArticleList);
	}

	private String title(ListView list, int position) {
		return text(row(list, position), R.id.ItemArticleTitle);
	}

	@Test
	public void theListHighlightsFeaturedArticlesAndOpensOne() throws Exception {
		Activity articles = open(ArticleActivity.class);
		ListView list = list(articles);
		// For example, num_result 6 gives 7 rows: the header plus six articles.
		assertEquals(server("article_list?type=0").getInt("num_result") + 1, list.getAdapter().getCount());
		assertEquals("สิทธิของลูกจ้างเมื่อถูกเลิกจ้าง", title(list, 1));
		// A featured row's background is the colour rgb(255, 153, 51); a plain row's is white.
		int featured = ((ColorDrawable) row(list, 1).findViewById(R.id.ItemArticleLayout).getBackground()).getColor();
		int plain = ((ColorDrawable) row(list, 2).findViewById(R.id.ItemArticleLayout).getBackground()).getColor();
		assertEquals(Color.rgb(255, 153, 51), featured);
		assertEquals(Color.WHITE, plain);

		clickRow(list, 1);
		// Tapping row 1 must open the article with id "1".
		assertEquals("1", started(articles).getStringExtra("article_id"));
	}

	@Test
	public void tappingTheHeaderReloadsTheListAndAnArticle() {
		Activity articles = open(ArticleActivity.class);
		ListView list = list(articles);
		int rows = list.getAdapter().getCount();
		TextView header = (TextView) row(list, 0);
		// Tapping the header reloads the list. The row count must stay the same, and the header
		// must return to the text asserted below.
		refresh(list);
		assertEquals(rows, list.getAdapter().getCount());
		assertEquals("แตะเพื่อรีเฟรช", header.getText().toString());

		// Article pages reload the same way, with the content row and comment rows keeping their
		// count.
		ListView comments = (ListView) open(ArticleContentActivity.class, "article_id", "3").findViewById(R.id.ArticleContentList);
		rows = comments.getAdapter().getCount();
		refresh(comments);
		assertEquals(rows, comments.getAdapter().getCount());
	}

	@Test
	public void aCategoryListsOnlyItsArticles() throws Exception {
		Activity articles = open(ArticleActivity.class, "access_token", "T");
		// Picking a category must open a new list screen whose "type" extra is "5".
		assertTrue(choose(articles, "กฏหมายอาญา"));
		Activity crime = follow(articles);
		assertEquals("5", crime.getIntent().getStringExtra("type"));
		ListView list = list(crime);
		JSONArray expected = server("article_list?type=5").getJSONArray("result_list");
		// Rows are compared one by one with the server's type-5 list, shifted by one for the
		// header.
		assertEquals(expected.length() + 1, list.getAdapter().getCount());
		for (int i = 0; i < expected.length(); i++) {
			assertEquals(expected.getJSONObject(i).getString("article_title"), title(list, i + 1));
		}
		// One known title must be in the type-5 list and another known title must be absent, so
		// the loop above compares a filtered list rather than all articles.
		assertTrue(expected.toString().contains("ขั้นตอนการประกันตัวในคดีอาญา"));
		assertFalse(expected.toString().contains("คำนวณค่าชดเชยตามกฎหมายแรงงาน"));

		// A category with no articles gives the "no article" toast and hides the progress view.
		Activity empty = open(ArticleActivity.class, "type", "12");
		assertEquals("no article", toast());
		assertEquals(View.GONE, empty.findViewById(R.id.ArticleProgress).getVisibility());
	}

	/** A lawyer's articles; a lawyer without any gets a toast and all articles. */
	@Test
	public void aLawyersArticlesOrAllWhenThereAreNone() throws Exception {
		ListView list = list(open(ArticleActivity.class, "pid", "3"));
		// Lawyer 3 has one article, so the list holds two rows with the header.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("การแบ่งมรดกเมื่อไม่มีพินัยกรรม", title(list, 1));

		// An unknown lawyer id gives a toast and falls back to the full list.
		list = list(open(ArticleActivity.class, "pid", "99"));
		assertEquals("ไม่มีบทความของทนายที่ท่านค้นหา", toast());
		assertEquals(server("article_list?type=0").getInt("num_result") + 1, list.getAdapter().getCount());
	}

	@Test
	public void anArticleShowsWithItsImageAndComments() {
		Activity article = open(ArticleContentActivity.class, "article_id", "3");
		ListView list = (ListView) article.findViewById(R.id.ArticleContentList);
		// Row 1 holds the article itself; comments start at row 2.
		View content = row(list, 1);
		assertEquals("ขั้นตอนการประกันตัวในคดีอาญา", text(content, R.id.ItemArticleContentTitle));
		ImageView media = (ImageView) content.findViewById(R.id.ItemArticleContentMedia);
		assertEquals(View.VISIBLE, media.getVisibility());
		assertTrue(media.getDrawable() != null);
		assertEquals("ถ้าไม่มีหลักทรัพย์ใช้บุคคลค้ำได้ไหมครับ", text(row(list, 2), R.id.ItemArticleContentCommentDetail));

		// Tapping the media opens it in WebViewActivity.
		media.performClick();
		assertEquals(WebViewActivity.class.getName(), started(article).getComponent().getClassName());
	}

	/** A session that the server no longer knows still gets the article's comments. */
	@Test
	public void anUnknownSessionStillShowsTheComments() {
		// The comments and the hidden progress view show that an unrecognised token does not stop
		// the page from loading.
		Activity article = open(ArticleContentActivity.class, "article_id", "3", "access_token", "expired");
		ListView list = (ListView) article.findViewById(R.id.ArticleContentList);
		assertEquals("ถ้าไม่มีหลักทรัพย์ใช้บุคคลค้ำได้ไหมครับ", text(row(list, 2), R.id.ItemArticleContentCommentDetail));
		assertEquals(View.GONE, article.findViewById(R.id.ArticleContentProgress).getVisibility());
	}

	@Test
	public void aYouTubeArticleOpensTheVideo() throws Exception {
		Activity article = open(ArticleContentActivity.class, "article_id", "2");
		ImageView media = (ImageView) row((ListView) article.findViewById(R.id.ArticleContentList), 1)
				.findViewById(R.id.ItemArticleContentMedia);
		// Lets the background image load finish; the media must then show the youtube_error
		// drawable.
		settle();
		assertEquals(R.drawable.youtube_error, shadowOf(media.getDrawable()).getCreatedFromResId());
		media.performClick();
		// The YouTube media opens a page screen, and that screen then starts an ACTION_VIEW
		// intent.
		Activity page = follow(article);
		assertEquals(Intent.ACTION_VIEW, started(page).getAction());
	}

	@Test
	public void aLikeRaisesTheCountAndASecondLowersIt() throws Exception {
		String token = token(MEMBER, MEMBER_PASS);
		Activity article = open(ArticleContentActivity.class, "article_id", "5", "access_token", token);
		View content = row((ListView) article.findViewById(R.id.ArticleContentList), 1);
		TextView count = (TextView) content.findViewById(R.id.ItemArticleContentHeartNumber);
		int before = Integer.parseInt(count.getText().toString());
		// The like state is read from the server first because it can persist from earlier runs.
		// If it was not liked, a count of 7 becomes 8 and then 7 again; if it was liked, 7 becomes
		// 6 and then 7.
		boolean liked = server("is_like_article?access_token=" + token + "&aid=5").getString("is_like").equals("true");

		content.findViewById(R.id.ItemArticleContentHeart).performClick();
		settle();
		assertEquals(before + (liked ? -1 : 1), Integer.parseInt(count.getText().toString()));
		assertEquals(String.valueOf(!liked), server("is_like_article?access_token=" + token + "&aid=5").getString("is_like"));

		content.findViewById(R.id.ItemArticleContentHeart).performClick();
		settle();
		assertEquals(before, Integer.parseInt(count.getText().toString()));
		// After two taps, the server's like count must be back at the starting value.
		assertEquals(String.valueOf(before), server("view_article?aid=5").getString("likes"));
	}

	@Test
	public void sharingShowsTheArticlesLink() {
		Activity article = open(ArticleContentActivity.class, "article_id", "4");
		row((ListView) article.findViewById(R.id.ArticleContentList), 1).findViewById(R.id.ItemArticleContentFacebook).performClick();
		// Sharing article 4 must show its link in a dialog.
		assertEquals("http://www.app-service.example/issue/view/4", sharedLink());
	}

	/** The link that the share dialog on screen shows. */
	static String sharedLink() {
		// Reads the first child of the latest dialog's content view as a TextView.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void aCommentShowsWhenTheArticleOpensAgain() throws Exception {
		String token = token(MEMBER, MEMBER_PASS);
		Activity article = open(ArticleContentActivity.class, "article_id", "4", "access_token", token);
		click(article, R.id.ArticleContentAnswer);
		Activity reply = follow(article);
		// The reply screen gets the article id as "aid".
		assertEquals("4", reply.getIntent().getStringExtra("aid"));
		click(reply, R.id.AnswerAnswer);
		// An empty comment is refused locally with its own toast.
		assertEquals("กรุณาใส่ความเห็น", toast());

		String comment = "ความเห็นใหม่ " + System.nanoTime();
		type(reply, R.id.AnswerDetail, comment);
		click(reply, R.id.AnswerAnswer);
		assertEquals("แสดงความเห็นเรียบร้อย", toast());
		// A successful comment closes the reply screen.
		assertTrue(reply.isFinishing());

		ListView list = (ListView) open(ArticleContentActivity.class, "article_id", "4").findViewById(R.id.ArticleContentList);
		// When the article opens again, the new comment must be its last row.
		assertEquals(comment, text(row(list, list.getAdapter().getCount() - 1), R.id.ItemArticleContentCommentDetail));
	}

	/** Only a signed-in user whom the server lets post may write. */
	@Test
	public void writingNeedsSignInAndPermission() throws Exception {
		// Writing is refused with a toast when there is no token, and with another toast when
		// can_post is "false".
		click(open(ArticleActivity.class), R.id.ArticleCreate);
		assertEquals("กรุณาลงชื่อเข้าใช้ก่อน", toast());
		click(open(ArticleActivity.class, "access_token", token(MEMBER, MEMBER_PASS), "can_post", "false"), R.id.ArticleCreate);
		assertEquals("คุณไม่ได้รับสิทธิ์", toast());

		// Even with can_post "true" in the intent, the server must refuse this member, so the flag
		// alone does not let anyone post.
		Activity write = open(ArticleNewTopicActivity.class, "access_token", token(MEMBER, MEMBER_PASS), "can_post", "true");
		choose(write, "กฏหมายแรงงาน");
		type(write, R.id.ArticleNewTopicTitle, "ไม่ควรได้ลง");
		type(write, R.id.ArticleNewTopicDetail, "รายละเอียด");
		click(write, R.id.ArticleNewTopicSend);
		assertEquals("สร้างบทความไม่สำเร็จ", toast());
	}

	@Test
	public void eachMissingFieldHasItsToast() {
		Activity write = open(ArticleNewTopicActivity.class, "access_token", "T", "can_post", "true");
		// The four toasts must appear in this order. After each press, the step fills in the field
		// the last toast asked for. Step 2 fills in both a video link and an image path, which
		// triggers the toast about choosing only one of them.
		String[] toasts = { "กรุณาเลือกหมวดหมู่บทความ", "กรุณาใส่หัวข้อบทความ", "กรุณาใส่รายละเอียดบทความ",
				"เลือกรูปภาพ หรือ วิดิโอ อย่างใดอย่างหนึ่ง เท่านั้น" };
		for (int step = 0; step < toasts.length; step++) {
			click(write, R.id.ArticleNewTopicSend);
			assertEquals(toasts[step], toast());
			if (step == 0) choose(write, "กฏหมายแรงงาน");
			if (step == 1) type(write, R.id.ArticleNewTopicTitle, "หัวข้อ");
			if (step == 2) {
				type(write, R.id.ArticleNewTopicDetail, "รายละเอียด");
				type(write, R.id.ArticleNewTopicVideoText, "https://www.youtube.com/watch?v=v1");
				type(write, R.id.ArticleNewTopicUploadButton, "/sdcard/a.jpg");
			}
		}
	}

	@Test
	public void aLawyerPostsAnArticleWithAPhoto() throws Exception {
		Activity articles = open(ArticleActivity.class, "access_token", token(LAWYER, LAWYER_PASS), "can_post", "true");
		click(articles, R.id.ArticleCreate);
		Activity write = follow(articles);
		String title = "บทความใหม่ " + System.nanoTime();
		choose(write, "กฏหมายแรงงาน");
		type(write, R.id.ArticleNewTopicTitle, title);
		type(write, R.id.ArticleNewTopicDetail, "เนื้อหาบทความภาษาไทย");
		// Choosing the camera option starts a capture intent with EXTRA_OUTPUT. The test writes a
		// photo at that path, then returns RESULT_OK as the camera would.
		choose(write, "ถ่ายรูปใหม่");
		Intent camera = started(write);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(photo.getPath()));
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		click(write, R.id.ArticleNewTopicSend);
		assertEquals("สร้างบทความเรียบร้อย", toast());
		// A successful post opens ArticleActivity.
		assertEquals(ArticleActivity.class.getName(), started(write).getComponent().getClassName());

		// The labour-law category lands in the type-3 list, where the unique title identifies the
		// new article, whose media path must contain /media/.
		JSONObject posted = row("article_list?type=3", "article_title", title);
		assertTrue(server("view_article?aid=" + posted.getString("article_id")).getString("media").contains("/media/"));
	}

	/** A picked image without a file fails the post, also right after a post that went through. */
	@Test
	public void anUnreadablePhotoFailsThePostAfterAGoodOne() throws Exception {
		Activity write = open(ArticleNewTopicActivity.class, "access_token", token(LAWYER, LAWYER_PASS), "can_post", "true");
		choose(write, "กฏหมายแรงงาน");
		type(write, R.id.ArticleNewTopicTitle, "บทความ " + System.nanoTime());
		type(write, R.id.ArticleNewTopicDetail, "เนื้อหาบทความ");
		// The first post has no media and must succeed.
		click(write, R.id.ArticleNewTopicSend);
		assertEquals("สร้างบทความเรียบร้อย", toast());
		assertEquals(ArticleActivity.class.getName(), started(write).getComponent().getClassName());

		// Registers FaqTest.Gallery for the "media" authority, with its path set to null.
		FaqTest.Gallery.path = null;
		Robolectric.setupContentProvider(FaqTest.Gallery.class, "media");
		choose(write, "เลือกรูปที่มีอยู่แล้ว");
		// Returns image id 1 from that provider as the picked image.
		shadowOf(write).receiveResult(started(write), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		click(write, R.id.ArticleNewTopicSend);
		// The post must fail even though the previous post on the same screen succeeded.
		assertEquals("สร้างบทความไม่สำเร็จ", toast());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRebuiltIsKept() throws Exception {
		Activity write = photoAfterRebuild(ArticleNewTopicActivity.class,
				new Intent().putExtra("access_token", "T").putExtra("can_post", "true"));
		// After the screen is rebuilt, the upload field must still name the .jpg that was taken.
		assertTrue(((TextView) write.findViewById(R.id.ArticleNewTopicUploadButton)).getText().toString().endsWith(".jpg"));
	}
}
