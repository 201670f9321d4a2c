/*
 * Robolectric tests of the launch path: the signature check in LoginActivity, the agreement dialog
 * and its two answers, the privacy pages, and the splash screen's user-info and ad-config requests
 * before it hands over to MainActivity. Each test points the app at a MockWebServer through the
 * peotry.server system property. Each test queues that server's answers in the order the splash
 * asks for them. Results are read back from AdConfig's static fields and from SettingsStore.
 * Teardown clears the property, stops the server and empties the AdConfig fields, so one test's
 * configuration cannot leak into the next.
 */
package com.ralrorel.peotry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralrorel.peotry.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import config.AdConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("").toString();
        // The mock server's base URL ends in a slash; dropping it lets the paths asserted below,
        // such as /tssc.json, arrive with a single leading slash.
        System.setProperty("peotry.server", url.substring(0, url.length() - 1));
    }

    @After
    public void reset() throws Exception {
        System.clearProperty("peotry.server");
        server.shutdown();
        // AdConfig keeps these values in static fields, which outlive a test, so they are emptied
        // here; assertAllAdsOff treats "" as off.
        AdConfig.splashCodeId = AdConfig.adIdBit1 = AdConfig.adIdBit3 = AdConfig.adIdBit4 = "";
        AdConfig.adIdBit5 = AdConfig.adIdBit6 = AdConfig.adIdBit7 = "";
        AdConfig.adClsMd5 = AdConfig.downloadUrl = AdConfig.account = "";
        AdConfig.wechat = AdConfig.qqJoinType = AdConfig.hwAd = AdConfig.othersAd = 0;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Half a second of emulated time lets the click's posted work run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Builds the splash as a returning user and waits until it starts MainActivity. */
    private Intent splashToMain() throws Exception {
        // The agreement test shows this flag turning true once the user agrees, so setting it
        // makes the splash skip the agreement dialog.
        SettingsStore.putBoolean(ctx, "FIRST_INSTALL", true);
        Activity splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        return awaitMain(splash);
    }

    private static Intent awaitMain(Activity splash) throws Exception {
        ShadowActivity shadow = shadowOf(splash);
        // Each round runs 100 ms of emulated main-looper time and sleeps 50 ms of real time so the
        // splash's network work can finish; after 100 rounds, about five real seconds, the
        // assertions below fail. peek leaves the intent queued for the get that follows.
        for (int i = 0; i < 100 && shadow.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent next = shadow.getNextStartedActivity();
        assertNotNull("splash never went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private void config(String json) {
        // MockWebServer serves queued bodies in order, so a caller that expects a user-info
        // request enqueues that answer before the config answer.
        server.enqueue(new MockResponse().setBody(json));
    }

    private static void assertAllAdsOff() {
        for (String id : new String[]{AdConfig.splashCodeId, AdConfig.adIdBit1, AdConfig.adIdBit3, AdConfig.adIdBit4,
                AdConfig.adIdBit5, AdConfig.adIdBit6, AdConfig.adIdBit7}) {
            assertEquals("", id);
        }
    }

    @Test
    public void loginRefusesForeignSignature() {
        // The signature check runs at creation and fails in this run, so the activity finishes
        // without starting anything and shows the failure toast.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("签名校验失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchAsksForAgreement() throws Exception {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // 0x10 is 16; the dialog answers 0x11 (17) for agree and 0x12 (18) for refuse, the codes
        // checked against the dialog itself below.
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(0x10, asked.requestCode);
        assertEquals(PrivacyAndUserAgreementDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The for-result start is also queued among started activities; consuming it keeps
        // awaitMain from taking the dialog's intent for the next screen.
        shadowOf(splash).getNextStartedActivity();
        // Agreeing leads straight on to the config request, so its answer must be queued before
        // the result arrives.
        config("{\"hw\":\"0\",\"version\":1}");
        shadowOf(splash).receiveResult(asked.intent, 0x11, null);
        assertTrue(SettingsStore.getBoolean(ctx, "FIRST_INSTALL"));
        awaitMain(splash);

        // With the flag cleared the second splash asks again; refusing must finish it and leave
        // the flag false.
        SettingsStore.putBoolean(ctx, "FIRST_INSTALL", false);
        SplashActivity1 refused = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        asked = shadowOf(refused).getNextStartedActivityForResult();
        shadowOf(refused).getNextStartedActivity();
        shadowOf(refused).receiveResult(asked.intent, 0x12, null);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(SettingsStore.getBoolean(ctx, "FIRST_INSTALL"));
    }

    @Test
    public void agreementDialogAnswersAgreeAndRefuse() {
        Activity agree = Robolectric.buildActivity(PrivacyAndUserAgreementDialogActivity.class).setup().get();
        // Back is consumed and leaves the dialog open, so only the two buttons can answer it.
        assertTrue(agree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(agree.isFinishing());
        click(agree, R.id.btn_qq);
        assertTrue(agree.isFinishing());
        assertEquals(17, shadowOf(agree).getResultCode());

        Activity refuse = Robolectric.buildActivity(PrivacyAndUserAgreementDialogActivity.class).setup().get();
        click(refuse, R.id.btn_back);
        assertTrue(refuse.isFinishing());
        assertEquals(18, shadowOf(refuse).getResultCode());
    }

    @Test
    public void privacyPagesLoadTheirPolicy() {
        String[] loaded = new String[2];
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(ctx, PrivacyActivity.class).putExtra("PRIVACY_TYPE", type);
            Activity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            loaded[type] = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(loaded[type], loaded[type].startsWith("http"));
        }
        assertTrue(loaded[0].endsWith("privacy.html"));
        assertTrue(loaded[1].endsWith("user_agreement.html"));
    }

    @Test
    public void channelBitsSetAdIdsAndSplashAdFallsBackToMain() throws Exception {
        // version 120 minus offset 5 is not above versionCode 115: the bits apply.
        config("{\"hw\":\"1111100\",\"version\":120,\"hwad\":5,\"addqq\":1,\"qd\":\"m#666#u#666#a\"}");
        // The intent the splash started is passed on, so MainActivity gets the same extras as in a
        // real launch.
        Activity main = Robolectric.buildActivity(MainActivity.class, splashToMain()).setup().get();
        // addqq 1: the first back press on the main screen offers the group instead of the toast.
        PoemsTest.back(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The config request carries a t query parameter, so only the path prefix is compared.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/tssc.json?t="));
        assertFalse(AdConfig.splashCodeId.isEmpty());
        // With hw "1111100" splashCodeId and these four IDs come on while adIdBit7 and adIdBit1
        // stay empty; downloadUrl takes "u", the middle field of qd between the #666# separators.
        for (String id : new String[]{AdConfig.adIdBit6, AdConfig.adIdBit5, AdConfig.adIdBit4, AdConfig.adIdBit3}) {
            assertFalse(id.isEmpty());
        }
        assertEquals("", AdConfig.adIdBit7);
        assertEquals("", AdConfig.adIdBit1);
        assertEquals("u", AdConfig.downloadUrl);
    }

    @Test
    public void newerOnlineVersionBadJsonAndMissingChannelTurnAdsOff() throws Exception {
        // Each answer must leave every ad ID empty: 121 minus hwad 5 is 116, above versionCode
        // 115; the second is not JSON; the third lacks hw; the fourth lacks version.
        String[] answers = {
                "{\"hw\":\"1111111\",\"version\":121,\"hwad\":5}",
                "not json",
                "{\"other\":\"1111111\",\"version\":1}",
                "{\"hw\":\"1111111\"}",
        };
        for (String answer : answers) {
            // Seeding three IDs proves the splash clears them instead of just keeping the
            // teardown's empty strings.
            AdConfig.splashCodeId = AdConfig.adIdBit6 = AdConfig.adIdBit1 = "set";
            config(answer);
            splashToMain();
            assertAllAdsOff();
        }
    }

    @Test
    public void storedOpenIdAsksUserServerThenConfig() throws Exception {
        SettingsStore.putString(ctx, "OPEN_ID", "abc123");
        SettingsStore.putInt(ctx, "VIP_LEFT_DAYS", 7);
        // userInfo is itself a JSON string; its vip_period_ot_validity of 0 is expected to replace
        // the stored 7 VIP days with 0.
        server.enqueue(new MockResponse().setBody("{\"code\":4,\"userInfo\":\"{\\\"vip_period_ot_validity\\\":0}\"}"));
        config("{\"hw\":\"0\",\"version\":1}");
        splashToMain();
        RecordedRequest user = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/web22/query_user_info", user.getPath());
        assertEquals("POST", user.getMethod());
        assertEquals("user_id=abc123", user.getBody().readUtf8());
        assertEquals(0, SettingsStore.getInt(ctx, "VIP_LEFT_DAYS", -1));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/tssc.json"));

        // A user server that answers garbage still leads to the config.
        server.enqueue(new MockResponse().setBody("oops"));
        config("{\"hw\":\"0\",\"version\":1}");
        splashToMain();
        assertEquals("/web22/query_user_info", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/tssc.json"));

        // So does an answer with a code other than 4 or 5.
        server.enqueue(new MockResponse().setBody("{\"code\":3}"));
        config("{\"hw\":\"0\",\"version\":1}");
        splashToMain();
    }
}
