/*
 * Activity base that suppresses search: onSearchRequested returns false, so no search starts.
 */
package com.alberio.Library.crop;

import android.app.Activity;

public class NoSearchActivity extends Activity {
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
