package com.telvera.airplanmooode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows the switch's status message as a short Toast once the service state changes, then stops listening.
 */
public class AirplaneModeReceiver extends BroadcastReceiver {

	private final AirplaneModeSwitch airplaneModeSwitch;

	public AirplaneModeReceiver(AirplaneModeSwitch airplaneModeSwitch) {
		this.airplaneModeSwitch = airplaneModeSwitch;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = AirplaneModeSwitch.getActivity(airplaneModeSwitch);
		Toast.makeText(activity, AirplaneModeSwitch.getStatusMessage(airplaneModeSwitch), Toast.LENGTH_SHORT).show();
		activity.unregisterReceiver(this);
	}
}
