/*
 * Passes lifecycle events to the static bridges. Billing gets the activity in onCreate and is
 * released in onDestroy; Play Games sign-in follows onStart and onStop, and activity results go to
 * the bridges.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.rensara.tool.gamecenter.GameCenter;
import com.rensara.tool.iap.IapManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity; it hands its lifecycle on to the billing and Play Games bridges.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IapManager.setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameCenter.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameCenter.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the billing helper does not handle belong to Play Games sign-in.
		if (IapManager.onActivityResult(requestCode, resultCode, data)) {
			GameCenter.onActivityResult(requestCode, resultCode, data);
		}
		// The superclass gets every result too, whichever bridge took it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Billing is released before the superclass tears the activity down.
		IapManager.onDestroy();
		super.onDestroy();
	}
}
