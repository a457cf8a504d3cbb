/*
 * Signs a lecturer in through Harness.signIn against the stub server, then builds the home screen
 * from the intent the login screen started. The tests check its meeting list, where each tap
 * leads, and what an expired token does. Each test waits with Harness.waitUntil for the list's
 * asynchronous load before touching rows. The RecyclerView is measured and laid out by hand
 * because it has no child views until a layout pass runs, so getChildAt would find nothing.
 */
package com.elrovan.livepusher;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.CoursewareUploadActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.MeetingDetailsActivity;
import com.elrovan.livepusher.mvp.PersonalCenterActivity;
import com.elrovan.livepusher.mvp.SearchActivity;
import com.elrovan.livepusher.mvp.TipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a signed-in lecturer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void lecturerSignsInAndHomeListsHisTwoMeetings() throws Exception {
        Intent home = Harness.signIn("lecturer01", "lecturer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_meeting);
        Harness.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // The second test reads child 1, so the laid-out height must fit both rows.
        list.layout(0, 0, 480, 1600);
        assertEquals("心衰规范化诊疗病例研讨",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_meeting_name)).getText().toString());
    }

    @Test
    public void rowOpensDetailsButtonOpensCoursewareAndTopControlsTheirScreens() throws Exception {
        Intent home = Harness.signIn("lecturer01", "lecturer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowActivity shadow = shadowOf(main);
        RecyclerView list = main.findViewById(R.id.rv_meeting);
        Harness.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        // Child 1 is meeting 502, and child 0 is meeting 501 in channel 100501.
        list.getChildAt(1).performClick();
        // getNextStartedActivity removes each intent as it returns it, so each check sees only the
        // screen just started.
        Intent details = shadow.getNextStartedActivity();
        assertEquals(MeetingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("502", details.getStringExtra("meeting_id"));

        list.getChildAt(0).findViewById(R.id.tv_enter_live).performClick();
        Intent courseware = shadow.getNextStartedActivity();
        assertEquals(CoursewareUploadActivity.class.getName(), courseware.getComponent().getClassName());
        assertEquals("100501", courseware.getStringExtra("channel_id"));
        assertEquals("501", courseware.getStringExtra("meeting_id"));

        int[] controls = {R.id.tv_main_search, R.id.tv_main_personal, R.id.tv_main_tip};
        Class<?>[] screens = {SearchActivity.class, PersonalCenterActivity.class, TipActivity.class};
        // The search, personal centre and tip controls are paired by index with the screens they
        // must open.
        for (int i = 0; i < controls.length; i++) {
            main.findViewById(controls[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        Intent home = Harness.signIn("lecturer01", "lecturer123");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the expired token is stored before MainActivity's first
        // call. With no answer set, Harness sends it as a Bearer header.
        app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.SP_TOKEN, "expired").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The rejected call must finish the screen, open the login screen and remove the stored
        // token, which reads back as the null default.
        Harness.waitUntil(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).getString(Constant.SP_TOKEN, null));
        assertTrue(main.isFinishing());
    }
}
