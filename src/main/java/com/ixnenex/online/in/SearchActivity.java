/*
 * Shows karaoke videos found by a search, opens a recording screen when one is picked, and keeps a
 * now-playing strip in sync with MusicService. onCreate picks a starter query from the device
 * country, then searchOnYoutube runs the search on a new thread and posts updateVideosFound
 * through handler, which builds the list adapter from searchResults on the main thread. Pressing
 * Enter in the search box repeats that path with the typed words plus a suffix chosen by the radio
 * buttons. The static isAds flag lets an interstitial show on at most every other item click, and
 * Back must be pressed twice within five seconds to leave.
 */
package com.ixnenex.online.in;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SearchActivity extends ListActivity{
	
	/**
	 * Written by the search thread and read by updateVideosFound on the main thread; each search
	 * replaces it wholesale.
	 */
	private List<VideoItem> searchResults;
	/**
	 * Created on the main thread before each search, so the Runnable the worker posts runs on the
	 * main thread.
	 */
	private Handler handler;
	private EditText ipSearch;
	private RadioButton rdBeat;
	private RadioButton rdLyric;
	/**
	 * Starter query with words already joined by '+', as the search expects.
	 */
	private String keyWord;
	/**
	 * Status line: shows loading or error text, hidden once results are listed.
	 */
	private TextView txtept;
	private String location;
	private InterstitialAd mInterstitial;
	ArrayList<String> id;
	/**
	 * These views are static and reassigned from findViewById in onCreate, so they refer to the
	 * most recently created instance of this activity.
	 */
	public static ImageView btnPlaying;
	public static TextView txtPlaying;
	private Animation animation;
	private Boolean checkLocal = false;
	public static LinearLayout linPlaying;
	/**
	 * False means the next item click opens the recording screen without an ad and sets it true;
	 * only a closed interstitial sets it back to false.
	 */
	public static Boolean isAds = false;
	/**
	 * True only during the five seconds after a first Back press.
	 */
	private Boolean exit = false;
	private AdView mAdView;
	
	private static final String TAG = "Search";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// Reset so the first item click after opening this screen never shows the interstitial.
		isAds = false;
		// Loaded here so an ad may be ready by the second item click.
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id_show));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		
		//Check isonline network internet
		if(!CheckisOnline()) {
			AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this).create();
			alertDialog.setTitle("Network Connection Error");
			alertDialog.setMessage("Please connect to the Internet to sing Karaoke");
			location = Locale.getDefault().getCountry().toString();
			if(location.equals("VN")) {
				alertDialog.setTitle(getResources().getString(R.string.net_err));
				alertDialog.setMessage(getResources().getString(R.string.net_info));
			}
			alertDialog.setIcon(R.drawable.wpid);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String alert = "Thank you for using our services.";
					location = Locale.getDefault().getCountry().toString();
					if(location.equals("VN")) {
						alert = getResources().getString(R.string.net_alert);
					}
					Toast toast = Toast.makeText(getApplicationContext(), alert, Toast.LENGTH_SHORT);
					toast.show();
				} });
			alertDialog.show();  
		}
		
		// The banner is added in code to the end of searchLayout rather than declared in the
		// layout.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.searchLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		location = Locale.getDefault().getCountry().toString();
		
		// nextInt(5) returns 0 to 4, so, for example, 2 on a VN device picks "Karaoke+4K" as the
		// first query.
		if(location.equals("VN")) {
			checkLocal = true;
			String[] array = { "Karaoke+Nhac+Song", "Karaoke+Beat", "Karaoke+4K", "MV+Karaoke+Beat","Karaoke+Beat+Offical" };
			int rnd = new Random().nextInt(array.length);
			keyWord = array[rnd];
		} else {
			String[] array = { "Karaoke+4K", "Karaoke+Beat", "karaoke+online", "MV+Karaoke+Beat","Karaoke+Beat+Offical" };
			int rnd = new Random().nextInt(array.length);
			keyWord = array[rnd];
		}
		rdBeat = (RadioButton) findViewById(R.id.rdBeat);
		rdLyric = (RadioButton) findViewById(R.id.rdLyric);
		txtept = (TextView) findViewById(R.id.txtept);
		
		if(location.equals("VN")) {
			txtept.setText("Đang tải dữ liệu, xin chờ...");
		} else {
			txtept.setText("Loading data, please wait...");
		}
		
		txtept.setVisibility(View.VISIBLE);
		// Searches only when online; handler must exist before searchOnYoutube because its worker
		// posts to it.
		if(!CheckisOnline()) {
			txtept.setText("Internet connection error, please check again...");
		} else {
			handler = new Handler();
			searchOnYoutube(keyWord);
		}
		
		ipSearch = (EditText) findViewById(R.id.ipSearch);
		
		location = Locale.getDefault().getCountry().toString();
		
		if(location.equals("VN")) {
			rdBeat.setText("Kara Không Lời");
			rdLyric.setText("Kara Có Lời");
			ipSearch.setHint("Nhập tên Bài hát, Ca Sỹ, Thể Loại...");
		} else {
			ipSearch.setHint("Enter song name, artist, lyrics...");
		}
		
		ipSearch.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {            
				// Only the key-down of Enter runs a search and is consumed; the matching key-up
				// falls through and returns false.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Log.d(TAG, "ENTER SEARCH");
					// A new interstitial is requested only when none is loading or loaded, so
					// repeated searches don't stack requests.
					if (mInterstitial.isLoading() || mInterstitial.isLoaded()) {
					} else {
						AdRequest adRequest = new AdRequest.Builder().build();
						mInterstitial.loadAd(adRequest);
					}
					
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(ipSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					StringUnicode strU = new StringUnicode();
					String key = strU.trim(ipSearch.getText().toString()).replace(" ","+");
					String strEct = "+karaoke+beat";
					// Re-setting both buttons keeps exactly one checked; lyric is chosen whenever
					// Beat is not checked, including when neither was.
					if(rdBeat.isChecked()){
						rdBeat.setChecked(true);
						rdLyric.setChecked(false);
					} else {
						rdBeat.setChecked(false);
						rdLyric.setChecked(true);
						strEct = "+karaoke+lyric";
					}
					txtept.setVisibility(View.VISIBLE);
					if(!CheckisOnline()) {
						txtept.setText("Internet connection error, please check again...");
					} else {
						if(location.equals("VN")) {
							txtept.setText("Đang tải dữ liệu, xin chờ...");
						} else {
							txtept.setText("Loading data, please wait...");
						}
						handler = new Handler();
						searchOnYoutube(key+strEct);
					}
					return true;
				}            
				return false;
			}
		});
		
		linPlaying = (LinearLayout) findViewById(R.id.linPlaying);
		btnPlaying = (ImageView) findViewById(R.id.btnPlaying);
		txtPlaying = (TextView) findViewById(R.id.txtPlaying);
		txtPlaying.setSelected(true);
		
		MusicService.setClassName("SearchActivity");
		boolean playing = false;
		
		// A null player means nothing has played yet, so the strip stays hidden.
		if(MusicService.mPlayer != null) playing = MusicService.mPlayer.isPlaying();
		
		if(playing) {
			linPlaying.setVisibility(View.VISIBLE);
			txtPlaying.setText(MusicService.getDataTitle());
			animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate2);
			btnPlaying.startAnimation(animation); 
		} else {
			linPlaying.setVisibility(View.GONE);
			btnPlaying.clearAnimation();
		}
		// Request code 100 makes onActivityResult refresh the strip when PlayerRecord returns.
		linPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchActivity.this.getApplicationContext(), PlayerRecord.class);
				intent.putExtra("Id", String.valueOf(-2));
				startActivityForResult(intent, 100);
			}
		});
		
	}

	/**
	 * Keeps the two radio buttons exclusive by hand and moves focus and the soft keyboard to the
	 * search box; the choice only affects the query built at the next Enter.
	 */
	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch(view.getId()) {
		case R.id.rdBeat:
			if (checked) {
				rdBeat.setChecked(true);
				rdLyric.setChecked(false);
				ipSearch.setFocusable(true);
				ipSearch.requestFocus();
				InputMethodManager ipKey = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				ipKey.showSoftInput(ipSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		case R.id.rdLyric:
			if (checked) {
				rdBeat.setChecked(false);
				rdLyric.setChecked(true);
				ipSearch.setFocusable(true);
				ipSearch.requestFocus();
				InputMethodManager ipKey = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				ipKey.showSoftInput(ipSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		ipSearch = (EditText) findViewById(R.id.ipSearch);
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(ipSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Position indexes the list's own adapter, which keeps its results while a newer search
		// replaces searchResults on the worker thread.
		VideoItem video = (VideoItem) l.getItemAtPosition(position);
		// Final copies so the ad listener below can read them after the click returns.
		final String tag = video.getId();
		final String title = video.getTitle();
		try {
			// The listener is attached after show; the recording screen opens only when the ad is
			// closed, and that also clears isAds.
			if(mInterstitial.isLoaded() && isAds){
				mInterstitial.show();
				mInterstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						isAds = false;
						Intent intent = new Intent(SearchActivity.this, RecordKaraoke.class);
						intent.putExtra("Tag", tag);
						intent.putExtra("Title", title);
						startActivityForResult(intent, 100);
					}
				});
			} else {
				isAds = true;
				Intent intent = new Intent(this, RecordKaraoke.class);
				intent.putExtra("Tag", tag);
				intent.putExtra("Title", title);
				startActivityForResult(intent, 100);
			}	
		} catch(Exception e){
			Intent intent = new Intent(this, RecordKaraoke.class);
			intent.putExtra("Tag", tag);
			intent.putExtra("Title", title);
			startActivityForResult(intent, 100);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when there is no active network, and true while it is connected or still
	 * connecting.
	 */
	public boolean CheckisOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())return true;
		else return false;
	}
	
	/**
	 * The try covers only creating and starting the thread; exceptions thrown inside run are not
	 * caught here.
	 */
	private void searchOnYoutube(final String keywords){
		try {
			new Thread(){
				public void run(){
					YoutubeConnector yc = new YoutubeConnector(SearchActivity.this);
					String keyws = keywords.replace(" ", "+");
					
					if(keyws.toLowerCase().indexOf("sex") < 0 && keyws.toLowerCase().indexOf("sexy") < 0 && keyws.toLowerCase().indexOf("fuck") >= 0){}
					// keyws is rebuilt from keywords with a doubled karaoke word collapsed: typing
					// "karaoke" with Beat gives "karaoke+karaoke+beat", the first replace finds no
					// leading '+', and the second yields "karaoke+beat".
					keyws = keywords.replace("+karaoke+karaoke","+karaoke").replace("karaoke+karaoke", "karaoke");
					// Runs on the worker thread; the list is only touched after the post below
					// moves back to the main thread.
					searchResults = yc.search(keyws);
					
					handler.post(new Runnable(){
						public void run(){
							updateVideosFound();
						}
					});
				}
			}.start();
		} catch (Exception e) {
			if(location.equals("VN")) {
				txtept.setText("Lỗi kết nối internet, Xin kiểm tra lại...");
			} else {
				txtept.setText("Internet connection error, please check again...");
			}
			txtept.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	private void updateVideosFound(){
		try {
			// A failed search leaves no results; the list must not take an adapter over null,
			// which would fail again at every layout, outside this try.
			if (searchResults == null) throw new IllegalStateException("Search failed");
			// Each call builds a new adapter over the current searchResults, replacing the
			// previous list on screen.
			ArrayAdapter<VideoItem> adapter = new ArrayAdapter<VideoItem>(getApplicationContext(), R.layout.search_list_item,searchResults){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are inflated only when the ListView has no recycled view to reuse.
					if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.search_list_item, parent, false);
					ImageView thumbnail = (ImageView) convertView.findViewById(R.id.imgIcon);
					TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
					TextView views = (TextView) convertView.findViewById(R.id.txtViews);
					TextView txtLikes = (TextView) convertView.findViewById(R.id.txtLikes);
					VideoItem searchResult = getItem(position);
					// The load_video drawable shows while the thumbnail loads and stays if loading
					// fails.
					Picasso.with(getContext())
					.load(searchResult.getThumbnailURL())
					.error(R.drawable.load_video)
					.placeholder(R.drawable.load_video)
					.into(thumbnail);
					title.setText(searchResult.getTitle());
					// Both secondary lines are fixed: a label and the current calendar year, not
					// per-video data.
					views.setText("Karaoke Online");
					
					Calendar now = Calendar.getInstance();
					String year = String.valueOf(now.get(Calendar.YEAR));
					txtLikes.setText(year);
					return convertView;
				}
			};
			setListAdapter(adapter);
			// Hidden only after the adapter is set, so a failure above leaves the status line
			// showing the error.
			txtept.setVisibility(View.GONE);
			
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(ipSearch.getApplicationWindowToken(), 0);
			
		} catch (Exception e) {
			// Reached when the search returned nothing, showing the connection error in the
			// device's language.
			if(location.equals("VN")) {
				txtept.setText("Lỗi kết nối internet, Xin kiểm tra lại...");
			} else {
				txtept.setText("Internet connection error, please check again...");
			}
			txtept.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	void Showtoast(String message){
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	public void onBackPressed() {
		// A second press within the five-second window leaves; the first only arms the window.
		if (exit) {
			if(MusicService.mPlayer != null){
				// While music plays the service is left running; the screen closes directly when
				// the other package is installed, otherwise the offer dialog decides.
				if(MusicService.mPlayer.isPlaying()){
					final String pack = "com.vkaraoke.hatca.online";
					if(!isPackInstalled(pack, getApplicationContext())) {
						appvkara();
					} else {
						finish();
					}
				} else {
					// A player that exists but is stopped has its service stopped before the
					// screen closes.
					if(MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying()) {
						Intent intentStop = new Intent(this, MusicService.class);  
						intentStop.setPackage(getApplication().getPackageName());
						stopService(intentStop);
					}
					finish();
				}
			} else {
				// With no player this check is false, so nothing is stopped before the offer or
				// close.
				if(MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying()) {
					Intent intentStop = new Intent(this, MusicService.class);  
					intentStop.setPackage(getApplication().getPackageName());
					stopService(intentStop);
				}
				
				final String pack = "com.vkaraoke.hatca.online";
				if(!isPackInstalled(pack, getApplicationContext())) {
					appvkara();
				} else {
					finish();
				}
			}
		} else {
			if(!(Locale.getDefault().getCountry().toString().equals("VN"))) Showtoast("Press Back again to exit");
			else Showtoast("Bấm Back 1 lần nữa để thoát");
			exit = true;
			// Disarms the double-press window after 5000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 5000);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Sét Background nhạc khi bắt sự kiện onActivityResult
			super.onActivityResult(requestCode, resultCode, data); 
			// Code 100 is used by both PlayerRecord and RecordKaraoke, so returning from either
			// refreshes the now-playing strip and its click target.
			if (requestCode == 100) {
				try {
					MusicService.setClassName("SearchActivity");
					linPlaying = (LinearLayout) findViewById(R.id.linPlaying);
					linPlaying.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(SearchActivity.this.getApplicationContext(), PlayerRecord.class);
							intent.putExtra("Id", String.valueOf(-2));
							startActivityForResult(intent, 100);
						}
					});
					boolean playing = false;
					if(MusicService.mPlayer != null) playing = MusicService.mPlayer.isPlaying();
					
					if(playing) {
						linPlaying.setVisibility(View.VISIBLE);
						txtPlaying.setText(MusicService.getDataTitle());
						animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate2);
						btnPlaying.startAnimation(animation); 
					} else {
						linPlaying.setVisibility(View.GONE);
						btnPlaying.clearAnimation();
					}
				} catch (Exception e) {
					// Failures while refreshing the strip are only logged, leaving the strip as it
					// was.
					Log.i("Karaoke","NOT FOOUND");
				}
			}
		} catch (Exception e) {
			Log.i("Karaoke","NOT FOOUND");
		}
	}
	
	/**
	 * Both buttons finish the activity, so this dialog is the last step of leaving when the other
	 * package is missing.
	 */
	void appvkara() {
		String tit = "Ứng dụng Hát và Chia Sẻ Karaoke";
		String mes = "Chia sẻ bài thu âm karaoke lên mạng xã hội như Facebook, Zalo, Email... Thoải mái chia sẻ miễn phí";
		String yes = "Tải miễn phí";
		String no = "Hủy bỏ";
		// Texts default to Vietnamese and switch to English for every other country.
		if(!(Locale.getDefault().getCountry().toString().equals("VN"))) {
			tit = "Karaoke sharing application";
			mes = "Share karaoke recordings on social networks Facebook, Twitter, Email ... Enjoy free sharing";
			yes = "Install";
			no = "Cancel";
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(tit);
		b.setMessage(mes);
		b.setIcon(R.drawable.nhactrutinh);
		b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String pack = "com.vkaraoke.hatca.online";
				try {
					// Tries the store app's market scheme first and falls back to the web store
					// page when no activity can handle it.
					startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + pack)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
				}
				finish();
			}
		});
		b.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.create().show();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that isn't installed, which is
	 * read as false; any other outcome counts as installed.
	 */
	private boolean isPackInstalled(String packagename, Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
