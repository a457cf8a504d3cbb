/*
 * Checks that the package's launcher intent resolves to LoginActivity and that its sign-in
 * controls are on screen.
 */
package com.elrovan.livepusher;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.elrovan.livepusher.mvp.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher screen starts and shows the controls a user signs in with. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIsLoginScreenWithItsControls() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.elrovan.livepusher");
        // The first match the package manager returns must be the login screen.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // visible() attaches the window and shows it. Without it, isShown is false for every view,
        // since it needs the view attached and every ancestor visible.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        for (int id : new int[]{R.id.et_account, R.id.et_passward, R.id.iv_agreement, R.id.tv_login, R.id.iv_wxlogin,
                R.id.tv_forget_psd, R.id.tv_agreement1, R.id.tv_agreement2}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
