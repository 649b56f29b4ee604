package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ScreensTest extends ScreenHarness {

	/** Every screen opens, with the views that its code looks up. */
	@Test
	public void everyScreenOpensWithItsViews() {
		Map<Class<? extends Activity>, int[]> screens = new LinkedHashMap<Class<? extends Activity>, int[]>();
		screens.put(ArticleActivity.class, new int[] { R.id.ArticleCall, R.id.ArticleCategory, R.id.ArticleConsult, R.id.ArticleCreate, R.id.ArticleList, R.id.ArticleProgress, R.id.ArticleSearchLawyer, R.id.ArticleSetting });
		screens.put(ArticleContentActivity.class, new int[] { R.id.ArticleContentAnswer, R.id.ArticleContentBack, R.id.ArticleContentList, R.id.ArticleContentProgress });
		screens.put(ArticleContentReply.class, new int[] { R.id.AnswerAnswer, R.id.AnswerBack, R.id.AnswerDetail });
		screens.put(ArticleNewTopicActivity.class, new int[] { R.id.ArticleNewTopicBack, R.id.ArticleNewTopicCategory, R.id.ArticleNewTopicDetail, R.id.ArticleNewTopicSend, R.id.ArticleNewTopicTitle, R.id.ArticleNewTopicUploadButton, R.id.ArticleNewTopicVideoText });
		screens.put(EditPersonalActivity.class, new int[] { R.id.EditPersonalAcceptEditButton, R.id.EditPersonalBack, R.id.EditPersonalEmail, R.id.EditPersonalFullname, R.id.EditPersonalNewPass, R.id.EditPersonalNewPass2, R.id.EditPersonalUsername });
		screens.put(EmailActivity.class, new int[] { R.id.EmailAnswer, R.id.EmailBack, R.id.EmailDetail, R.id.EmailFrom, R.id.EmailSubject, R.id.EmailTo });
		screens.put(FacebookLoginActivity.class, new int[] { R.id.FacebookLoginImage, R.id.FacebookLoginWelcome, R.id.authButton });
		screens.put(FaqActivity.class, new int[] { R.id.FaqCall, R.id.FaqCategory, R.id.FaqHotNews, R.id.FaqList, R.id.FaqNewTopic, R.id.FaqProgress, R.id.FaqSearchLawyer, R.id.FaqSetting });
		screens.put(FaqContentActivity.class, new int[] { R.id.FaqContentAnswer, R.id.FaqContentBack, R.id.FaqContentList, R.id.FaqContentProgress });
		screens.put(FaqContentReply.class, new int[] { R.id.AnswerAnswer, R.id.AnswerBack, R.id.AnswerDetail });
		screens.put(FaqNewTopicActivity.class, new int[] { R.id.FaqNewTopicBack, R.id.FaqNewTopicDetail, R.id.FaqNewTopicSelectCategory, R.id.FaqNewTopicSend, R.id.FaqNewTopicTitle, R.id.FaqNewTopicUploadImage, R.id.FaqNewTopicVideoText });
		screens.put(LoginActivity.class, new int[] { R.id.LoginBack, R.id.LoginCall, R.id.LoginConsult, R.id.LoginHotNews, R.id.LoginLoginButton, R.id.LoginPassword, R.id.LoginSearchLawyer, R.id.LoginUsername });
		screens.put(LogoutActivity.class, new int[] { R.id.LogoutBack, R.id.LogoutImageProfile, R.id.LogoutLogoutButton, R.id.LogoutUsername });
		screens.put(MainActivity.class, new int[] { R.id.BackButton, R.id.CallButton, R.id.ConsultButton, R.id.HotNewsButton, R.id.ListNameButton, R.id.SettingButton });
		screens.put(ProfileActivity.class, new int[] { R.id.ProfileAddress, R.id.ProfileArea, R.id.ProfileBack, R.id.ProfileCall, R.id.ProfileCallLawyer, R.id.ProfileConsult, R.id.ProfileExperien, R.id.ProfileHotNews, R.id.ProfileLawyerAbility, R.id.ProfileLawyerDistance, R.id.ProfileLawyerEmail, R.id.ProfileLawyerName, R.id.ProfileLawyerPresentDetail, R.id.ProfileLawyerRate, R.id.ProfileLawyerRatingBar, R.id.ProfileLawyerTelephone, R.id.ProfileOther, R.id.ProfileProfileImage, R.id.ProfileProgress, R.id.ProfileSetting });
		screens.put(RegisterActivity.class, new int[] { R.id.RegisterBack, R.id.RegisterEmail, R.id.RegisterFullname, R.id.RegisterPassword, R.id.RegisterRegisterButton, R.id.RegisterUsername });
		screens.put(SearchLawyerActivity.class, new int[] { R.id.SearchLawyerCall, R.id.SearchLawyerConsult, R.id.SearchLawyerHotNews, R.id.SearchLawyerList, R.id.SearchLawyerMap, R.id.SearchLawyerProgress, R.id.SearchLawyerSearchButton, R.id.SearchLawyerSearchText, R.id.SearchLawyerSetting });
		screens.put(SettingActivity.class, new int[] { R.id.SettingCall, R.id.SettingConsult, R.id.SettingHotNews, R.id.SettingListMenu, R.id.SettingSearchLawyer });
		screens.put(WebViewActivity.class, new int[] { R.id.WebViewBack, R.id.WebViewWebView });
		for (Map.Entry<Class<? extends Activity>, int[]> screen : screens.entrySet()) {
			Activity activity = open(screen.getKey(), "access_token", null, "article_id", "1", "faq_id", "1", "pid", "1",
					"aid", "1", "tid", "1", "latitute", "13.75", "longitude", "100.5", "latitude", "13.75");
			for (int id : screen.getValue()) {
				assertNotNull(screen.getKey().getSimpleName() + " lacks view " + id, activity.findViewById(id));
			}
		}
	}
}
