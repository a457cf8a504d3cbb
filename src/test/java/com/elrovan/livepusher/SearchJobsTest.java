/*
 * Checks channel search as the audience: openSearch signs in and reaches SearchActivity through
 * the home screen's search button, and search() fires the keyboard's search action on the field.
 * The first test follows a live meeting's card to WatchLiveActivity after one scripted refusal;
 * the second covers a meeting the user may not join, an unknown channel and the clear icon.
 * Results arrive asynchronously, so each check waits with Harness.waitUntil, and icons are
 * compared by the resource id Robolectric records for a drawable.
 */
package com.elrovan.livepusher;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovan.livepusher.mvp.AttendanceResultActivity;
import com.elrovan.livepusher.mvp.SearchActivity;
import com.elrovan.livepusher.mvp.WatchLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audience finds a meeting by its channel number on the search screen and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Signs audience01 in, taps search on the home screen and opens the search screen it starts. */
    private static SearchActivity openSearch() throws Exception {
        // signIn returns the intent that the home screen is built from.
        Intent home = Harness.signIn("audience01", "audience123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        main.findViewById(R.id.tv_main_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    private static void search(SearchActivity activity, String channel) {
        EditText field = activity.findViewById(R.id.et_search);
        field.setText(channel);
        // Firing the search editor action runs the search as the keyboard's search key would,
        // without a key event.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconOf(SearchActivity activity, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsLiveMeetingByChannelAndOpensIt() throws Exception {
        SearchActivity activity = openSearch();
        View card = activity.findViewById(R.id.rl_searched_data);
        search(activity, "100501");
        Harness.waitUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("心衰规范化诊疗病例研讨", text(activity, R.id.tv_project_title));
        assertEquals("心血管疾病诊疗提升项目", text(activity, R.id.tv_project_name));
        assertEquals("2025-06-01 09:00:00", text(activity, R.id.tv_searched_time));
        // A live meeting shows the living icon and hides the explanation picture.
        assertEquals(R.mipmap.icon_living, iconOf(activity, R.id.iv_searched_state));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_search_explain).getVisibility());

        // a refused tap says why and opens nothing; the next one opens the meeting
        Harness.answer("watch_meeting", 500, null);
        card.performClick();
        Harness.waitUntil(() -> ShadowToast.showedToast("请求失败（500）"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        card.performClick();
        // The one-element array keeps the intent the lambda polled, because getNextStartedActivity
        // removes each intent from the queue as it returns it.
        Intent[] watch = new Intent[1];
        Harness.waitUntil(() -> (watch[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WatchLiveActivity.class.getName(), watch[0].getComponent().getClassName());
        assertEquals(501, watch[0].getIntExtra("meetting_id", 0));
        assertEquals(100501, watch[0].getIntExtra("channelId", 0));
        assertEquals(2000001, watch[0].getIntExtra("uid", 0));
        assertFalse(watch[0].getStringExtra("appId").isEmpty());
        assertFalse(watch[0].getStringExtra("rtmToken").isEmpty());
    }

    /**
     * A meeting the user may not attend opens the refusal screen; an unknown number shows the no-data picture and the
     * server's reason; the clear icon, shown after typing, empties the field.
     */
    @Test
    public void notAllowedUnknownAndClear() throws Exception {
        SearchActivity activity = openSearch();
        View clear = activity.findViewById(R.id.iv_clear);
        assertEquals(View.GONE, clear.getVisibility());
        search(activity, "100502");
        // The clear icon appears once the field holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        Intent[] next = new Intent[1];
        Harness.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AttendanceResultActivity.class.getName(), next[0].getComponent().getClassName());
        // A meeting the user may not join leaves the result card hidden and starts the refusal
        // screen instead.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_searched_data).getVisibility());
        AttendanceResultActivity result = Robolectric.buildActivity(AttendanceResultActivity.class, next[0])
                .setup().get();
        // The back button on the refusal screen finishes it.
        result.findViewById(R.id.tv_back).performClick();
        assertTrue(result.isFinishing());

        search(activity, "999999");
        // The no-data picture is set asynchronously once the unknown channel is refused, so its
        // resource id is polled.
        Harness.waitUntil(() -> iconOf(activity, R.id.iv_search_explain) == R.mipmap.icon_search_nodata);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_search_explain).getVisibility());
        assertTrue(ShadowToast.showedToast("频道不存在"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_searched_data).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing empties the field, which hides the icon again.
        clear.performClick();
        assertEquals("", text(activity, R.id.et_search));
        assertEquals(View.GONE, clear.getVisibility());
    }
}
