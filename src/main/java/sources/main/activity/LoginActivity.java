/*
 * Login screen that reads a user name and password, checks that neither is blank, and hands both
 * to updateSessionId from the base activity. refreshDS closes the screen with a success toast once
 * SFConfigure reports a logged-in user. The other buttons close the screen, open password
 * recovery, or show the registration privacy page in HtmlActivity.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.global.SFConfigure;
import sources.main.utility.SFButton;

/**
 * RoboGuice inflates this layout and injects the fields below during super.onCreate, so onCreate
 * can use them right after that call.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends SFBasicActivity {
	@InjectView(R.id.btnRight)
	ImageButton btnRight;

	@InjectView(R.id.btnLogin)
	SFButton btnLogin;

	@InjectView(R.id.btnForgetPwd)
	SFButton btnForgetPwd;

	@InjectView(R.id.btnSignup)
	SFButton btnSignup;

	@InjectView(R.id.editTxtUsrName)
	EditText editTxtUsrName;

	@InjectView(R.id.editTxtPwd)
	EditText editTxtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataSource();
		initUserInterface();

		FlurryAgent.logEvent("登入");
	}

	@Override
	public void initUserInterface() {
		super.initUserInterface();
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnForgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send Request to API for login Action
				if (validateInput()) {
					// The raw text is sent as typed; spaces are stripped only inside
					// validateInput's emptiness check, so spaces inside or around the password
					// reach updateSessionId unchanged.
					updateSessionId(editTxtUsrName.getText().toString(), editTxtPwd.getText().toString());
				}
			}
		});

		btnSignup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, HtmlActivity.class);
				intent.putExtra("titleStr", "");
				intent.putExtra("isRegPrivacy", true);// 注册的隐私权政策
				// The current language appears twice in the page path, as folder and file suffix:
				// a language value L gives L/regPrivacy_L.html.
				intent.putExtra("url", "http://studentblog.dses.gov.mo/doc/privacy_and_terms/" + SFConfigure.getInstance().language + "/regPrivacy_" + SFConfigure.getInstance().language + ".html");
				startActivity(intent);
			}
		});
	}

	@Override
	public void refreshDS() {
		super.refreshDS();
		// A failed login leaves SFConfigure without a user, so the form stays open for another
		// try.
		if (SFConfigure.isUserLogin()) {
			Toast.makeText(this, getString(R.string.success_login), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Generate messages to informed what data fields are not fullfilled.
	 * 
	 * @return true if user name and password are both filled in
	 */
	private boolean validateInput() {
		boolean isValid = true;
		String strCheckList = "";

		// Check UserName empty
		if (StringUtils.isEmpty(editTxtUsrName.getText().toString().replace(" ", ""))) {
			isValid = false;
			// The two fields are checked independently, so when both are blank the toast carries
			// both prompts.
			strCheckList = getValidMsg(strCheckList, getString(R.string.input_username));
		}

		// Check Password empty
		if (StringUtils.isEmpty(editTxtPwd.getText().toString().replace(" ", ""))) {
			isValid = false;
			strCheckList = getValidMsg(strCheckList, getString(R.string.input_pwd));
		}

		// The toast appears only when at least one check failed.
		if (StringUtils.isNotEmpty(strCheckList)) {
			// show toast message to let user know which input field has error
			Toast.makeText(this, strCheckList, Toast.LENGTH_LONG).show();
		}
		return isValid;
	}
}
