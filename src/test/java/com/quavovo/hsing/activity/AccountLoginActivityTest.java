package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.SettingsStore;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
	private MockWebServer server;
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
		// No saved account: the screen starts at the number (a saved one goes straight to the password).
		DbHelperManager.instance = null;
		AccountDbHelper.getInstance(RuntimeEnvironment.getApplication()).reset();
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.forgetEventListeners();     // the screens of the tests before (the bus asks the one on top first)
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private AccountLoginActivity openLogin() {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** Types the number and taps "next": the app asks the server whether it is registered. */
	private RecordedRequest checkNumber(AccountLoginActivity login, String number) throws Exception {
		((EditText) login.findViewById(R.id.activity_account_login_phone_number)).setText(number);
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		return AppFixtures.takeRequest(server, "check_mobile_exist");
	}

	// Choose the country, type the number and the password, log in.
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
	public void phoneLoginChecksTheNumberThenLogsInWithTheHashedPassword() throws Exception {
		answers.put("GetCountry.php", "{\"rescode\":200,\"countryList\":[{\"country\":\"Taiwan\",\"code\":886},{\"country\":\"-\",\"code\":0}]}");
		answers.put("check_mobile_exist", "{\"rescode\":200}");
		AccountLoginActivity login = openLogin();

		login.findViewById(R.id.tv_choose_country_code).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CountryCodeAct.class.getName(), pick.intent.getComponent().getClassName());
		CountryCodeAct picker = Robolectric.buildActivity(CountryCodeAct.class, pick.intent).setup().get();
		ListView list = picker.findViewById(R.id.listview);
		AppFixtures.waitUntil(() -> list.getAdapter().getCount() == 1);   // the entry without a code is left out
		AppFixtures.layOut(picker.getWindow().getDecorView());
		AppFixtures.touch(list.getChildAt(0).findViewById(R.id.country_name_tv));     // "Taiwan" in its row
		assertTrue(picker.isFinishing());
		shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(886, SettingsStore.getInstance().getCountryCode());

		RecordedRequest check = checkNumber(login, "912345678");
		assertEquals("+886-912345678", AppFixtures.param(check, "mobile"));
		View passwordGroup = login.findViewById(R.id.group_password);
		AppFixtures.waitUntil(() -> passwordGroup.getVisibility() == View.VISIBLE);

		((EditText) login.findViewById(R.id.activity_account_login_password)).setText("secret1");
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		HSingApplication session = HSingApplication.getInstance();
		assertEquals(1, session.loginType);
		assertEquals("+886-912345678", session.loginNumber);
		assertEquals(HashUtils.hash("secret1", "SHA-1"), session.loginPassword);

		// The proto layer's answer (success) opens the main screen.
		LoginEventDispatcher.getInstance().dispatchLoginResult(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	// The number's clear control is hidden until the field has the focus and text; the typed number
	// reads whole beside it, and a touch on it clears the number
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
	public void typedNumberReadsWholeAndItsClearControlClearsIt() throws Exception {
		AccountLoginActivity login = openLogin();
		View screen = AppFixtures.layOut(login.getWindow().getDecorView());
		EditText number = login.findViewById(R.id.activity_account_login_phone_number);
		View clear = login.findViewById(R.id.activity_account_login_btn_delete_phone_number);
		assertEquals(View.GONE, clear.getVisibility());
		AppFixtures.touch(number);
		number.setText("912345678");
		AppFixtures.layOut(screen);
		assertEquals(View.VISIBLE, clear.getVisibility());
		float room = number.getWidth() - number.getCompoundPaddingLeft() - number.getCompoundPaddingRight();
		assertTrue(number.getPaint().measureText("912345678") <= room);
		AppFixtures.touch(clear);
		assertEquals("", number.getText().toString());
	}

	// A country list that fails to load shows "Load fail", and a touch on it asks again; the title row's close
	// closes the picker.
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
	public void theCountryPickerRetriesAFailedListAndCloses() throws Exception {
		answers.put("GetCountry.php", "{\"rescode\":500}");
		AccountLoginActivity login = openLogin();
		login.findViewById(R.id.tv_choose_country_code).performClick();
		CountryCodeAct picker = Robolectric.buildActivity(CountryCodeAct.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		AppFixtures.takeRequest(server, "GetCountry.php");
		View failed = picker.findViewById(R.id.load_fail_view);
		AppFixtures.waitUntil(() -> failed.getVisibility() == View.VISIBLE);

		AppFixtures.layOut(picker.getWindow().getDecorView());
		AppFixtures.touch(failed.findViewById(R.id.layout_no_data_text));
		AppFixtures.takeRequest(server, "GetCountry.php");
		AppFixtures.touch(picker.findViewById(R.id.iv_close));
		assertTrue(picker.isFinishing());
	}

	// No country chosen, a wrong password, an unknown number.
	@Test
	public void loginErrorsAreShown() throws Exception {
		AccountLoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.activity_account_login_phone_number)).setText("912345678");
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		assertEquals(HSingApplication.getResString(R.string.please_select_country_zone), AppFixtures.latestToast());

		SettingsStore.getInstance().setCountryCode(886);
		login = openLogin();
		answers.put("check_mobile_exist", "{\"rescode\":200}");
		checkNumber(login, "912345678");
		View passwordGroup = login.findViewById(R.id.group_password);
		AppFixtures.waitUntil(() -> passwordGroup.getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.activity_account_login_password)).setText("wrong1");
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		login.onLoginResult(0, 401);     // the proto layer's answer, as LoginEventDispatcher hands it to the screen
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HSingApplication.getResString(R.string.password_error), AppFixtures.latestToast());
		assertFalse(login.isFinishing());

		// The proto layer says the number has no account: the app offers to register it.
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		login.onLoginResult(0, 404);     // the proto layer's answer, as LoginEventDispatcher hands it to the screen
		shadowOf(Looper.getMainLooper()).idle();
		Dialog notRegistered = ShadowDialog.getLatestDialog();
		assertTrue(notRegistered.isShowing());
		notRegistered.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		ShadowActivity.IntentForResult sms = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SMSWebActivity.class.getName(), sms.intent.getComponent().getClassName());
		assertEquals(99, sms.requestCode);
		assertEquals("886", sms.intent.getStringExtra("param_sms_country"));
		assertEquals(1, sms.intent.getIntExtra("param_from", 0));
	}

	// The saved account "+886-..." logs in again with its own country code while no country is set.
	@Test
	public void savedAccountLogsInWithItsCountryCode() throws Exception {
		GTAccount account = new GTAccount();
		account.number = "+886-912345678";
		account.password = HashUtils.hash("secret1", "SHA-1");
		AccountDbHelper.getInstance(RuntimeEnvironment.getApplication()).insertAccount(account);
		AccountLoginActivity login = openLogin();
		login.findViewById(R.id.activity_account_login_btn_login).performClick();
		assertEquals("+886-912345678", HSingApplication.getInstance().loginNumber);
	}

	// A number the server doesn't know offers the registration, which starts the SMS check.
	@Test
	public void unknownNumberOffersRegistration() throws Exception {
		SettingsStore.getInstance().setCountryCode(886);
		answers.put("check_mobile_exist", "{\"rescode\":404}");
		AccountLoginActivity login = openLogin();
		checkNumber(login, "912345678");
		// a waiting dialog shows while the number is checked: the offer is the dialog with the register button
		AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.register) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		AppFixtures.layOut(offer.getWindow().getDecorView());
		AppFixtures.touch(offer.findViewById(R.id.register));
		assertFalse(offer.isShowing());
		ShadowActivity.IntentForResult sms = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SMSWebActivity.class.getName(), sms.intent.getComponent().getClassName());
		assertEquals("912345678", sms.intent.getStringExtra("param_sms_phone"));

		// The SMS kit's answer opens the password page of the registration.
		Intent verified = new Intent().putExtra("result_sms_token", "kit-token")
				.putExtra("result_sms_mobile", "912345678").putExtra("result_sms_zone_code", "886");
		shadowOf(login).receiveResult(sms.intent, android.app.Activity.RESULT_OK, verified);
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity2.class.getName(), register.getComponent().getClassName());
		assertEquals("kit-token", register.getStringExtra("token"));
		assertEquals("886", register.getStringExtra("code"));
		assertTrue(login.isFinishing());
	}
}
