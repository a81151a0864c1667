package com.dalnonia.flashmemo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.FMContext;
import com.dalnonia.flashmemo.function.LoginHelper;
import com.dalnonia.flashmemo.service.SerLogin;
import com.dalnonia.flashmemo.service.SerRegister;
import com.dalnonia.stubs.ThirdPartySignIn;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

/**
 * The launcher: log in with email and password, sign up, or sign in with Weibo or QQ. A saved
 * login goes straight on to MainActivity.
 */
public class LoginActivity extends OrmLiteBaseActivity<DatabaseOpenHelper> implements View.OnClickListener {
	private static final int LOGGED_IN = 1;
	private static final int REFUSED = 0;
	private static final int OFFLINE = -1;
	private static final int SIGNUP_REFUSED = 2;

	private FMContext context;
	private EditText emailView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (FMContext) getApplication();
		// The preference file is null before any login; logging out clears it.
		if (context.getPreferences() != null && context.isAutoLogin()
				&& !TextUtils.isEmpty(context.getTicket())) {
			openMain();
			return;
		}
		showLogin();
	}

	private void showLogin() {
		setContentView(R.layout.activity_login);
		emailView = (EditText) findViewById(R.id.loginEmail);
		passwordView = (EditText) findViewById(R.id.loginPassword);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_up_button).setOnClickListener(this);
		findViewById(R.id.sinaweibologin).setOnClickListener(this);
		findViewById(R.id.qqlogin).setOnClickListener(this);
	}

	private void showRegister() {
		setContentView(R.layout.activity_register);
		findViewById(R.id.register_button).setOnClickListener(this);
		findViewById(R.id.register_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_button:
			String email = emailView.getText().toString().trim();
			String password = passwordView.getText().toString();
			if (isFilled(emailView) && isFilled(passwordView)) {
				new LoginTask().execute("login", email, password);
			}
			break;
		case R.id.sign_up_button:
			showRegister();
			break;
		case R.id.register_button:
			EditText user = (EditText) findViewById(R.id.signupUser);
			EditText mail = (EditText) findViewById(R.id.signupEmail);
			EditText psw = (EditText) findViewById(R.id.signupPsw);
			if (isFilled(user) && isFilled(mail) && isFilled(psw)) {
				new LoginTask().execute("signup", user.getText().toString().trim(),
						mail.getText().toString().trim(), psw.getText().toString());
			}
			break;
		case R.id.register_cancel_button:
			showLogin();
			break;
		case R.id.sinaweibologin:
			new LoginTask().execute("weibo", ThirdPartySignIn.getAccessToken(this, "weibo"));
			break;
		case R.id.qqlogin:
			new LoginTask().execute("qq", ThirdPartySignIn.getAccessToken(this, "qq"));
			break;
		}
	}

	/** 空的输入框提示必填 */
	private boolean isFilled(EditText field) {
		if (field.getText().toString().trim().length() > 0) {
			return true;
		}
		field.setError(getString(R.string.error_field_required));
		field.requestFocus();
		return false;
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Talks to the account server off the UI thread: params are the way in, then its values.
	 */
	class LoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			SerLogin serLogin = new SerLogin(getHelper());
			String ticket;
			if ("weibo".equals(params[0])) {
				ticket = serLogin.requestToServerForCreatUserInfo(params[1]);
			} else if ("qq".equals(params[0])) {
				ticket = serLogin.requestToServerForCreatUserInfobyQQ(params[1]);
			} else {
				String email = params[1], password = params[2];
				if ("signup".equals(params[0])) {
					SerRegister serRegister = new SerRegister(getHelper());
					if (!serRegister.signup(params[1], params[2], params[3])) {
						return serRegister.getResponseCode() == 0 ? OFFLINE : SIGNUP_REFUSED;
					}
					email = params[2];
					password = params[3];
				}
				serLogin.login(email, password);
				ticket = serLogin.getTicket();
			}
			if (TextUtils.isEmpty(ticket)) {
				return serLogin.getResponseCode() == 0 ? OFFLINE : REFUSED;
			}
			new LoginHelper(context, getHelper()).initUserInfo(ticket);
			return context.getUserInfoPref() == null ? OFFLINE : LOGGED_IN;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == LOGGED_IN) {
				openMain();
			} else if (result == REFUSED && passwordView != null) {
				passwordView.setError(getString(R.string.error_incorrect_password));
				passwordView.requestFocus();
			} else if (result == SIGNUP_REFUSED || result == REFUSED) {
				Toast.makeText(LoginActivity.this, R.string.accountWrong, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
