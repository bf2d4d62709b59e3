/*
 * An Activity subclass whose onCreate only runs the platform Activity's own creation step.
 */
package com.selrito.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

}
