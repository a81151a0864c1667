package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.MainActivity;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void signUpLandsInMainAsTheNewUser() throws Exception {
		MainActivity main = signUpAndLogin("alice", "alice@example.com", "pw1");
		assertEquals("alice@example.com", app().getUserInfoPref().getEmail());
		assertNotNull(main.getHelper().getICategoryService().getDefaultCategory());
	}
}
