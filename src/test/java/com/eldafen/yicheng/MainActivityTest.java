/*
 * Drives MainActivity under Robolectric. It waits for the hotel list, opens the side drawer from
 * the title bar arrow and picks each of the five menu entries, checking which fragment fills
 * content_frame and reopening the menu between picks. The second test puts the menu and every
 * screen in through their no-argument constructors, as the system does when it recreates them, and
 * checks the arrow still opens the drawer. Both tests poll through menuOpen, which advances the
 * drawer's slide itself because nothing draws during a test.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldafen.yicheng.fragment.FindActivityFragment;
import com.eldafen.yicheng.fragment.LeftAcivityFragment;
import com.eldafen.yicheng.fragment.MyBookingFragment;
import com.eldafen.yicheng.fragment.PersonActivityFragment;
import com.eldafen.yicheng.fragment.PickActivityFragment;
import com.eldafen.yicheng.fragment.SearchActivityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsWithTheHotelListAndSwitchesToEachMenuEntry() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		// Rows arrive asynchronously, so the test polls until more than two are present before
		// reading the first title.
		waitFor("the first hotel rows", () -> hotels.getAdapter() != null && hotels.getAdapter().getCount() > 2);
		assertTrue(((TextView) hotels.getAdapter().getView(0, null, hotels).findViewById(R.id.text_title)).getText().length() > 0);

		main.findViewById(R.id.iar_acitonbar_title_arrows).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		waitFor("the menu to open", () -> menuOpen(drawer));

		ListView menu = (ListView) main.findViewById(android.R.id.list);
		assertEquals(5, menu.getAdapter().getCount());
		// Listed in menu order, positions 0 to 4.
		Class<?>[] expected = { PickActivityFragment.class, FindActivityFragment.class, SearchActivityFragment.class,
				MyBookingFragment.class, PersonActivityFragment.class };
		for (int i = 0; i < expected.length; i++) {
			// Row view, position and id are passed as the menu itself would pass them, with the id
			// equal to the position.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			// The drawer must be fully shut and not merely closing, or the next open would start
			// from a half-slid state.
			waitFor("the menu to close", () -> !menuOpen(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
			Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(expected[i], content.getClass());
			main.showMenu();
			waitFor("the menu to open", () -> menuOpen(drawer));
		}
	}

	/** Screens the system recreates through their empty constructors, the menu among them, show and open the menu. */
	@Test
	public void screensBuiltThroughTheEmptyConstructorShowAndOpenTheMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commitNow attaches the freshly constructed menu fragment before the loop, so the arrow
		// clicks below go through it.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftAcivityFragment()).commitNow();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		for (Fragment screen : new Fragment[] { new PickActivityFragment(), new FindActivityFragment(),
				new SearchActivityFragment(), new MyBookingFragment(), new PersonActivityFragment() }) {
			main.switchContent(screen);
			waitFor("the menu to close", () -> !menuOpen(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
			main.findViewById(R.id.iar_acitonbar_title_arrows).performClick();
			waitFor("the menu to open", () -> menuOpen(drawer));
		}
		// Position 1 maps to FindActivityFragment in the order above.
		menu(main, 1);
		assertEquals(FindActivityFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	/** The drawer slides in frames that a screen's draw pass would run. */
	static boolean menuOpen(DrawerLayout drawer) {
		// Each call moves the drawer's slide one step, so the waitFor predicates that call this
		// push the animation along as they poll.
		drawer.computeScroll();
		return drawer.isDrawerOpen(GravityCompat.START);
	}
}
