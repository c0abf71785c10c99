/*
 * Builds one YouTube Data API client per instance and runs keyword searches. Each search maps up
 * to 25 video results to VideoItem, keeping each video's id, title and default thumbnail URL. The
 * API key comes from the app's string resource and is set on every query.
 */
package com.ixnenex.online.in;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches videos through the YouTube Data API v3. The system property youtube.root, when set,
 * replaces the API's root URL.
 */
public class YoutubeConnector {
	/**
	 * Only one page is requested, so a search returns at most 25 items.
	 */
	private static final long MAX_RESULTS = 25;
	private final YouTube youtube;
	private final String key;

	public YoutubeConnector(Context context) {
		key = context.getString(R.string.youtube_api_key);
		// No request initializer is passed, so requests carry no OAuth credentials. The key set on
		// each query is what authorises it.
		youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
				.setApplicationName(context.getString(R.string.app_name))
				.setRootUrl(System.getProperty("youtube.root", YouTube.DEFAULT_ROOT_URL))
				.build();
	}

	/** The videos found for keywords, or null when the search fails. */
	public List<VideoItem> search(String keywords) {
		try {
			// The fields mask trims the response to exactly the id, title and thumbnail URL read
			// below.
			YouTube.Search.List query = youtube.search().list(List.of("id", "snippet"))
					.setKey(key)
					.setQ(keywords)
					.setType(Collections.singletonList("video"))
					.setMaxResults(MAX_RESULTS)
					.setFields("items(id/videoId,snippet/title,snippet/thumbnails/default/url)");
			List<VideoItem> items = new ArrayList<VideoItem>();
			// A null item list is treated as empty, so a search with no matches returns an empty
			// list, not null.
			List<SearchResult> results = query.execute().getItems();
			for (SearchResult result : results == null ? Collections.<SearchResult>emptyList() : results) {
				VideoItem item = new VideoItem();
				item.setId(result.getId().getVideoId());
				item.setTitle(result.getSnippet().getTitle());
				item.setThumbnailURL(result.getSnippet().getThumbnails().getDefault().getUrl());
				items.add(item);
			}
			return items;
		} catch (IOException e) {
			// Only IOException is caught, so null means the request failed, which callers can tell
			// apart from an empty result.
			Log.d("YC", "Could not search: " + e);
			return null;
		}
	}
}
