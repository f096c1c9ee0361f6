package com.onevcat.uniwebview;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for UniWebView's AndroidPlugin, the Unity player activity that MainActivity extends:
 * an Activity that makes itself the Unity player's current activity.
 */
public class AndroidPlugin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
