/*
 * Stand-in for Unity's UnityPlayerActivity, the activity that hosts the engine's view. Here it is a
 * plain activity; the Unity host in UnityHost plays the engine's part.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, whereas Unity's class creates the player view and shows it.
 */
public class UnityPlayerActivity extends Activity {
}
