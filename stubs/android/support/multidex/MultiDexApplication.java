/*
 * Stand-in for MultiDexApplication of the Android support library (multidex, only on Google's Maven; support-v4 r7
 * does not hold it). Under Robolectric every class loads from one classpath, so there is no secondary dex to install
 * and the application base is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
