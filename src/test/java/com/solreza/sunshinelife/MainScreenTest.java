/*
 * Starts the main activity against a fresh backend, then checks how the four bottom tabs swap
 * fragments and how BACK exits. tab clicks a tab row and idles 300 ms so the fragment change
 * settles. shown looks a fragment up by tag and returns it only while visible. The tab test shows
 * the home fragment is kept and only hidden, while the service fragment is removed when left and
 * rebuilt on return.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.fragment.MyFragment;
import com.solreza.sunshinelife.fragment.NearFragment;
import com.solreza.sunshinelife.fragment.ServiceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's main screen, its bottom tabs and leaving with BACK. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainFragmentActivity main;

	@Before
	public void launch() throws Exception {
		TestSupport.backend();
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Idles 300 ms so the first home fragment is attached before the tests query it.
		TestSupport.idle(300);
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	private Fragment shown(String tag) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null both for a missing fragment and for one that exists but is hidden.
		return fragment != null && fragment.isVisible() ? fragment : null;
	}

	private void tab(int row) throws Exception {
		main.findViewById(row).performClick();
		TestSupport.idle(300);
	}

	@Test
	public void eachTabShowsItsFragmentAndLeftTabsAreMadeAnew() throws Exception {
		Fragment home = shown("tag_home");
		tab(R.id.rl_tabtwo_layout);
		assertTrue(shown("tag_service") instanceof ServiceFragment);
		Fragment service = shown("tag_service");
		assertFalse(home.isVisible());
		tab(R.id.rl_tabthree_layout);
		assertTrue(shown("tag_near") instanceof NearFragment);
		// Leaving Service removes its fragment entirely instead of hiding it.
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("tag_service"));
		tab(R.id.rl_tabfour_layout);
		assertTrue(shown("tag_my") instanceof MyFragment);
		tab(R.id.rl_tabtwo_layout);
		// Coming back to Service gives a new instance.
		assertNotSame(service, shown("tag_service"));
		tab(R.id.rl_tabone_layout);
		// Home is the same instance, only hidden in the meantime.
		assertSame(home, shown("tag_home"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		// The first BACK only warns with a toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second BACK comes at once, well within two seconds, so the activity finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
