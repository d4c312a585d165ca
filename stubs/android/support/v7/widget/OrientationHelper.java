/*
 * Stand-in for OrientationHelper of the Android support library (recyclerview-v7), which is not served here:
 * only its orientation constants are used.
 */
package android.support.v7.widget;

public abstract class OrientationHelper {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
}
