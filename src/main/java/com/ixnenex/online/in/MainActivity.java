/*
 * Hosts three tabs in a TabActivity: search, the recordings list in FilesActivity, and more. Tab
 * labels come from string resources when the device country is VN and English defaults otherwise.
 * On API 23 and above it asks at startup for storage and audio-recording permissions if any of the
 * three is missing.
 */
package com.ixnenex.online.in;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;

import java.util.Locale;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	private String location;
			
	/**
	 * Static and non-final, so once replaced by the VN resource strings they keep those values for
	 * later instances in the same process; each serves as both tab tag and indicator label.
	 */
	private static String SEARCH = "Search";
	private static String RECORD = "Recorded";
	private static String MORE = "More";
	
	private static String newVer = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_main);
        location = Locale.getDefault().getCountry().toString();
        if(location.equals("VN")){
        	SEARCH = getResources().getString(R.string.menu_search);
        	RECORD = getResources().getString(R.string.menu_recorded);    
        	MORE = getResources().getString(R.string.menu_more);  
        }
 
        tabHost = getTabHost();

        // SEARCH TAB
        TabHost.TabSpec searchSpec = tabHost.newTabSpec(SEARCH);
        // tab name
        searchSpec.setIndicator(SEARCH, getResources().getDrawable(R.drawable.icon_search));
       
        //for Search Activity
        Intent searchIntent = new Intent(this, SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchSpec.setContent(searchIntent);
 
        //for Recorded Activity and its Intent
        TabHost.TabSpec recordSpec = tabHost.newTabSpec(RECORD);
     
        // tab name
        recordSpec.setIndicator(RECORD, getResources().getDrawable(R.drawable.icon_rec));
        // Same flag as the search intent; the More tab's intent has none.
        Intent recordIntent = new Intent(this, FilesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recordSpec.setContent(recordIntent);
 
        //for More Activity and its Intent
        TabHost.TabSpec moreSpec = tabHost.newTabSpec(MORE);
        
        // tab name
        moreSpec.setIndicator(MORE, getResources().getDrawable(R.drawable.icon_more));
        Intent moreIntent = new Intent(this, MoreActivity.class);
        moreSpec.setContent(moreIntent);
 
        //now adding all the created SPECs (tabs) to the tabhost
        tabHost.addTab(searchSpec);
        tabHost.addTab(recordSpec);
        tabHost.addTab(moreSpec);
        
        
		  // Runtime permission checks apply from API 23.
		  if ( android.os.Build.VERSION.SDK_INT >= 23){
		        // only for Marshmallow and newer versions
		        if (!checkPermission()){
		            requestPermission();
		        }
		    }
    }

	/**
	 * Reads a dotted version string as a number with two decimal digits per segment, splitting at
	 * the last dot recursively: "1.2.3" gives value("1.2")*100 + 3 = (1*100+2)*100+3 = 10203. A
	 * segment of 100 or more spills into the next place, and an empty or non-numeric segment makes
	 * Long.valueOf throw NumberFormatException.
	 */
	private long value(String string) {
	    string = string.trim();
	    if( string.contains( "." )) {
	        final int index = string.lastIndexOf( "." );
	        return value(string.substring(0, index)) * 100+ value(string.substring(index + 1));
	    } else {
	        return Long.valueOf(string);
	    }
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
        // On any tab after the first, a Back press (its key-down) selects the previous tab and
        // the event is not dispatched further; on the first tab default handling applies.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Integer tab = tabHost.getCurrentTab();
            if(tab > 0){
                if(event.getAction() == KeyEvent.ACTION_DOWN) tabHost.setCurrentTab(tab-1);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * True only when write storage, record audio and read storage are all granted.
     */
    protected boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED  &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }
 
    /**
     * Requests all three at once only when the system reports no rationale to show for any of
     * them; if one is due, nothing is requested here.
     */
    protected void requestPermission(){
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
        		!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
        		!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
        		Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        }
    }
    
    /**
     * Links the request above to onRequestPermissionsResult, whose grantResults follow the
     * requested order: write storage, read storage, record audio.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED
                        && grantResults[1]==PackageManager.PERMISSION_GRANTED
                        && grantResults[2]==PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                break;
        }
    }
}
