package com.dalnonia.flashmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.function.FMContext;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.service.DaemonService;
import com.dalnonia.stubs.StubServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app on Robolectric against the stand-in servers: one server for the whole run, a fresh
 * app, database and storage for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	protected static File packages;

	@Before
	public void bootHost() throws Exception {
		if (server == null) {
			packages = Files.createTempDirectory("packages").toFile();
			server = new StubServer(packages);
		}
		server.pointAppHere();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The native graphics runtime finds its classes on the thread that first draws: that must
		// be this one, not a pool thread of the app's.
		TextView warm = new TextView(RuntimeEnvironment.getApplication());
		warm.setText("闪记");
		warm.measure(0, 0);
		warm.layout(0, 0, warm.getMeasuredWidth(), warm.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(warm.getWidth(), warm.getHeight(), Bitmap.Config.ARGB_8888);
		warm.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(bitmap.getByteCount()));
		// Statics of the app and of ORMLite outlive a test in the shared sandbox.
		setStatic(MainActivity.class, "mActivity", null);
		setStatic(MainActivity.class, "daemonService", null);
		setStatic(MainActivity.class, "isExit", false);
		setStatic(OpenHelperManager.class, "helper", null);
		setStatic(OpenHelperManager.class, "instanceCount", 0);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DaemonService.class),
				Robolectric.setupService(DaemonService.class).onBind(null));
	}

	/** Background work of a test ends with it, before the host is reset for the next one. */
	@After
	public void stopBackgroundWork() throws Exception {
		for (Activity activity : controllers.keySet()) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).getThreadPool().shutdownNow();
				((MainActivity) activity).getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
			}
		}
		controllers.clear();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static FMContext app() {
		return (FMContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The activity that the given one started last, created and resumed; the given one stops. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		if (controllers.containsKey(from)) {
			controllers.get(from).pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** The activity, stopped when it opened another screen, comes back as that screen closes. */
	protected static void returnTo(Activity activity) throws Exception {
		controllers.get(activity).restart().start().resume();
		waitFor(() -> true);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Signs up a new account through the login screen and lands on its main screen. */
	protected static MainActivity signUpAndLogin(String user, String email, String password) throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.sign_up_button);
		type(login, R.id.signupUser, user);
		type(login, R.id.signupEmail, email);
		type(login, R.id.signupPsw, password);
		click(login, R.id.register_button);
		return next(login, MainActivity.class);
	}

	/** Logs in with an account that the server already holds. */
	protected static MainActivity logIn(String email, String password) throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.loginEmail, email);
		type(login, R.id.loginPassword, password);
		click(login, R.id.sign_in_button);
		return next(login, MainActivity.class);
	}

	/** Adds a category of the current user; flag 1 is the default, 9 the trash, 0 any other. */
	protected static boolean addCategory(ICategoryService categories, String id, String name, int flag) {
		FMCategory category = new FMCategory();
		category.setCategoryId(id);
		category.setCategoryName(name);
		category.setFlag(flag);
		category.setIsFirst(flag == 1);
		return categories.addCategory(category);
	}

	private static int accounts = 0;

	/** The number in the password of the account that newUser made last. */
	protected static int accountsSoFar() {
		return accounts;
	}

	/** A new account of its own for each call, signed up and logged in. */
	protected static MainActivity newUser() throws Exception {
		accounts++;
		String name = "user" + System.nanoTime() + accounts;
		return signUpAndLogin(name, name + "@example.com", "secret" + accounts);
	}
}
