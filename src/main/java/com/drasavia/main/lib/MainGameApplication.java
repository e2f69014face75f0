/*
 * Installs MultiDex right after the base context is attached, so classes in secondary dex files
 * can load.
 */
package com.drasavia.main.lib;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.appgo.lib.GameApplication;

public class MainGameApplication extends GameApplication{
	@Override
	   protected void attachBaseContext(Context base) {
	      super.attachBaseContext(base);
	      MultiDex.install(this);
	   }
}
