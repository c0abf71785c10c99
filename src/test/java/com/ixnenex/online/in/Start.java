package com.ixnenex.online.in;

import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import youtube.SearchServer;

/**
 * The host's part, and no more: starts the YouTube search stand-in, points the app at it, launches
 * MainActivity and prints what the screen shows once the Search tab's list has filled. Not run by
 * mvn test; run it with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		try (SearchServer server = new SearchServer(0)) {
			System.setProperty("youtube.root", server.rootUrl());
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			ListView list = ((SearchActivity) main.getCurrentActivity()).getListView();
			SearchActivityTest.waitFor(() -> list.getAdapter() != null);
			TabWidget tabs = main.getTabHost().getTabWidget();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				System.out.println("[tab] " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			}
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println("[row] " + ((VideoItem) list.getAdapter().getItem(i)).getTitle());
			}
		}
	}
}
