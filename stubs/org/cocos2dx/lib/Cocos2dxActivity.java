/*
 * Stand-in for the cocos2d-x engine's activity: an Activity with no game scene, so that the
 * Java side of the game runs without the engine's native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
