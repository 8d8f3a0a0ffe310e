package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity (the engine isn't available here): a plain
 * Activity. It overrides nothing, so the game activity's protected lifecycle overrides reach
 * Activity's own methods.
 */
public class UnityPlayerActivity extends Activity {
}
