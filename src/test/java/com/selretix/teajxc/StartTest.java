/*
 * Checks the launcher's privacy dialog. Disagreeing finishes StartActivityVivo, and the two policy
 * links each open PolicyActivity with its own toolbar title. Agreeing stores the consent flag in
 * the config preferences and moves on to MainActivity. The stored flag is what lets a later launch
 * skip the dialog and go straight to MainActivity.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: privacy consent, the policy links, and the way on to SMS login. */
public class StartTest extends AppTest {

    private static boolean consent() {
        // Reads the flag the agree button writes; an absent key reads as false, so a fresh install
        // counts as no consent.
        return app().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("IsUserAgreePrivatePolicy", false);
    }

    @Test
    public void disagreeClosesTheAppAndStoresNoConsent() {
        StartActivityVivo start = open(StartActivityVivo.class, new Intent());
        assertTrue(dialogText().contains("茶园助手隐私政策"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(start.isFinishing());
        assertFalse(consent());
    }

    @Test
    public void policyLinksOpenTheAgreementAndThePrivacyPolicy() {
        open(StartActivityVivo.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_policy).performClick();
        assertEquals("用户协议", title(next(PolicyActivity.class)));
        // The dialog still shows after the first link, so the second link is found in the same
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_private_policy).performClick();
        assertEquals("隐私政策", title(next(PolicyActivity.class)));
    }

    private static String title(PolicyActivity policy) {
        return String.valueOf(((MaterialToolbar) policy.findViewById(R.id.mtb_policy)).getTitle());
    }

    @Test
    public void agreeGoesOnToSmsLoginAndALaterLaunchSkipsTheDialog() {
        open(StartActivityVivo.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(consent());
        MainActivity main = next(MainActivity.class);
        String asked = shadowOf(main).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, asked);
        // Denying the phone-number permission is what sends MainActivity on to SMSLoginActivity
        // here.
        main.onRequestPermissionsResult(100, new String[]{asked}, new int[]{PackageManager.PERMISSION_DENIED});
        next(SMSLoginActivity.class);

        // Clears the dialogs recorded so far; otherwise the first launch's dialog would still be
        // returned below.
        ShadowDialog.reset();
        open(StartActivityVivo.class, new Intent());
        assertEquals(null, ShadowDialog.getLatestDialog());
        next(MainActivity.class);
    }
}
