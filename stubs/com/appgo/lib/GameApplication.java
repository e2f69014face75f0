/* Stand-in for the ad SDK's application class: a plain Application. */
package com.appgo.lib;

import android.app.Application;

public class GameApplication extends Application {
}
