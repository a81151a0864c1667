/*
 * Drives the login screen through its account paths and checks what each one leaves behind: the
 * next activity started, the field error or toast shown, the built-in categories, and the user's
 * stored preferences. Accounts come either from SerRegister writing straight to the database or
 * from the sign-up form. A restart is simulated by resetting the application object's instance
 * fields.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.function.FMContext;
import com.dalnonia.flashmemo.function.UserInfoPref;
import com.dalnonia.flashmemo.service.SerRegister;
import com.dalnonia.flashmemo.util.Option;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void logInWithARegisteredAccount() throws Exception {
		DatabaseOpenHelper helper = OpenHelperManager.getHelper(app(), DatabaseOpenHelper.class);
		// The account is registered straight through the service, and the helper is released again
		// so the activity later acquires it as it would on its own.
		assertTrue(new SerRegister(helper).signup("bob", "bob@example.com", "pw-bob"));
		OpenHelperManager.releaseHelper();

		LoginActivity login = openLogin();
		type(login, R.id.loginEmail, "bob@example.com");
		type(login, R.id.loginPassword, "wrong");
		click(login, R.id.sign_in_button);
		EditText password = (EditText) login.findViewById(R.id.loginPassword);
		// The check of the password runs off the main thread, so waitFor keeps running the looper
		// until the error is set.
		waitFor(() -> password.getError() != null);
		assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
		// A wrong password must leave the login screen in place and start nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.loginPassword, "pw-bob");
		click(login, R.id.sign_in_button);
		// next fails unless MainActivity is the activity started, then builds and resumes it.
		MainActivity main = next(login, MainActivity.class);
		assertTrue(login.isFinishing());
		ICategoryService categories = main.getHelper().getICategoryService();
		// Logging in leaves the user with the two built-in categories, 默认 as the default and 废件箱
		// as the trash.
		assertEquals("默认", categories.getDefaultCategory().getCategoryName());
		assertEquals("废件箱", categories.getRecycleCategory().getCategoryName());
		assertEquals("bob", app().getUserInfoPref().getUsername());
	}

	@Test
	public void emptyFieldsAreRefusedAndNoAnswerShowsOffline() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.loginEmail, "someone@example.com");
		click(login, R.id.sign_in_button);
		EditText password = (EditText) login.findViewById(R.id.loginPassword);
		// The missing password is reported at once, before the looper has run.
		assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
		// One looper pass with an always-true condition lets any pending toast appear; none must.
		waitFor(() -> true);
		assertNull(ShadowToast.getLatestToast());

		// Pointing the account host at a local address where no server answers makes the login end
		// in the offline toast.
		Option.UCA_HOST = "http://127.0.0.1:9/uca/";
		type(login, R.id.loginPassword, "pw");
		click(login, R.id.sign_in_button);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signUpLandsInMainAsTheNewUser() throws Exception {
		MainActivity main = signUpAndLogin("alice lee", "alice+notes@example.com", "pw1");
		assertEquals("alice+notes@example.com", app().getUserInfoPref().getEmail());
		assertEquals("alice lee", app().getUserInfoPref().getUsername());
		// An unset field that comes as null leaves the fields after it read.
		assertEquals("a@example.com", new UserInfoPref("{\"nickName\":null,\"email\":\"a@example.com\"}").getEmail());
		assertNotNull(main.getHelper().getICategoryService().getDefaultCategory());

		// Clearing the saved login lets the next LoginActivity show its form again instead of
		// going straight on.
		app().changeAutoLoginFile();
		LoginActivity again = openLogin();
		click(again, R.id.sign_up_button);
		type(again, R.id.signupUser, "alice lee");
		type(again, R.id.signupEmail, "alice+notes@example.com");
		type(again, R.id.signupPsw, "pw1");
		click(again, R.id.register_button);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A second sign-up with the same name and email is refused with the accountWrong toast.
		assertEquals(again.getString(R.string.accountWrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboAndQqSignInReachMainWithTheirAccountType() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.sinaweibologin);
		MainActivity main = next(login, MainActivity.class);
		// The Weibo and QQ buttons each reach MainActivity, and the stored account type is
		// expected to be 2001 and 2002 respectively.
		assertEquals("2001", app().getUserInfoPref().getAccountType());
		assertEquals("微博用户" + app().getUserInfoPref().getUid(), shownUserName(main));

		app().changeAutoLoginFile();
		login = openLogin();
		click(login, R.id.qqlogin);
		main = next(login, MainActivity.class);
		assertEquals("2002", app().getUserInfoPref().getAccountType());
		assertEquals("QQ用户" + app().getUserInfoPref().getUid(), shownUserName(main));
	}

	/** The stand-in server names a Weibo or QQ account after its platform and uid. */
	private static String shownUserName(MainActivity main) {
		return ((TextView) main.findViewById(R.id.user_name)).getText().toString();
	}

	@Test
	public void aSavedLoginSurvivesARestartUntilLogout() throws Exception {
		newUser();
		// After a restart, a saved login makes LoginActivity start MainActivity and finish itself
		// without waiting for input.
		restart();
		LoginActivity again = openLogin();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		app().changeAutoLoginFile();
		restart();
		LoginActivity form = openLogin();
		assertNull(shadowOf(form).getNextStartedActivity());
		assertNotNull(form.findViewById(R.id.loginEmail));
	}

	/** The app as a new process starts it: FMContext's fields as a new instance has them, then its start-up. */
	private static void restart() throws Exception {
		FMContext fresh = new FMContext();
		// Only instance fields are copied; static fields, the database and the files on disk stay
		// as they are.
		for (Field field : FMContext.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(app(), field.get(fresh));
			}
		}
		app().onCreate();
	}
}
