/*
 * Application class that installs MultiDex at startup so that classes split across several dex
 * files can load.
 */
package net.evlaren.coordinateconverter;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public final class MainApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
    }
}
