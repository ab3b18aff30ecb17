/*
 * Stand-in for UMeng share's UMShareAPI (com.umeng.socialize), written for this project: sharing goes
 * through ShareAction; no platform client is here to start for a result, so there is none to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	/** In UMeng this hands a platform client's answer to its handler; no client was started here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
