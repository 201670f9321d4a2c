/*
 * Robolectric tests for the customer, settings, invite-code login and complaint screens. They
 * drive the views by clicks and check the results through SettingsStore values, started intents,
 * toasts and dialogs. The click helper idles the main looper after each tap so delayed work
 * finishes before the asserts run. AdConfig fields are static, so the after-hook clears the banner
 * code id that one test sets.
 */
package com.ralrorel.peotry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.ralrorel.peotry.R;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import config.AdConfig;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This is the application itself, so SettingsStore here reads the same default preferences the
     * activities write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void resetAds() {
        // Without this reset, the "banner" id set in bannerFallsBackWhenNoExpressAd would stay in
        // the static field and make later tests in the same process request a banner.
        AdConfig.ttBannerCodeId = "";
    }

    /**
     * Idling 500 ms of simulated time after performClick lets any animation or delayed callback
     * posted by the tap run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity takes the oldest intent off the shadow's queue, so successive
        // calls return starts in order. The null check fails the test when a click started
        // nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void customerMusicSwitchAndRows() {
        // The app's sound pool comes from MainActivity, as when the user opens this screen from it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cast relies on the test application being PeotryApp, which exposes the music stream
        // id.
        PeotryApp app = (PeotryApp) ctx;
        Activity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        SwitchButton music = customer.findViewById(R.id.switch_button);
        // The switch starts off because MUSIC_ON reads as false when never stored.
        assertFalse(music.isChecked());
        music.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(SettingsStore.getBoolean(ctx, "MUSIC_ON"));
        // A nonzero stream id shows that turning music on started playback through the sound pool
        // that MainActivity set up.
        assertNotEquals(0, app.getMusicStreamId());
        music.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(SettingsStore.getBoolean(ctx, "MUSIC_ON"));

        click(customer, R.id.rl_vip);
        assertEquals(SetActivity.class.getName(), nextStarted(customer));
        click(customer, R.id.rl_user_info_share_sdks);
        assertEquals(ComplainActivity.class.getName(), nextStarted(customer));
        // The official QQ row opens the QQ link, as the main screen's join button does.
        click(customer, R.id.rl_yhxy);
        Intent qq = shadowOf(customer).getNextStartedActivity();
        assertNotNull(qq);
        // The row's intent data must equal the QQ prefix joined with the key.
        assertEquals(AdConfig.qqUriPrefix + AdConfig.qqKey, qq.getDataString());
    }

    @Test
    public void bannerFallsBackWhenNoExpressAd() {
        // A nonempty code id makes the screen request a banner. The test then expects exactly one
        // UnifiedBannerView in the container.
        AdConfig.ttBannerCodeId = "banner";
        ActivityController<CustomerActivity> controller = Robolectric.buildActivity(CustomerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup container = controller.get().findViewById(R.id.bannerContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
        // Driving the lifecycle through pause, stop and destroy checks that the screen removes the
        // banner, leaving the container empty.
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void setScreenStoresOpenIdFromLogin() {
        // Seeds 3 days so the screen's formatted set_vip_left_days text can be compared with the
        // same argument.
        SettingsStore.putInt(ctx, "VIP_LEFT_DAYS", 3);
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.set_not_logged_in), text(set, R.id.tv_login_state));
        assertEquals(ctx.getString(R.string.set_vip_left_days, 3), text(set, R.id.tv_vip_left_days));
        click(set, R.id.btn_invite_code_login);
        ShadowActivity.IntentForResult login = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(InvitieCodeLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Back from the login screen without a code changes nothing.
        shadowOf(set).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // A canceled result with no data leaves OPEN_ID unset, which getString reports as the
        // empty string.
        assertEquals("", SettingsStore.getString(ctx, "OPEN_ID"));

        // Result code 121 with an OPEN_ID extra is what the login screen returns on success, as
        // inviteCodeGenerateAndLogin asserts. The settings screen stores the id and switches to
        // the logged-in text.
        shadowOf(set).receiveResult(login.intent, 121, new Intent().putExtra("OPEN_ID", "id-42"));
        assertEquals("id-42", SettingsStore.getString(ctx, "OPEN_ID"));
        assertEquals(ctx.getString(R.string.set_logged_in), text(set, R.id.tv_login_state));
    }

    @Test
    public void inviteCodeGenerateAndLogin() {
        Activity login = Robolectric.buildActivity(InvitieCodeLoginActivity.class).setup().get();
        click(login, R.id.rl_create_code);
        String code = text(login, R.id.et_invite_code);
        // The generated code has 12 characters, with 'l' at index 3 and '1' at index 8. The
        // refusal test below checks the same three rules.
        assertEquals(12, code.length());
        assertEquals('l', code.charAt(3));
        assertEquals('1', code.charAt(8));
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        assertEquals(121, shadowOf(login).getResultCode());
        String openId = shadowOf(login).getResultIntent().getStringExtra("OPEN_ID");
        assertFalse(openId.isEmpty());
        // The open id differs from the code itself. The second login below shows that the same
        // code always yields the same id.
        assertNotEquals(code, openId);

        // The same code logs in to the same account.
        Activity again = Robolectric.buildActivity(InvitieCodeLoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_invite_code)).setText(code);
        // The second screen logs in with the typed code rather than generating a new one.
        click(again, R.id.btn_login);
        assertEquals(openId, shadowOf(again).getResultIntent().getStringExtra("OPEN_ID"));
    }

    @Test
    public void inviteCodeRefusesEmptyAndBadForm() {
        Activity login = Robolectric.buildActivity(InvitieCodeLoginActivity.class).setup().get();
        EditText input = login.findViewById(R.id.et_invite_code);
        // Whitespace alone counts as empty. It gets the toast and no dialog.
        input.setText("   ");
        click(login, R.id.btn_login);
        assertEquals(ctx.getString(R.string.invite_code_cannotbe_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Wrong length, no 'l' at 3, no '1' at 8: each is refused with the dialog.
        for (String bad : new String[]{"abclefgh1jk", "abcXefgh1jkl", "abclefghXjkl"}) {
            // Resetting before each input makes the dialog found afterwards belong to that input
            // alone. The three inputs are 11 characters long, X at index 3, and X at index 8.
            ShadowAlertDialog.reset();
            input.setText(bad);
            click(login, R.id.btn_login);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(bad, dialog);
            assertTrue(dialog.isShowing());
            // A refused code leaves the login screen open.
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void complainShowsTextAndGoesBack() {
        Activity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.complain_content), text(complain, R.id.tv_complain_content));
        // This guards against an empty resource, which would let the equality above pass without
        // showing any real text.
        assertFalse(text(complain, R.id.tv_complain_content).isEmpty());
        click(complain, R.id.iv_back);
        assertTrue(complain.isFinishing());
    }
}
