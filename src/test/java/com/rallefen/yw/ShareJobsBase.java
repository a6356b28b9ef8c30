package com.rallefen.yw;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the feed and share tests share: the login that the home tab's follow page asks for, the
 * credit toast that a share's jobs show, and a share's deletion from its detail page.
 */
public abstract class ShareJobsBase extends AppTestBase {

	/** Logs in through LoginActivity as the main screen's follow page opens it when logged out. */
	protected void login(String mobile, String password) throws Exception {
		MainActivity main = mMain.get();
		main.findViewById(R.id.rl_concern).performClick();
		final View loginButton = main.findViewById(R.id.tv_login);
		waitFor("the follow page to ask for a login", new Callable<Boolean>() {
			public Boolean call() {
				return loginButton.isShown();
			}
		});
		loginButton.performClick();
		back(logIn(follow(LoginActivity.class), mobile, password), mMain);
		main.findViewById(R.id.rl_tuijian).performClick();
	}

	/** The credit hint and points of the latest CreditsView toast, as "hint num". */
	protected static String latestCredits() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.tv_hinttext)).getText() + " "
				+ ((TextView) view.findViewById(R.id.tv_num)).getText();
	}

	/** Deletes the share from its detail page through the more menu, confirmed; the page closes. */
	protected static void deleteShare(SharedDetailActivity detail) throws Exception {
		detail.findViewById(R.id.more).performClick();
		choose("删除");
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_layout_sure).performClick();
		waitForFinish(detail);
	}
}
