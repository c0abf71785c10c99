/*
 * Robolectric tests of the tab screen. They check its three tabs and that each tab's activity is
 * current once chosen. They check Back stepping one tab toward the first, and tab labels loaded
 * from Vietnamese resources.
 */
package com.ixnenex.online.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithThreeTabsEachCreatedWhenSelected() throws Exception {
		SearchActivityTest.searchNowhere();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabHost host = main.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof SearchActivity);
		// Tabs are chosen out of order, and after each choice the current activity must match that
		// tab.
		host.setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		host.setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof FilesActivity);
		// From the files tab, a key-down alone is enough to move back to tab 0.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, host.getCurrentTab());
		host.setCurrentTab(2);
		// From tab 2, a full down-and-up press lands on tab 1, one step back, not on tab 0.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, host.getCurrentTab());
	}

	@Test
	@Config(qualifiers = "vi-rVN")
	public void vietnameseLabelsComeFromResources() throws Exception {
		SearchActivityTest.searchNowhere();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Tab 1 is the recorded-files tab. Its label sits in the framework's android.R.id.title
		// view of the tab indicator.
		TextView label = main.getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
		assertEquals("Đã thu âm", label.getText().toString());
	}
}
