package com.lantelor.toylite.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.fragment.AlbumFragment;
import com.lantelor.toylite.ui.fragment.GiftFragment;
import com.lantelor.toylite.ui.fragment.MallHomeFragment;
import com.lantelor.toylite.ui.fragment.PersonalFragment;
import com.lantelor.toylite.ui.fragment.ShoppingCartFragment;
import com.lantelor.toylite.utils.DensityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parent home: it opens on the mall tab with the shelves the backend serves, and each of its five tabs opens with
 * its header below the status bar.
 */
public class ParentHomeTest extends AppTest {

	/** The list of the fragment now in the tab host's content panel, without its header and footers. */
	private static ListAdapter shelves(Fragment tab) {
		return ((HeaderViewListAdapter) ((ListView) tab.getView().findViewById(R.id.lstv)).getAdapter()).getWrappedAdapter();
	}

	private static int shelvesOfTag(int tag) {
		int n = 0;
		for (Object s : (List<?>) server.data().get("shelves")) if (((Number) ((Map<?, ?>) s).get("tag_id")).intValue() == tag) n++;
		return n;
	}

	@Test
	public void opensOnTheMallTabWithTheServedShelvesAndEachTabOpens() {
		signIn("13800000001", "secret1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();

		assertEquals(0, main.mTabHost.getCurrentTab());
		Fragment mall = main.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
		assertTrue(mall instanceof MallHomeFragment);
		waitFor(() -> shelves(mall).getCount() == shelvesOfTag(0));

		// Tabs 1, 2, 3, 4, then back to 0 (the cart tab needs the signed-in user). A tap on a tab's indicator
		// calls setCurrentTab; Robolectric's TabHost shadow keeps the indicators out of the TabWidget.
		Class<?>[] pages = {MallHomeFragment.class, GiftFragment.class, AlbumFragment.class, ShoppingCartFragment.class, PersonalFragment.class};
		for (int k = 1; k <= pages.length; k++) {
			int i = k % pages.length;
			main.mTabHost.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
			assertEquals(i, main.mTabHost.getCurrentTab());
			assertEquals(pages[i], page.getClass());
			assertTrue(page.getView().isShown());
			statusBarInset(main);
			shadowOf(Looper.getMainLooper()).idle();
			// each tab's own spacer keeps its header just below the bar; the personal tab draws under it
			assertEquals(page instanceof PersonalFragment ? 0 : DensityUtil.getStatuBarHeight(main), headerTop(page.getView()));
			if (page instanceof AlbumFragment) waitFor(() -> shelves(page).getCount() == shelvesOfTag(9999));
		}
	}
}
