/* Stand-in for the Cocos2d-x engine's activity: with no GL thread, its events run at once. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void runOnGLThread(final Runnable runnable) {
		// In this stub, the runnable runs at once on the caller's thread, unlike Cocos2d-x, which
		// queues it for the GL thread.
		runnable.run();
	}
}
