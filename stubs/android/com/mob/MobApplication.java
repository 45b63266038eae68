// Stand-in for the Mob SDK base application, written for this project (nothing to initialise).
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
