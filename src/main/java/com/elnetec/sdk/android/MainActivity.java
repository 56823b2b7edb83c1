/*
 * Wires the Unity-facing entry points to the SDK. onCreate constructs ELNETECBonjour and runs
 * initSDK with an empty second argument before Unity's calls arrive on the activity. Payment and
 * player-info requests are posted to the main looper and return at once. Every other entry point
 * runs on the caller's thread and passes back the SDK's own result. CallAnyFunction gives a
 * reflective route to any public SDK method that takes a context and a string.
 */
package com.elnetec.sdk.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.elnetec.sdk.android.Xdd.ELNETECBonjour;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unity-facing activity. Each Call method forwards to ELNETECBonjour with _in_context, and lifecycle
 * callbacks are forwarded to ELNETECBaseBonjour.
 */
public class MainActivity extends BaseMainActivity
{
	//================================================================================
	//appplication data
	//================================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Constructed before super.onCreate and the base class's setup; the SDK is then reached
		// through ELNETECBonjour.Instance() below.
		new ELNETECBonjour();
		
		super.onCreate(savedInstanceState);
		// From Android P on, lets the window draw into display cutouts along the short screen
		// edges; a failure is logged and creation continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			} catch (Exception e) {
				Log.e("UnityPlayerActivity", "set layoutInDisplayCutoutMode error.", e);
			}
		}
		
		// _in_context is inherited from BaseMainActivity and is passed here only after
		// super.onCreate has run.
		ELNETECBonjour.Instance().initSDK(_in_context, "");
		ELNETECLogger.i("android on create finish");
	}
	
	/**
	 * Does nothing; SDK initialization happens in onCreate.
	 */
	public void CallInitSDK()
	{
    	
    }
	
	//================================================================================
	//login data
	//================================================================================
	public void CallLogin(final boolean isAutoLogin)
	{
		ELNETECLogger.i("call login:" + isAutoLogin);
		ELNETECBonjour.Instance().ShowLogin(_in_context, isAutoLogin);
	}
	
	public void CallLogout()
	{
		ELNETECBonjour.Instance().ShowLogout(_in_context);
	}
	//================================================================================
	//switch account data
	//================================================================================
	public void CallSwitchAccount()
	{
		ELNETECBonjour.Instance().SwitchAccount(_in_context);
	}
	//================================================================================
	//pay data
	//================================================================================
	public String CallPayItem(final String _in_data)
    {
		// The payment runs later on the main looper, so the returned string is fixed and says
		// nothing about whether the payment succeeded.
		ELNETECLogger.i("CallPayItem:" + _in_data);		
		// run the payment on the main thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ELNETECBonjour.Instance().PayItem(_in_context, _in_data);
			}
		});
		
		return "client pay function finished";
    }
	//================================================================================
	//exchange item
	//================================================================================
	public String CallExchangeItem(final String _in_data)
	{
		// Runs synchronously on the caller's thread and returns the SDK's string unchanged.
		return ELNETECBonjour.Instance().ExchangeItem(_in_context, _in_data);
	}
	//================================================================================
	//toolbar data
	//================================================================================
	public void CallToolBar()
	{
		ELNETECBonjour.Instance().ShowToolBar(_in_context);
	}
	
	public void CallHideToolBar()
	{
		ELNETECBonjour.Instance().HideToolBar(_in_context);
	}
	//================================================================================
	//person center data
	//================================================================================
	public void CallPersonCenter()
	{
		ELNETECBonjour.Instance().ShowPersonCenter(_in_context);
	}
	public void CallHidePersonCenter()
	{
		ELNETECBonjour.Instance().HidePersonCenter(_in_context);
	}
	//================================================================================
	//share
	//================================================================================
	public void CallShare(final String _in_data)
    {
		ELNETECBonjour.Instance().ShowShare(_in_context, _in_data);
    }
	//================================================================================
	//set player info
	//================================================================================
	public void CallSetPlayerInfo(final String _in_data)
    {
		// Posted in the same way as CallPayItem, so the caller returns before SetPlayerInfo runs.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ELNETECBonjour.Instance().SetPlayerInfo(_in_context, _in_data);
			}
		});        
    }
	//================================================================================
	//exit game
	//================================================================================
	public boolean CallExitGame()
    {
		// Passes the result of ExitGame through unchanged.
		return ELNETECBonjour.Instance().ExitGame(_in_context);
    }
	//================================================================================
	//destory sdk
	//================================================================================
	public void CallDestory()
    {
		// Calls onDestroy on ELNETECBonjour.Instance(), whereas the activity's own onDestroy
		// relays to ELNETECBaseBonjour.Instance().
		ELNETECBonjour.Instance().onDestroy();
    }
	//================================================================================
	//login state function
	//================================================================================
	public int CallLoginState()
	{	
		return ELNETECBonjour.Instance().LoginState(_in_context);
	}
	//================================================================================
	//user data
	//================================================================================
	public String CallUserData()
	{
		return ELNETECBonjour.Instance().GetUserData();
	}

	public String CallPlatformData()
	{
		return ELNETECBonjour.Instance().GetPlatformData();
	}

	//================================================================================
	//local push data
	//================================================================================
	//add local push
	public void AddLocalPush(final String _in_data)
	{
		// The push payload is logged in full before it is handed to the SDK.
		ELNETECLogger.i(_in_data);
		ELNETECBonjour.Instance().AddLocalPush(_in_context, _in_data);
	}
	//remove local push
	public void RemoveLocalPush(final String _in_data)
	{
		ELNETECLogger.i(_in_data);
		// Removal receives the same kind of payload string as AddLocalPush and is logged the same
		// way.
		ELNETECBonjour.Instance().RemoveLocalPush(_in_context, _in_data);
	}
	//remove all local push
	public void RemoveAllLocalPush()
	{
		ELNETECBonjour.Instance().RemoveAllLocalPush(_in_context);
	}
	
	public boolean CallIsHasRequest(final String _in_data)
	{
		return ELNETECBonjour.Instance().isHasRequest(_in_data);
	}
	
	public String CallAnyFunction(String FuncName, String _in_data)
    {
		// getMethods lists public methods, including inherited ones, in no fixed order, and every
		// method named FuncName is tried in turn with (_in_context, _in_data).
		Method[] methods = ELNETECBonjour.Instance().getClass().getMethods();
    	for(int i=0; i<methods.length; i++)
    	{	
			if(methods[i].getName().equals(FuncName))
			{
				// A same-named method with a different parameter list throws
				// IllegalArgumentException, which is caught so the loop moves on; the first match
				// that accepts both arguments wins, and a void method yields null.
				try
				{
					return  (String)methods[i].invoke(ELNETECBonjour.Instance(), _in_context, _in_data);
				}	
				catch (IllegalArgumentException e)
				{	
					e.printStackTrace();
				} 
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}	
			}	
    	}
    	// Reached when no method has that name or every matching call threw one of the caught
    	// exceptions.
    	return "error";
    }
	
	@Override
    protected void onStop()
	{
        // Stop, restart and destroy notify the SDK before the activity's own handling, while
        // resume, pause and the remaining callbacks notify it afterwards.
        ELNETECBaseBonjour.Instance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
    	ELNETECBaseBonjour.Instance().onRestart();
        super.onRestart();
    }

    @Override
	protected void onDestroy()
	{
		ELNETECLogger.e("sdk do destory");
		ELNETECBaseBonjour.Instance().onDestroy();
		super.onDestroy();
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        ELNETECBaseBonjour.Instance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ELNETECBaseBonjour.Instance().onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ELNETECBaseBonjour.Instance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK receives the request code and arrays exactly as the system delivered them, after
        // the base class has handled them.
        ELNETECBaseBonjour.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the SDK unchanged, after the base class has seen them.
        ELNETECBaseBonjour.Instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        ELNETECBaseBonjour.Instance().onConfigurationChanged(configuration);

    }
}
