/*
 * Plays a song's YouTube video while MediaRecorder records the singer into a file under
 * KaraokeOnline, then shows a counted-up score and asks MusicService, through intents, to play or
 * pause that take. onCreate checks the network, stops a running MusicService, sizes the disc art,
 * makes the folder and builds the first recorder. The record button, or the video ending, closes a
 * take. Every close releases the recorder and builds a new one with RecordNew or RecordNewNo, so
 * the next start finds it configured. tvForder's tag is set to 1 by start and stop, and ChamDiem
 * shows a score only while it is 1.
 */
package com.ixnenex.online.in;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class RecordKaraoke extends YTFailureRecoveryActivity{
	private static final String TAG = "RecordKaraoke";
	/**
	 * code is the video id handed to loadVideo; title names the song and the output file. Both are
	 * read from the launching intent's "Tag" and "Title" extras.
	 */
	public static String code,title;	
	/**
	 * outputFile comes from recordingPath(title). location holds the locale's country code, read
	 * again before each "VN" check that swaps in the Vietnamese strings.
	 */
	private String outputFile,location;
	RoundImage roundedImage;
	private RadioButton rdHeadPhone,rdNoHeadPhone;
	public static Button playBtn,startBtn;
	private TextView tvForder,tvDiem;	
	/**
	 * Holds the last score from Diem and is passed to ChamDiem as the count's target; the starting
	 * 100 is overwritten before any count.
	 */
	private Integer intdiem = 100;
	
	/**
	 * Set to null after each release and rebuilt straight away by RecordNew or RecordNewNo, so
	 * start and stop expect a configured instance.
	 */
	private MediaRecorder myRecorder;	
    /**
     * Shared by ChamDiem's worker thread and the text updates it posts to the UI thread; reset to
     * 0 at the start of each count.
     */
    private int counter = 0;
    /** The score count now shown; an older one stops at its next step. */
    private volatile Runnable scoreCount;
	public AudioManager audioManager;
	/**
	 * isBeep is raised when the count reaches 95 and cleared after one playBeep. isHeadPhone picks
	 * the audio source for the next recorder: CAMCORDER when true, MIC when false.
	 */
	private static Boolean isBeep = false,isHeadPhone=false;
	/**
	 * isRecord is true while a take runs. isPlay true means the next play press starts playback of
	 * the take; false means it pauses.
	 */
	private Boolean isRecord = false,isPlay=false;
	/**
	 * The disc rotation, reloaded by each recorder builder and started on imageView when a take
	 * begins.
	 */
	private Animation animation;
	/**
	 * Set in onInitializationSuccess; the record button and video-end handler drive playback
	 * through it.
	 */
	private YouTubePlayer player;

	public static ImageView imageView;
	/**
	 * Short toast on the application context, used for the unsupported-screen message.
	 */
	void Showtoast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.karaoke_record);	
		
		// The country code, for example "VN", decides whether Vietnamese resources replace the
		// English labels.
		location = Locale.getDefault().getCountry().toString();
		rdHeadPhone = (RadioButton) findViewById(R.id.radioButton1);
		rdNoHeadPhone = (RadioButton) findViewById(R.id.radioButton2);	
		imageView = (ImageView)findViewById(R.id.imgDisc);		
		
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // With a wired headset the music stream goes to full volume and the headset radio is
	    // checked. This choice decides which recorder builder runs at the end of setup.
	    if (audioManager.isWiredHeadsetOn()) {
		   audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);			   	  
		   rdHeadPhone.setChecked(true);
		   rdNoHeadPhone.setChecked(false);
		   isHeadPhone =true;
	    }else{
	       rdHeadPhone.setChecked(false);
		   rdNoHeadPhone.setChecked(true);
		   isHeadPhone =false;
		}
	    
		// Pixel size of the display, used only for the disc-visibility checks below.
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int height = displaymetrics.heightPixels;
	    int width = displaymetrics.widthPixels;	   
	    LinearLayout linDisc = (LinearLayout)findViewById(R.id.linDisc);	   
	    
	    /************ Check Network on *****************/
		if(!CheckisOnline()){
			// Offline: the dialog's OK shows a toast and finishes. The rest of setup, including
			// buttons and recorder, never runs.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();			 
			// Setting Dialog Title
			alertDialog.setTitle("Network Connection Error");
			// Setting Dialog Message
			alertDialog.setMessage("Please connect to the Internet to sing Karaoke");
			if(location.equals("VN"))
			{
				alertDialog.setTitle(getResources().getString(R.string.net_err));
				alertDialog.setMessage(getResources().getString(R.string.net_info));
			}
			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.wpid);	
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					String alert ="Thank you for using our services.";
					location = Locale.getDefault().getCountry().toString();
					if (location.equals("VN"))
					{
						alert = getResources().getString(R.string.net_alert);
					}
					Toast.makeText(getApplicationContext(), alert, Toast.LENGTH_SHORT).show();
					finish();

				}
			});

			// Showing Alert Message
			alertDialog.show();
		}
		else{
			// A running MusicService player is stopped so its sound does not play over the video
			// and the recording.
			if(MusicService.mPlayer!=null)
	       	{
			   		Intent intentStop = new Intent(this, MusicService.class);     
					intentStop.setPackage(getApplication().getPackageName());		
			   		stopService(intentStop);
		}
	    
	    Log.i("TAG","SCREEN WIDTH: "+width);
	    Log.i("TAG","SCREEN HEIGHT: "+height);
	    // The disc is hidden for the listed resolutions, heights under 800, landscape, or a
	    // height/width ratio under 1.4. For example, 720x1280 gives 1.78 and keeps it, while
	    // 768x1024 gives 1.33 and hides it.
	    if(width==240 && height==320){
	    	linDisc.setVisibility(View.GONE);
		}
	    if(width==320 && height==480){
	    	linDisc.setVisibility(View.GONE);
		}
	    if(width==640 && height==960){
	    	linDisc.setVisibility(View.GONE);
		}
	    if(height<800){
	    	linDisc.setVisibility(View.GONE);
		}
	    if(width>height){
	    	linDisc.setVisibility(View.GONE);
		}
	    float s = ((float)height/(float)width);
	    if(s<1.4f){
	    	linDisc.setVisibility(View.GONE); 
		}
	    // A square display finishes the activity after a toast; finish only schedules that, so the
	    // setup below still runs.
	    if(s==1){
	    	Showtoast("Điện thoại của bạn không được hỗ trợ ứng dụng này.");
	    	finish();
		}
		// The score stays hidden and play stays disabled until a take exists.
		tvDiem = (TextView)findViewById(R.id.tvDiem);
		tvDiem.setVisibility(View.GONE);
		playBtn = (Button)findViewById(R.id.play);
		playBtn.setEnabled(false);
		
		// From API 23 both permissions must be granted at runtime. The folder is made here only
		// when they are; otherwise onRequestPermissionsResult makes it after the grant. Older
		// versions make it directly.
		if (Build.VERSION.SDK_INT >= 23) {
		    if (checkPermission())
		    {
				File file = new File(Environment.getExternalStorageDirectory() + File.separator + "KaraokeOnline/");
				if (!file.exists()) {
					file.mkdirs();
				}
		    }
		    else {  requestPermission();  }
		    
		}else{
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "KaraokeOnline/");
			if (!file.exists()) {
				file.mkdirs();
			}
		    
		}	    
		
		Intent intent = getIntent();
		code = intent.getStringExtra("Tag");		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);		
		txtTitle.setText(intent.getStringExtra("Title"));
		title = intent.getStringExtra("Title");
		outputFile = recordingPath(title);
		tvForder = (TextView)findViewById(R.id.tvForder);
		// Opening the files list stops the current take, finishes this activity and starts
		// FilesActivity with "Back" set to "20". Any exception is only logged.
		tvForder.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {	
					try {
						imageView.clearAnimation();
						playBtn.setEnabled(true);
						stop(v);
						finish();
				        Intent i = new Intent(getApplicationContext(), FilesActivity.class);
				        i.putExtra("Back", "20");
				        startActivityForResult(i, 100);            
				        								
					} catch (Exception e) {
						Log.i(TAG,"Recorder Error 001");
					}
				    				   
		         }		             
		 });	
		  
		// Same view as found above; looked up again before the labels are localised.
		playBtn = (Button) findViewById(R.id.play);
	    startBtn = (Button) findViewById(R.id.start);
	    location = Locale.getDefault().getCountry().toString();
		if(location.equals("VN"))
		{
			playBtn.setText(getResources().getString(R.string.rec_play));
			startBtn.setText(getResources().getString(R.string.rec_record));
		}
	    YouTubePlayerView youTubePlayerView = (YouTubePlayerView)findViewById(R.id.youtube_player);
        // Initialisation is asynchronous; player stays unset until onInitializationSuccess runs.
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", RecordKaraoke.this);	    	  
        		
        // The first recorder follows the headset state detected above.
        if(isHeadPhone){RecordNew();}
        else{RecordNewNo();}		
		
		// The record button toggles on isRecord: a press starts a take, the next one stops it and
		// scores it.
		startBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {								
			// Without both grants a press only asks for them; it does nothing else.
			if (checkPermission()) {	
				
				if(!isRecord )
				{
					try {
						// Any earlier take for this title is deleted, so the new take replaces it.
						File fs = new File(outputFile);
						if(fs.exists()){
							Log.i(TAG,"Delete File: "+fs.delete());
						}
						
						RecordBeep();							
															
						playBtn.setEnabled(true);	
						tvDiem.setText("0");
						tvDiem.setVisibility(View.GONE);
						playBtn.setText("Play");
						imageView.clearAnimation();						
						// stopPlay pauses MusicService playback of an earlier take before the
						// microphone opens.
						stopPlay(v);		
						
					    imageView.startAnimation(animation);	
					    // Play stays disabled during the take. The video and recorder start
					    // together so the voice lines up with the track.
					    playBtn.setEnabled(false);
					    player.play();	
						// start throws IllegalStateException if prepare or start fails. That skips
						// the label change and isRecord, so the button still offers Record.
						start(v);		
						
						startBtn.setText("Recording");
						isRecord =true;
						isPlay=false;
						location = Locale.getDefault().getCountry().toString();
						if(location.equals("VN"))
						{
							playBtn.setText(getResources().getString(R.string.rec_play));
							startBtn.setText(getResources().getString(R.string.rec_recording));
						}
						
					} catch (Exception e) {
						// No take began, so the disc stops and nothing claims a recording.
						imageView.clearAnimation();
						Log.i(TAG, "Error 01: "+e);
					}
				}
				else{
					try {
						
						// Stop branch: the beep sounds, Diem computes the score, and stop releases
						// and rebuilds the recorder. The video pauses, and ChamDiem counts up
						// because stop set the tag to 1.
						RecordBeep();
						startBtn.setText("Record");		
						intdiem = Diem();						
						tvDiem.setVisibility(View.VISIBLE);
						imageView.clearAnimation();
						playBtn.setEnabled(true);				
						stop(v);	
						player.pause();
						
						ChamDiem(intdiem);
						isRecord = false;
						// isPlay is set so the next play press starts playback of the new take.
						isPlay =true;
						location = Locale.getDefault().getCountry().toString();
						if(location.equals("VN"))
						{
							playBtn.setText(getResources().getString(R.string.rec_play));
							startBtn.setText(getResources().getString(R.string.rec_record));
						}
											
					
					} catch (Exception e) {
						Log.i(TAG,"Recorder Error 02");
					}					
				}	
			} else {
                           
				// Request code 100 is handled by onRequestPermissionsResult.
				requestPermissions(new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO}, 100);

			}
			
			 
		   }
		});	
		
		
		playBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With isPlay set, the take is played through MusicService and isPlay flips, so
				// the next press pauses it; otherwise the press pauses and flips isPlay back.
				if(isPlay){
					playBtn.setText("Playing");
					imageView.clearAnimation();
					playBtn.setEnabled(true);
					play(v);	
					isRecord = false;
					isPlay=false;
					
					location = Locale.getDefault().getCountry().toString();
					if(location.equals("VN"))
					{
						playBtn.setText(getResources().getString(R.string.rec_playing));
					}
					
				}else{
					playBtn.setText("Play");
					imageView.clearAnimation();
					playBtn.setEnabled(true);
					stopPlay(v);					
					isRecord =false;	
					isPlay=true;

					location = Locale.getDefault().getCountry().toString();
					if(location.equals("VN"))
					{
						playBtn.setText(getResources().getString(R.string.rec_play));
						
					}
					
				}
				
			}
		});
		
	  }/*End Network On*/
		
   }
	
   /**
    * Keeps the two radios exclusive and sets isHeadPhone. The current recorder is already built,
    * so the new source applies from the recorder built after the next stop.
    */
   public void rdHeadPhoneClick(View view) {
		
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.radioButton2:
	            if (checked){
	            	rdHeadPhone.setChecked(false);
				    rdNoHeadPhone.setChecked(true);
				    isHeadPhone = false;
	            }
	        break;
	        
	        case R.id.radioButton1:
	            if (checked){
	            	rdHeadPhone.setChecked(true);
				    rdNoHeadPhone.setChecked(false);
				    isHeadPhone = true;
				    }
	        break;
	    }
	    
	}
   
	/**
	 * Expects myRecorder freshly configured by RecordNew or RecordNewNo. prepare must come before
	 * start. A failure is printed and thrown on as an IllegalStateException, with no toast, so
	 * the record button does not count a take that never began.
	 */
	public void start(View view) {
		try {			
			// Marks that a take ran, so the ChamDiem after it shows the score.
			tvForder.setTag(1);
	        myRecorder.prepare();
	        myRecorder.start();	        
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }		
		// Reached only after prepare and start succeed.
		String aler = "Recording Karaoke";
		location = Locale.getDefault().getCountry().toString();
		if(location.equals("VN"))
		{
			aler = "Đang nghi âm Karaoke";
		}		
		Toast.makeText(getApplicationContext(), aler, Toast.LENGTH_SHORT).show();
    }
 
    public void stop(View view) {
        try {
        	// If myRecorder.stop throws, for example with no take running, the catch only prints
        	// it. The recorder is then neither released nor rebuilt, but the tag is already 1.
        	tvForder.setTag(1);
            myRecorder.stop();
            myRecorder.reset();
            myRecorder.release();
            myRecorder = null;
            // The new recorder uses the current headset choice, so the next start has a configured
            // instance.
            if(isHeadPhone){RecordNew();}
            else{RecordNewNo();}           
            
            String aler = "Karaoke recording is saved";
			location = Locale.getDefault().getCountry().toString();
			if(location.equals("VN"))
			{
				aler = "Ghi âm Karaoke đã được lưu";
			}
			Toast.makeText(getApplicationContext(), aler, Toast.LENGTH_SHORT).show();    

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
         
    }
    
    public void play(View view) {
        try {
        	
        	// MusicService's static state gets "REC" before the start request and the title after.
        	// The take's path travels in the "Path" extra of an intent with the URL action and a
        	// "rec:" data URI.
        	MusicService.setDataOnOff("REC");
    		Intent startPlayer = new Intent("com.ixnenex.online.in.action.URL");
            Uri uri = Uri.parse("rec:");
            startPlayer.setData(uri);
            startPlayer.putExtra("Path", outputFile);
            startPlayer.setPackage(getApplication().getPackageName());
    		startService(startPlayer);
    		MusicService.setDataTitle(title);
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } 
         
    }
   
    public void stopPlay(View view) {
        try {
        	
        	// Pausing also goes through startService, with the PAUSE action, limited to this
        	// package.
        	Intent stopPlayer = new Intent("com.ixnenex.online.in.action.PAUSE");
    		stopPlayer.setPackage(getApplication().getPackageName());
    		startService(stopPlayer);
        } catch (Exception e) {
        	e.printStackTrace();
        }

         
    }
    
    /***************Config Change *********************/
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	LinearLayout lin = (LinearLayout)findViewById(R.id.linTitle);  
    	LinearLayout info = (LinearLayout)findViewById(R.id.info);
    	LinearLayout RLayout = (LinearLayout)findViewById(R.id.RecLayout);
    	// Landscape hides the title, info and record panels, leaving the video. Portrait shows
    	// them again and hides the status bar on API 16 and above.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		lin.setVisibility(View.GONE);
    		info.setVisibility(View.GONE);
    		RLayout.setVisibility(View.GONE);
    		
    	}
    	else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {      		
    		  int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    	      View decorView = getWindow().getDecorView();
    	      decorView.setSystemUiVisibility(uiOptions);      	      
    	   }
    		lin.setVisibility(View.VISIBLE);
    		info.setVisibility(View.VISIBLE);
    		RLayout.setVisibility(View.VISIBLE);
	    	
	    }

    }
    /********* Youtube Player**********/    
	
	@Override
	@SuppressLint("NewApi")
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
	      
	    // The same view that onCreate initialised.
	    return (YouTubePlayerView) findViewById(R.id.youtube_player);
	  
	 }
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// The listeners are attached on every initialisation. Video loading and disc art happen
		// only on a fresh one, not a restored one.
		this.player = player;
		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);		
		if(!wasRestored){			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {      		
	    		  int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
	    	      View decorView = getWindow().getDecorView();
	    	      decorView.setSystemUiVisibility(uiOptions);      	      
	    	   }			
			player.loadVideo(code);
			// The video starts on load, before any take; the record button calls play again when a
			// take begins.
			player.play();
			if (Build.VERSION.SDK_INT >= 23) {
				// With storage readable, KaraokeOnline/Icon/avatar.png becomes the disc, wrapped
				// in RoundImage. Without the file or the grants, disc_icon is used.
				if (checkPermission()) {
					String root = Environment.getExternalStorageDirectory().toString() + "/KaraokeOnline/";
					File myDir = new File(root + "/Icon");
					if (!myDir.exists()) {
						myDir.mkdirs();
					}
					String fname = "avatar.png";
					File file = new File(myDir, fname);
					if (file.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						roundedImage = new RoundImage(myBitmap);
						imageView.setImageDrawable(roundedImage);
					} else {
						imageView.setImageResource(R.drawable.disc_icon);
					}
				} else {
					imageView.setImageResource(R.drawable.disc_icon);
				}
			} else {
				imageView.setImageResource(R.drawable.disc_icon);
			}
		}	
		
		 player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			
			@Override
			public void onFullscreen(boolean arg0) {				
				
			}
		});
		 
	}

	/**
	 * Only onPlaying acts: it hides the status bar again each time playback starts.
	 */
	private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
		
		@Override
		public void onSeekTo(final int value) {			
			
		}
		
		@Override
		public void onPlaying() {			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		      int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		      View decorView = getWindow().getDecorView();
		      decorView.setSystemUiVisibility(uiOptions);
		      
		   }
			
		}
		
		@Override
		public void onPaused() {			
			
		}
		
		@Override
		public void onStopped() {
			
		}
		
		@Override
		public void onBuffering(boolean arg0) {			
			
		}
	};
	
	/**
	 * Only onVideoEnded acts; it closes the take when the song finishes.
	 */
	private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
		
		@Override 
		public void onVideoStarted() {
			
		}
		
		@Override
		public void onVideoEnded() { 
			
			try {
				
				// Does what the stop branch does, but stops and releases the recorder directly. If
				// no take is running, myRecorder.stop throws and the catch skips isRecord, the
				// rebuild and the score, after isPlay and the label have already changed.
				isPlay = true;
				startBtn.setText("Record");								
				intdiem = Diem();						
				tvDiem.setVisibility(View.VISIBLE);
				imageView.clearAnimation();
				playBtn.setEnabled(true);				
				myRecorder.stop();
	            myRecorder.reset();
	            myRecorder.release();
	            myRecorder = null;
	            isRecord = false;
	            if(isHeadPhone){RecordNew();}
	            else{RecordNewNo();}
	            // The tag was set to 1 by start, so the count shows.
	            ChamDiem(intdiem);
	            
	            String aler = "Karaoke recording is saved";
				location = Locale.getDefault().getCountry().toString();
				if(location.equals("VN"))
				{
					aler = "Ghi âm Karaoke đã được lưu";
					startBtn.setText(getResources().getString(R.string.rec_record));
				}
				Toast.makeText(getApplicationContext(), aler, Toast.LENGTH_SHORT).show();
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		  
		@Override
		public void onLoading() {
			
		} 
		
		@Override
		public void onLoaded(String arg0) { 
			
		}
		
		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {			
			
		}
		
		@Override
		public void onAdStarted() {			
			
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	try {
	    		// Back releases the recorder. If that throws, for instance when no take is running,
	    		// the activity still goes back with its result and onDestroy releases the recorder.
	    		myRecorder.stop();
	    	    myRecorder.reset();
	    	    myRecorder.release();
	    	    myRecorder = null;
	    	    onBackPressed();
            } catch (Exception e) {
                onBackPressed();
            	
            }    	
	        
	     } else {
	    	 // Any other key hides the status bar again; every key, Back included, still reaches
	    	 // super.onKeyDown.
	    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {      		
	    		  int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
	    	      View decorView = getWindow().getDecorView();
	    	      decorView.setSystemUiVisibility(uiOptions);      	      
	    	   }
	     } 
		return super.onKeyDown(keyCode, event);
	}
   
	// Score derived from the size of the recorded file
	public Integer Diem() {
	    // The base score is random in 80..100. _db is half of getAudioSourceMax, and s is the file
	    // size in KiB; a missing file gives 0.
	    Integer _diem = 0;
	    Integer _db = 0;
        Random r = new Random();
	    _diem = r.nextInt(21) + 80;
	    _db =(MediaRecorder.getAudioSourceMax())/2;
        File fs = new File(this.outputFile);
	    long s = fs.length()/1024;	   
	    	    		    
	    // Bands: under 1024 KiB gives 45..50 + _db; 1025..2048 gives 50..65 + _db; 2049..3072
	    // gives 65..80 + _db. For example, 1500 KiB falls in 50..65 + _db. Exactly 1024 KiB or
	    // anything over 3072 keeps the 80..100 base without _db.
	    if(s < 1024){
	    	_diem = (r.nextInt(6) + 45)+ _db;
	    }
	    else if(s > 1024 && s <=2048){
	    	_diem = (r.nextInt(16) + 50)+ _db;
	    }
	    else if(s > 2048 && s <=3072){
	    	_diem = (r.nextInt(16) + 65)+ _db;
	    }
		
		return _diem;
		
	}
	
	public void ChamDiem(final Integer total){
		
		// The count restarts from 0. The score shows only if a take set the tag to 1 since the
		// last count.
		counter=0;
		tvDiem.setVisibility(View.GONE);
		if((int)tvForder.getTag() == 1){			
			tvDiem.setVisibility(View.VISIBLE);
			tvDiem.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		  	// Storing the new runnable in scoreCount makes any older thread fail its loop test and
		  	// stop.
		  	new Thread(scoreCount = new Runnable() {
			  public void run() {
				  // One step per 40 ms, so a score of 90 takes about 3.6 s. The posted runnable
				  // reads counter when it runs, so the text may trail or lead by one.
				  while(counter<total && scoreCount == this){
	            	    try {
	            	        Thread.sleep(40);
	            	    } catch (InterruptedException e) {
	            	            e.printStackTrace();
	            	    }
	            	    tvDiem.post(new Runnable() {
	            	        public void run() {
	            	        	tvDiem.setText(""+counter);	            	            
	            	        }
	            	    });
	            	    // The win sound plays once, only when the count passes 95, so totals of 95
	            	    // or below never trigger it.
	            	    if(counter ==95){ isBeep = true;} 
	            	    if(isBeep){
	            	    	playBeep();
	            	    	isBeep = false;
	            	    }	            	    
	            	    counter++;
	            	}
			  
			  }}).start();	
			  // Reset so a later ChamDiem without a new take hides the score instead.
			  tvForder.setTag(0);
		}else{
		   tvDiem.setVisibility(View.GONE);
		}               
	}
	
	/** Each beep's player is released once its sound has played. */
	private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	public void playBeep() {
        MediaPlayer mp = new MediaPlayer();
		try {
			// The descriptor can be closed once setDataSource returns; the player keeps its own
			// reference. An IOException leaves mp unprepared, and start is still called.
			AssetFileDescriptor descriptor =  getAssets().openFd("appwin.mp3");
			mp.setDataSource(descriptor.getFileDescriptor(),
			descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();
	}
	
	public void RecordBeep() {
        MediaPlayer mp = new MediaPlayer();
		try {
			// Same as playBeep but with beep07.mp3, sounded when a take starts and stops.
			AssetFileDescriptor descriptor =  getAssets().openFd("beep07.mp3");
			mp.setDataSource(descriptor.getFileDescriptor(),
			descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();
	}
	
	public void RecordNew(){
		try {
			Log.i("TAG", "HEAD PHONE NO: CAMCORDER");
			// CAMCORDER source, used when a headset is chosen. The source is set before the output
			// format, and the format before the encoder, as MediaRecorder requires.
			myRecorder = new MediaRecorder();
	        myRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
	        // API 10 and above: stereo, 44100 Hz, 163840 bps AAC in MPEG-4. Older: mono, 8000 Hz,
	        // 12200 bps AMR-NB in 3GPP.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				myRecorder.setAudioChannels(2);
				myRecorder.setAudioSamplingRate(44100);
				myRecorder.setAudioEncodingBitRate(160*1024);
			    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}else{
				myRecorder.setAudioChannels(1);
				myRecorder.setAudioSamplingRate(8000);
				myRecorder.setAudioEncodingBitRate(12200);
			    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				
			}	        
	        myRecorder.setOutputFile(outputFile);
	        animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate);
		} catch (Exception e) {
			Log.i(TAG, "Recorder Error");
		}
		
	}
	
	public void RecordNewNo(){
		try {
			Log.i("TAG", "HEAD PHONE NO: MIC");
			// Same settings as RecordNew, but with the MIC source for recording without a headset.
			myRecorder = new MediaRecorder();
	        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				myRecorder.setAudioChannels(2);
				myRecorder.setAudioSamplingRate(44100);
				myRecorder.setAudioEncodingBitRate(160*1024);
			    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}else{
				myRecorder.setAudioChannels(1);
				myRecorder.setAudioSamplingRate(8000);
				myRecorder.setAudioEncodingBitRate(12200);
			    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				
			}	        
	        myRecorder.setOutputFile(outputFile);
	        animation = AnimationUtils.loadAnimation(this, R.anim.disc_rotate);
		} catch (Exception e) {
			Log.i(TAG, "Recorder Error");
		}
		
	}
	
	/**
	 * Builds the take's path from the song title under KaraokeOnline. The canonical-path test
	 * keeps the file inside that folder: a title like "../x" resolves outside it, so only the last
	 * name part is kept, giving KaraokeOnline/x.mp3. The same fallback is used when the canonical
	 * path cannot be resolved. Inside it, a slash would name a subfolder that does not exist, so
	 * "AC/DC" gives KaraokeOnline/AC_DC.mp3. A null title yields "null.mp3".
	 */
	private static String recordingPath(String name) {
		File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KaraokeOnline");
		File target = new File(base, name + ".mp3");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(basePath)) {
				target = new File(base, new File(name + ".mp3").getName());
			} else {
				target = new File(base, (name + ".mp3").replace(File.separatorChar, '_'));
			}
		} catch (IOException e) {
			target = new File(base, new File(name + ".mp3").getName());
		}
		return target.getAbsolutePath();
	}
	
	public boolean CheckisOnline(){
		// True when the active network is connected or connecting. No active network gives null,
		// and so false.
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {		        
		        return true;
		    }
		    return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stop paths null the field after release, so only a recorder still held is released
		// here.
		if (myRecorder != null) {
			myRecorder.release();
		}
	}

	@Override
	public void onBackPressed() {		
		// Result code 100 with the title in the "isPlay" extra tells the caller which song was on
		// screen.
		Intent intent = new Intent();
		intent.putExtra("isPlay", title);
		setResult(100,intent);		
		finish();

	}
	
	protected boolean checkPermission(){
		int result = ContextCompat.checkSelfPermission(RecordKaraoke.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int ac = ContextCompat.checkSelfPermission(RecordKaraoke.this, Manifest.permission.RECORD_AUDIO);
		// Both storage write and audio recording must be granted; below API 23 these come with
		// installation.
		if (result == PackageManager.PERMISSION_GRANTED && ac == PackageManager.PERMISSION_GRANTED){
			return true;
		} else {
			return false;
		}
	}
	
	protected void requestPermission(){
		if (Build.VERSION.SDK_INT >= 23) {
			// If a rationale should be shown for either permission, only a long toast pointing to
			// settings appears and no request is made. Otherwise both are requested with code 100.
			if (
					ActivityCompat.shouldShowRequestPermissionRationale(RecordKaraoke.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
							ActivityCompat.shouldShowRequestPermissionRationale(RecordKaraoke.this,Manifest.permission.RECORD_AUDIO)
					)
			{
				String txt = "Bạn chưa cho phép ứng dụng KARAOKE truy cập vào Micro, lưu trữ âm thanh & hình ảnh để lưu nhạc THU ÂM về máy. Xin vui lòng cho phép này trong Cài đặt ứng dụng.";
				if(!Locale.getDefault().getCountry().toString().equals("VN"))
					txt = "You do not have permission to access the KARAOKE RECORD application to Micro, Store audio & video to store your REC collection. Please enable this in Application Settings.";

				Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
			}else {
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.RECORD_AUDIO}, 100);
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 100:
				// Results arrive in request order, storage first and then audio. The folder is
				// made only when both are granted; otherwise a toast asks for them in settings.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED){
					try {
						File file = new File(Environment.getExternalStorageDirectory() + File.separator + "KaraokeOnline/");
						if (!file.exists()) {
							file.mkdirs();
						}
					}catch (Exception e){
						Log.i("Forder", "Not Create Forder");
					}
				}else {
					String txt = "Quyền truy cập Micro & Lưu trữ bị TỪ CHỐI. Vui lòng cho phép này trong Cài đặt ứng dụng.";
					if(!Locale.getDefault().getCountry().toString().equals("VN"))
						txt = "Storage access is DISCLAIMED. Please allow this in App Settings.";

					Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
