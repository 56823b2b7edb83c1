/*
 * Unity player activity that records itself as a Context once Unity's onCreate has run.
 */
package com.elnetec.sdk.android;

import android.content.Context;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that keeps itself as the context handed to the SDK calls.
 */
public class BaseMainActivity extends UnityPlayerActivity
{
	protected Context _in_context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Null until onCreate has run.
		_in_context = this;
	}
}
