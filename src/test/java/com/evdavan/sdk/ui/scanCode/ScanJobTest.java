/*
 * Tests scanning a PC's login QR code in Robolectric. The @Before step sets up a back camera, the
 * camera permission, media info and a saved account. scan starts the scanner from the game and
 * passes decoded text straight to the fragment's barcodeCallback, so no camera frames are needed.
 * The server endpoints issue the codes and record who confirmed them, and the tests read the
 * outcome from toasts, the tipsDialog fragment, started activities and a broadcast receiver.
 */
package com.evdavan.sdk.ui.scanCode;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.string;
import static com.evdavan.sdk.SdkTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.login.AccountSelectFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AccountEndpoints;
import testutil.Await;

/** A logged-in player scans a PC's QR code and confirms that login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobTest.DeviceCamera.class)
public class ScanJobTest {
    @After
    public void finish() {
        SdkTesting.finish();
    }

    /**
     * Shared by scan and the tests: the game that starts the scanner, and the saved account whose
     * nick and user id the confirm page and the server must show.
     */
    private Activity game;
    private Account account;

    /** The phone's camera: one back camera, refused (as the camera service does) without the CAMERA permission. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // With the permission granted, opening falls through to Robolectric's ShadowCamera.
            return ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void logIn() {
        game = SdkTesting.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera knows no cameras until info is added, so camera 0 is registered here as
        // back-facing.
        ShadowCamera.addCameraInfo(0, back);
        // Every media source reports a 200 ms duration with no preparation delay, giving
        // ShadowMediaPlayer media info for anything it is asked to play.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AccountEndpoints.addPhoneUser("13800000001", "secret1");
        // A server login yields an Account with a nick and a user id. Saving it gives the scanner
        // a logged-in player.
        account = new AccountApi(game).loginByPassword("13800000001", "secret1").getData();
        AccountManager.saveAccount(game, account);
    }

    /** Opens the scanner from the game and hands it what the camera decoded. */
    private FragmentActivity scan(String text) throws Exception {
        EvdavanPlatform.getInstance().startScanCode(game);
        FragmentActivity host = next(game);
        // Reads the private barcodeCallback by reflection and calls it with the QR text, as if the
        // camera had decoded it. The Result has no raw bytes or points, and the BarcodeResult has
        // no frame data.
        java.lang.reflect.Field f = ScanCodeFragment.class.getDeclaredField("barcodeCallback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(page(host))).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return host;
    }

    private static String tip(FragmentActivity host) {
        // The tip is a DialogFragment added under the tag tipsDialog, and it can arrive later, so
        // the test waits for it.
        Await.until(() -> host.getSupportFragmentManager().findFragmentByTag("tipsDialog") != null);
        DialogFragment tip = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("tipsDialog");
        return ((TextView) view(tip.getView(), "lib_common_content")).getText().toString();
    }

    @Test
    public void confirmingLogsThePcInAndTellsTheGame() throws Exception {
        // A login code with the lifetime used throughout. Passing false as the last argument gives
        // a code that is not for login, and a lifetime of -1 leads to the refresh tip.
        String qr = AccountEndpoints.issueQrCode("仙侠世界", 60000, true);
        AtomicInteger heard = new AtomicInteger();
        // Counts broadcasts on this action, spelled exactly as the SDK sends it. One confirm must
        // produce exactly one.
        EvdavanPlatform.registerReceiver(game, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.incrementAndGet();
            }
        }, new String[] {"evdavan.intent.action.PCLOIGN_SUCCESS"});
        FragmentActivity host = scan(qr);
        Await.until(() -> page(host) instanceof ScanConfirmFragment);
        // A valid code shows the confirm page and no tip.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("tipsDialog"));
        assertEquals(account.getNick(), ((TextView) view(page(host).getView(), "lib_login_username")).getText().toString());
        assertTrue(((TextView) view(page(host).getView(), "lib_login_game_name")).getText().toString().contains("仙侠世界"));

        // Confirming closes the host once the server has recorded the player's user id for this
        // code.
        view(page(host).getView(), "lib_login_layout").performClick();
        Await.until(host::isFinishing);
        assertEquals(Long.valueOf(account.getUserId()), AccountEndpoints.qrConfirmedBy(qr));
        assertEquals(1, heard.get());
    }

    @Test
    public void otherCodesExpiredCodesAndNoCameraAreRefused() throws Exception {
        // A code that is not for login ends in a toast rather than a tip.
        scan(AccountEndpoints.issueQrCode("仙侠世界", 60000, false));
        Await.until(() -> string("lib_only_support_login_qrcode").equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(string("lib_refresh_and_rescan"), tip(scan(AccountEndpoints.issueQrCode("仙侠世界", -1, true))));

        // Without the CAMERA permission, DeviceCamera.open throws, and the new scanner host shows
        // the no-permission tip.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        EvdavanPlatform.getInstance().startScanCode(game);
        assertEquals(string("lib_has_no_permissions"), tip(next(game)));
    }

    @Test
    public void changeAccountAndTimeOut() throws Exception {
        FragmentActivity host = scan(AccountEndpoints.issueQrCode("仙侠世界", 60000, true));
        Await.until(() -> page(host) instanceof ScanConfirmFragment);
        // Idles the main looper for two minutes while the confirm page waits, which brings up the
        // refresh-and-rescan tip for the same code.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(string("lib_refresh_and_rescan"), tip(host));

        FragmentActivity second = scan(AccountEndpoints.issueQrCode("仙侠世界", 60000, true));
        Await.until(() -> page(second) instanceof ScanConfirmFragment);
        // Change account closes the scanner and starts a host whose fragmentClazz extra names
        // AccountSelectFragment.
        view(page(second).getView(), "lib_change_account").performClick();
        assertTrue(second.isFinishing());
        Intent login = shadowOf(second).getNextStartedActivity();
        assertEquals(AccountSelectFragment.class, login.getSerializableExtra("fragmentClazz"));
    }
}
