package com.elrovan.livepusher;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        list.layout(0, 0, 480, 1600);
        assertEquals("心衰规范化诊疗病例研讨",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_meeting_name)).getText().toString());
    }
}
