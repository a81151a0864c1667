package com.dalnonia.flashmemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app on its host, Robolectric, against the stand-in servers: the application class and
 * the launcher activity that the manifest names. With -Dstart.user and -Dstart.password it signs
 * that account up and logs in through the login screen. Each screen's texts are printed and its
 * picture saved under target/screens/. Not a test of the plain run: start it by name.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + server.getBaseUrl());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(screen, "login");

		String user = System.getProperty("start.user", "");
		String password = System.getProperty("start.password", "");
		if (user.length() > 0 && password.length() > 0) {
			click(screen, R.id.sign_up_button);
			type(screen, R.id.signupUser, user);
			type(screen, R.id.signupEmail, user + "@example.com");
			type(screen, R.id.signupPsw, password);
			click(screen, R.id.register_button);
			waitFor(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
			Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
			Activity main = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			waitFor(() -> true);
			show(main, "main");
		}
		server.stop();
		server = null;
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		printTexts(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
