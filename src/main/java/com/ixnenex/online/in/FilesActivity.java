/*
 * Lists the .mp3 recordings in the KaraokeOnline folder on external storage, in reverse of the
 * folder listing order. The user can delete several at once by ticking row checkboxes, or
 * long-press one row to delete it or view its size and date. getPlayList scans the folder into the
 * shared songsList field, and LoadMusic and CheckMusic clear that field before a rescan so no file
 * appears twice. A now-playing bar mirrors MusicService's player state in onCreate and again in
 * onActivityResult after PlayerRecord returns. Tapping a row opens PlayerRecord, first showing the
 * interstitial ad if it has loaded; UI text is Vietnamese when the device country is VN and
 * English otherwise.
 */
package com.ixnenex.online.in;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FilesActivity extends ListActivity {
	// declaring variables
    private Animation animation;
    
    private SongsMusic songManager;
    /**
     * INFO_ID and DELETE_ID identify the two context-menu items added in onCreateContextMenu and
     * matched in onContextItemSelected.
     */
    private static final int INFO_ID = 4;
    private static final int DELETE_ID = 5;
    /**
     * Title of the row last long-pressed; set when the context menu is built and read when one of
     * its items is chosen, to rebuild the file path.
     */
    private CharSequence txt;
	/**
	 * Static, so these hold the views of the most recently created instance; onActivityResult
	 * fetches linPlaying again but reuses txtPlaying and btnPlaying as set in onCreate.
	 */
	public static TextView txtPlaying ;
	public static ImageView btnPlaying;
	public static LinearLayout linPlaying ;
	/**
	 * Device country code from the default locale; "VN" selects the Vietnamese strings everywhere
	 * in this class.
	 */
	public static String location;

	/**
	 * Same folder that onCreate creates when missing and that both delete paths rebuild from the
	 * storage root.
	 */
	final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/KaraokeOnline";
	/**
	 * getPlayList appends to this list and returns it, so callers must clear it before a rescan or
	 * each file is listed twice.
	 */
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	Boolean isShare = false;
    
	/**
	 * Loaded once in onCreate and shown only when a row is tapped while it reports isLoaded().
	 */
	private InterstitialAd mInterstitial;
	private AdView mAdView;

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_list);  
        
	    location = Locale.getDefault().getCountry().toString();
	  //quang cao show--------------------------------------------------------------
 
	    mInterstitial = new InterstitialAd(FilesActivity.this);

	  		 
	  		 mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id_show));

	  		 // Load ads into Interstitial Ads
	  		 mInterstitial.loadAd(new AdRequest.Builder().build());
	  		 
 
	    // get listview
		ListView list = (ListView) findViewById(android.R.id.list);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		linPlaying = (LinearLayout) findViewById (R.id.linPlaying); 
		btnPlaying = (ImageView) findViewById (R.id.btnPlaying); 		
		txtPlaying = (TextView) findViewById (R.id.txtPlaying); 		
		txtPlaying.setSelected(true);
		MusicService.setClassName("FilesActivity");
		boolean playing = false;
		// mPlayer is null when nothing has been played, which counts as not playing.
		if(MusicService.mPlayer != null){
			playing = MusicService.mPlayer.isPlaying();
		}
		if(playing){
			linPlaying.setVisibility(View.VISIBLE);
			txtPlaying.setText(MusicService.getDataTitle());
			animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate2 );	   		     		
			btnPlaying.startAnimation(animation);
		} else {
			linPlaying.setVisibility(View.GONE);
			btnPlaying.clearAnimation();
		}

		// Tapping the bar reopens PlayerRecord with Id "-2" rather than a row id; request code 100
		// is handled in onActivityResult.
		linPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent(getApplicationContext(), PlayerRecord.class);
				intent.putExtra ("Id",  String.valueOf(-2));
				startActivityForResult(intent, 100);
			}
		});
		
       
		// An exception anywhere in this block is only logged and skips the rest of the setup, so
		// the banner and the delete button's listener would not be set.
		try{
			// Getting all songs list
			songManager = new SongsMusic();
			// LoadMusic below clears songsList before it rescans, so these entries never reach the
			// adapter.
			songsList = songManager.getPlayList();
	  
			  File fname = new File(Environment.getExternalStorageDirectory()+ File.separator + "KaraokeOnline/");
			if(!fname.exists())
			{
			    // mkdirs also creates missing parents; its result is not checked, and if the
			    // folder still doesn't exist listFiles returns null and the list stays empty.
			    fname.mkdirs();
			}
			
			LoadMusic();
			
	        // Banner ad only when there is more than one song
	     	    if(CheckMusic() > 1){
	     	         mAdView = new AdView(this);
	     	        mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
	     	        mAdView.setAdSize(AdSize.BANNER);
	     	       LinearLayout layout = (LinearLayout) findViewById(R.id.fileActivity);
	     	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	     	        // Added as the last child of the fileActivity layout, below the views it
	     	        // already holds.
	     	        layout.addView(mAdView,params);
	     	        mAdView.loadAd(new AdRequest.Builder().build());
	     	    }
	     
		      ImageView del = (ImageView)findViewById(R.id.imgDel);
		        del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListView vll = getListView ();
						int num = 0;
						
						// Walks only the rows currently attached to the ListView, since
						// getChildCount and getChildAt cover visible children rather than every
						// adapter item.
						int intVisible = vll.getChildCount()-1;		 	
			 			for (int i = intVisible; i >= 0; --i) {
			 			                View v1 = vll.getChildAt(i);			                
			 			                CheckBox chk = (CheckBox) v1.findViewById(R.id.chkitem);
			 			            
			 			                if(chk.isChecked()){
			 			                	num++;
			 			                }
			 			          }
			 			// With nothing ticked only a toast appears and no dialog opens.
			 			if (num <= 0) {
			 				String ban = "Bạn hãy chọn ít nhất 1 bài nhạc để xóa";
			 					
			 				if(!location.equals("VN")) {
			 					ban = "Choose at least one track for delete";
			 				}
			 				
			 				Toast.makeText(getApplicationContext(), ban,
			 						Toast.LENGTH_LONG).show();
			 			} else {
			 				String tit = "Xác nhận xóa!";
			 				String mes = "Bạn có chắc chắn muốn xóa " + num + " bài nhạc không?";
			 				String yes = "Vâng Có";
			 				String no = "Không";
			 				if(!location.equals("VN")) {
								tit = "Confirm the delete!";
								mes = "Are you sure you want to delete " + num + " tracks?";
							    yes = "Yes";
							    no = "No";
							}
			 				AlertDialog.Builder b = new AlertDialog.Builder(
			 						FilesActivity.this);
	
			 				b.setTitle(tit);
			 				b.setMessage(mes);
	
			 				b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			 							public void onClick(DialogInterface dialog,
			 									int which) {
		 									ListView list = getListView();
		 									String root_sd = Environment
		 											.getExternalStorageDirectory()
		 											.toString();
		 									int numDe = 0;
		 									
		 									int intVisible = list.getChildCount()-1;		 									
		 									 			
		 									// The Yes handler reads the checkboxes again instead
		 									// of reusing num, so it acts on whatever is ticked
		 									// when Yes is pressed.
		 									for (int i = intVisible; i >= 0; --i) {
		 									                View v = list.getChildAt(i);		 									
		 									                CheckBox chk = (CheckBox) v.findViewById(R.id.chkitem);
		 									            
		 									                if(chk.isChecked()){
		 									            	TextView tagText = (TextView) v.findViewById(R.id.tvName);
		 									                // The shown title plus ".mp3" rebuilds the file
		 									                // name, since getPlayList cut exactly four
		 									                // characters off the name to make the title.
		 									                String path = tagText.getText().toString().trim();	 						
		 									        		path = path + ".mp3";
			 												File file = new File(root_sd
					 												+ "/KaraokeOnline/" + path);
		 													// numDe counts only files that delete() actually
		 													// removed, so it can be lower than num.
		 													if (file.delete()) {
		 														numDe++;
		 													}
		 									                }
		 									  }
		 									
		 									
		 									
		 								 
		 										// The list is reloaded only when something was
		 										// removed; otherwise the "choose at least one" toast
		 										// is reused.
		 										if (numDe > 0) {
		 											
		 											String daxoa = "Đã xóa ";
		 											String bai = " Bài Nhạc";
		 											if(!location.equals("VN")) {
		 												daxoa = "Deleted ";
		 												bai = " Songs";
		 												
		 											}
		 											
		 											Toast.makeText(getApplicationContext(),
		 													daxoa + numDe + bai,
		 													Toast.LENGTH_LONG).show();
		 											// The rescan makes new song maps, so every "checked"
		 											// flag starts over and all rows come back unticked.
		 											LoadMusic();
		 										} else {
		 											String ban = "Bạn hãy chọn ít nhất 1 bài nhạc để xóa";
		 											if(!location.equals("VN")) {
		 												ban = "Choose at least one track for delete";
		 												
		 											}
		 											Toast.makeText(getApplicationContext(), ban,
		 													Toast.LENGTH_LONG).show();
		 										}
											}
						 				});
			 				b.setNegativeButton(no, new DialogInterface.OnClickListener() {
			 					public void onClick(DialogInterface dialog,
			 							int which) {
			 						dialog.cancel();
			 					}
			 				});
	
			 				b.create().show();
			 			}
					}
				});
	
		}catch(Exception e){
			
			Log.i("Karaoke", "NOT FILE MUSIC");
		}
    } 
    
    /**
     * Rescans the folder and replaces the list adapter; each row shows songTitle in tvName and the
     * date and size text under "kb" in tvLyric, and its map also stores a "checked" flag for the
     * row's checkbox.
     */
    public void LoadMusic(){
        final ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();
        // The first getPlayList call fills songsList; when that is non-empty a second call appends
        // again and clear() empties it, so the next getPlayList starts empty and holds each file
        // once.
        if(!getPlayList().isEmpty()){
            getPlayList().clear();
        }
        songsList = getPlayList();
        // The adapter copies these maps into songsListData, which the checkbox listeners below
        // write into.
        Collections.reverse(songsList); // Show ListFile Reverse
        Integer count = songsList.size();
        
        for (int i = 0; i <  count; i++) {
   		    HashMap<String, String> song = songsList.get(i);
   		    songsListData.add(song);
   		}
        // update listview
        ListAdapter adapter = new SimpleAdapter(
        		FilesActivity.this, songsListData,
                R.layout.files_list_item, new String[] { "songTitle","kb" }, new int[] {
                R.id.tvName, R.id.tvLyric }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps its checkbox, so each song keeps its own tick under
                // "checked" and its row shows that.
                View row = super.getView(position, convertView, parent);
                // The tick is kept in this row's map rather than in the view, so it survives view
                // recycling.
                final HashMap<String, String> song = songsListData.get(position);
                CheckBox chk = (CheckBox) row.findViewById(R.id.chkitem);
                // The listener is replaced before setChecked below, so a recycled checkbox's old
                // listener can't write this row's state into another song's map; setChecked then
                // fires the new listener, which stores the same value again.
                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        song.put("checked", String.valueOf(checked));
                    }
                });
                // "checked" is absent until the box is first toggled, so new rows start unticked.
                chk.setChecked("true".equals(song.get("checked")));
                return row;
            }
        };
        setListAdapter(adapter);  
    }
    /**
     * Appends one map per matching file in MEDIA_PATH to songsList and returns that same list;
     * when listFiles returns null (folder missing or unreadable) the list is returned unchanged.
     * The folder is listed up to three times per call.
     */
    public ArrayList<HashMap<String, String>> getPlayList(){
        File home = new File(MEDIA_PATH);
        if(home.listFiles(new FileExtensionFilter()) != null){
	        if (home.listFiles(new FileExtensionFilter()).length > 0) {
	        	
	            for (File file : home.listFiles(new FileExtensionFilter())) {
	                HashMap<String, String> song = new HashMap<String, String>();
	                // The filter only passes names ending in a four-character extension, so
	                // cutting four characters leaves the title: "song.mp3" gives "song".
	                song.put("songTitle", file.getName().substring(0, (file.getName().length() - 4)));
	                song.put("songPath", file.getPath());
	                
	                // Integer division truncates: 1,500 bytes gives 1 KB.
	                Long kbs = file.length() / 1024;
	                Long d = file.lastModified();
	                String date = DateFormat.format("dd/MM/yyyy", new Date(d)).toString();
	                // Example: 3,670,016 bytes gives kbs 3584, then 3584/1024 = 3.5 and "3.5";
	                // replace turns a comma decimal separator, which DecimalFormat uses in some
	                // default locales, into a dot.
	                String mb = String.valueOf(round(((float) kbs) / 1024)).replace(",", ".");
	                
	                String kb;
	                // From 1024 KB up the text reads "dd/MM/yyyy - 3.5 MB"; below that it is whole
	                // KB, as in "dd/MM/yyyy - 500 KB".
	                if(kbs >= 1024){
	                	kb = date + " - " + mb + " MB";
	                }else {
	                	kb = date + " - " + kbs + " KB";
	                }
	                
	                song.put("kb", kb);
	                songsList.add(song);                
	            }
	        }
		} else {
		   Log.i("TAB", "KEY BACK");
		}
       
        return songsList;
    }
       
    /**
     * Short toast used after a delete from the context menu.
     */
    void Showtoast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		// A ListView's context menu supplies AdapterContextMenuInfo, whose targetView is the
		// long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		TextView tagText = (TextView) info.targetView.findViewById(R.id.tvName);
		// Stored now because onContextItemSelected receives only the menu item, not the row.
		txt = tagText.getText();
		if(location.equals("VN")) {
			menu.setHeaderTitle("Tùy chọn");
			menu.add(0, DELETE_ID, 0, "Xóa bài nhạc này");
			menu.add(0, INFO_ID, 1, "Thông tin bài hát");
		} else {
			menu.setHeaderTitle("Option");
			menu.add(0, DELETE_ID, 0, "Delete song");
			menu.add(0, INFO_ID, 1, "Song info");
		}
		

	}

    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		String root_sd = Environment.getExternalStorageDirectory().toString();
		// Rebuilt from the remembered title: "song" gives <storage root>/KaraokeOnline/song.mp3.
		String path = txt.toString();
		path = path + ".mp3";
		File file = new File(root_sd + "/KaraokeOnline/" + path);
		switch (item.getItemId()) {
			case INFO_ID: {					
				// For a missing file lastModified and length return 0, so the dialog shows size
				// "0" and the epoch date.
				Date d = new Date(file.lastModified());					
				SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");						
				String dateString = f.format(d);
				if(location.equals("VN")) {
					String infoName = "Tên bài nhạc: " + txt + "\n\nDung lượng: " + readableFileSize(file.length()) + "\nNgày Thu Âm: " + dateString;
					new AlertDialog.Builder(FilesActivity.this)
						.setTitle("Thông tin bài nhạc")
						.setMessage(infoName) 				       
					    .setCancelable(true)
				        .setPositiveButton("Đóng", null)
				        .show();
					
				}  else {
					String infoName = "Song name: " + txt + "\n\nDisk: " + readableFileSize(file.length()) + "\nDate: " + dateString;
					new AlertDialog.Builder(FilesActivity.this)
						.setTitle("Song Info")
						.setMessage(infoName) 				       
					    .setCancelable(true)
				        .setPositiveButton("Close", null)
				        .show();
				}

			
				break;
			}
			case DELETE_ID: {
				// If the delete fails, only the log line records it and the list is left
				// unchanged.
				boolean deleted = file.delete();
				Log.i("Log_tag", "deleted: " + deleted);
				if (deleted == true) {
					if(location.equals("VN")) {
						Showtoast("Bài nhạc '"+txt+"' đã được xóa thành công.");
					} else {
						Showtoast("Song '"+txt+"' removed successfully.");
					}
					// update listview
					LoadMusic();
				}
				break;
			}
			default:
				// Items other than the two added here fall through to the superclass handler.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**
	 * Formats bytes in powers of 1024 with at most one decimal: 1536 gives digitGroups 1 and "1.5
	 * KB", 500 gives "500 B", and zero or negative gives "0" with no unit.
	 */
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	/**
	 * At most one decimal with trailing zeros dropped, using the default locale's separator: 3.0
	 * gives "3" and 3.46 gives "3.5".
	 */
	public static String round(double myNum) {
	    DecimalFormat df = new DecimalFormat("#.#");
	    return df.format(myNum);
	}
    /**
     * Filtering only mp3 files from sd card
     * */
    class FileExtensionFilter implements FilenameFilter {
        /**
         * Case-sensitive, so only ".mp3" and ".MP3" match, not mixed case such as ".Mp3".
         */
        public boolean accept(File dir, String name) {
        	return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        } 
    }
       
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
       
        try{
	          // When the ad is ready, PlayerRecord opens from onAdClosed only after it is
	          // dismissed; otherwise it opens at once.
	          if (mInterstitial.isLoaded()){
	        	  mInterstitial.show();
	    			 // Set Listener
	    			 mInterstitial.setAdListener(new AdListener() {
	    			 	public void onAdClosed() {
	    			 	       Intent intent = new Intent(FilesActivity .this, PlayerRecord.class);
	    			 	       // SimpleAdapter's item id is the row position, so this is the
	    			 	       // position in the reversed list.
	    			 	       intent.putExtra ("Id",  String.valueOf(id));
	    			 	       startActivityForResult(intent, 100);
	    			 	}
	    			 });
	          } else {
	      		Intent intent = new Intent(this, PlayerRecord.class);
	      		intent.putExtra ("Id",  String.valueOf(id));
	      		startActivityForResult(intent, 100);
	          }
		}catch (Exception e) {
			Log.i("Karaoke", "NOT FOOUND");
		}	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);       
        return true;
    }
    
	/**
	 * Cuts from the last dot: "a.b.mp3" gives "a.b"; with no dot lastIndexOf returns -1 and
	 * substring throws.
	 */
	public String removeExt(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {		
		    super.onActivityResult(requestCode, resultCode, data);
		    // Only returns from the PlayerRecord launches (request code 100) refresh the
		    // now-playing bar, repeating the onCreate setup on a freshly fetched linPlaying.
		    if (requestCode == 100) {
		    	try {
		    		  MusicService.setClassName("FilesActivity");
		    			
		        	linPlaying = (LinearLayout) findViewById (R.id.linPlaying); 
		        	linPlaying.setOnClickListener(new View.OnClickListener() {
			 	          @Override
			 	          public void onClick(View arg0) {
			 	      		Intent intent = new Intent(getApplicationContext(), PlayerRecord.class);
			 				intent.putExtra ("Id",  String.valueOf(-2));
			 				startActivityForResult(intent, 100);
			 	      	    }});
		        	boolean playing = false;
		        	if(MusicService.mPlayer != null){
		        		playing = MusicService.mPlayer.isPlaying();
		        	}
		        	if(playing){
	
		        		linPlaying.setVisibility(View.VISIBLE);
		        		txtPlaying.setText(MusicService.getDataTitle());
		        		animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate2 );	   		     		
		                btnPlaying.startAnimation(animation);
		        	} else {
		        		linPlaying.setVisibility(View.GONE);
		        		btnPlaying.clearAnimation();
		        	}
		        } catch (Exception e) {
		        	Log.i("Karaoke", "NOT FOOUND");
		        }		        	
		    }
		} catch (Exception e) {
			Log.i("Karaoke", "NOT FOOUND");
		}
	}
	/**
	 * Returns the number of files on disk; getPlayList appends before clear() empties the list, so
	 * the second call holds each file once. It also replaces songsList, which the current adapter
	 * does not read because LoadMusic copied its rows into songsListData.
	 */
	public int CheckMusic(){
		getPlayList().clear();
		songsList = getPlayList();
		return songsList.size();
	}
}
