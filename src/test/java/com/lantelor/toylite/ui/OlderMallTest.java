/*
 * Opens SubMallActivity for subType 0 and waits for the one section the stub server returns, then
 * taps the section's logo and checks that the like count goes up by one on screen at once and,
 * when the request lands, on the server.
 */
package com.lantelor.toylite.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.stub.server.MallApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.SubMallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The older mall: SubMallActivity lists a category's sections with their likes, and a like is counted. */
public class OlderMallTest extends AppTest {

	@Test
	public void listsSectionsAndCountsALike() {
		// The server's count for section 12 is read first, so the test holds whatever likes
		// earlier tests added.
		int before = server.area(MallApi.class).likes(12);
		SubMallActivity activity = Robolectric.buildActivity(SubMallActivity.class,
				new Intent().putExtra("subType", "0")).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("认知", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
		// A ListView creates row views only when laid out, so it is measured and laid out at 720
		// by 1280 before getChildAt(0).
		list.measure(0, 0);
		list.layout(0, 0, 720, 1280);
		TextView times = list.getChildAt(0).findViewById(R.id.goodTimes);
		assertEquals(String.valueOf(before), times.getText().toString());

		list.getChildAt(0).findViewById(R.id.goodLogo).performClick();
		// The on-screen count rises before the server confirms the like.
		assertEquals(String.valueOf(before + 1), times.getText().toString());
		waitFor(() -> server.area(MallApi.class).likes(12) == before + 1);
	}
}
