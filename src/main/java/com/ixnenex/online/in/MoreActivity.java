package com.ixnenex.online.in;

import android.app.Activity;

/** The More tab's screen. */
public class MoreActivity extends Activity {
}
