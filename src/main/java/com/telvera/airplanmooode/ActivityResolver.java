/*
 * Checks whether any activity on the device can handle a bare intent for the given action,
 * counting only default-category matches.
 */
package com.telvera.airplanmooode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ActivityResolver {

  public static boolean canResolveIntent(Context context, String action) {
	PackageManager packageManager = context.getPackageManager();
	Intent test = new Intent(action);
	@SuppressWarnings("deprecation")
	List<ResolveInfo> resolves = packageManager.queryIntentActivities(test,
			PackageManager.MATCH_DEFAULT_ONLY);
	// An empty match list means starting that intent would find no handler.
	return resolves.size() > 0;
  }

}
