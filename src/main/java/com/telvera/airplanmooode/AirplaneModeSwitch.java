/*
 * Shows a single on/off control that either toggles airplane mode or, on newer platforms, opens
 * the system airplane-mode settings screen. On first launch it also posts the app's package name
 * to a remote counter, and a default shared-preferences flag makes sure this happens once. A
 * broadcast receiver registered in onCreate closes the activity when an ACTION_CLOSE intent
 * arrives, and onDestroy unregisters it. After a toggle, the resulting status text is kept in a
 * field that the static accessors expose to other classes in the package.
 */
package com.telvera.airplanmooode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AirplaneModeSwitch extends Activity {

	/**
	 * Any broadcast with this action that reaches the registered receiver finishes the activity.
	 */
	public static final String ACTION_CLOSE = "ACTION_CLOSE";
	private String statusMessage;
	private Activity activity;
	LinearLayout onoff;
	String message;
	private Context mContext;
	private FirstReceiver firstReceiver;
	/**
	 * Holds the server's success value and stays 0 until a response parses.
	 */
	int success = 0;
	AsyncHttpClient client_downloadcount = new AsyncHttpClient();

	class FirstReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("FirstReceiver", "FirstReceiver");
			if (intent.getAction().equals(ACTION_CLOSE)) 
				finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		super.onCreate(savedInstanceState);
		onoff = findViewById(R.id.onoff);
		mContext = AirplaneModeSwitch.this;
		activity = AirplaneModeSwitch.this;
		// Failures here are swallowed, so the click handler below is still attached.
		try {
			IntentFilter filter = new IntentFilter(ACTION_CLOSE);
			firstReceiver = new FirstReceiver();
			registerReceiver(firstReceiver, filter);
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// The flag is written right after the request is queued, not when it succeeds, so a
			// failed post is never retried.
			boolean counterPosted = mPrefs.getBoolean("install_pref_vd", false);
			if (!counterPosted) {
				updatecounter();
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("install_pref_vd", true);
				editor.apply();
			}

		} catch (Exception e) {
			
		}
		onoff.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// JELLY_BEAN is API 16, so API 16 and below write the setting directly, while API
				// 17 and up only open the settings screen.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					String transition = null;
					try {
						boolean isEnabled = Settings.System.getInt(
								getContentResolver(),
								Settings.System.AIRPLANE_MODE_ON) == 1;
						if(isEnabled)
						{
							
						
						
						transition = getString(R.string.on) + "->" + getString(R.string.off);
						// isEnabled is true in this branch, so the write stores 0.
						Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
					}else {
						transition = getString(R.string.off) + "->" + getString(R.string.on);
						Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
					}
						// Registered on every click; onDestroy removes it and tolerates its
						// absence when no click ran this path.
						registerReceiver(airplaneModeReceiver, new IntentFilter("android.intent.action.SERVICE_STATE"));
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
						// The extra carries the new state, which is the inverse of the value that
						// was read.
						intent.putExtra("state", !isEnabled);
						sendBroadcast(intent);
					} catch (Settings.SettingNotFoundException e) {
						
					}
					message = getString(R.string.airplane_mode) + " : " + transition;
				} else {

					if (ActivityResolver.canResolveIntent(AirplaneModeSwitch.this,
							Settings.ACTION_AIRPLANE_MODE_SETTINGS)) {
						startActivity(new Intent(
								Settings.ACTION_AIRPLANE_MODE_SETTINGS));
						// Returning here skips finish, which leaves this activity behind the
						// settings screen.
						return;
					}
					message = getString(R.string.airplane_mode_unavailable);
				}
				statusMessage = message;
				finish();
			}
		});
	}

	public void updatecounter() {
		RequestParams params = new RequestParams(); // Params for HTTP call
		params.put("packagename",  mContext.getPackageName());
		client_downloadcount.post("http://ads.example/localadservice/updatedownloadcount.php", params, new JsonHttpResponseHandler(){

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("Response_count : ", response.toString());
				try {
	                // Throws if the key is missing, which leaves success unchanged.
	                success = response.getInt("success");  
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable e) {

			}
		});
	}
	

	
	/**
	 * These static accessors give other classes in the package access to the private fields.
	 */
	static Activity getActivity(AirplaneModeSwitch airplaneModeSwitch) {
		return airplaneModeSwitch.activity;
	}

	static String getStatusMessage(AirplaneModeSwitch airplaneModeSwitch) {
		return airplaneModeSwitch.statusMessage;
	}

	private BroadcastReceiver airplaneModeReceiver = new AirplaneModeReceiver(this);


	public void onDestroy() {
		unregisterReceiver(firstReceiver);
		try {
			unregisterReceiver(airplaneModeReceiver);
		} catch (IllegalArgumentException e) {
			// Done with its Toast, or never registered.
		}
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}
}
