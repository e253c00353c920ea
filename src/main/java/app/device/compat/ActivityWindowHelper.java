/*
 * Thin wrappers over an Activity setter and a View setter. CompatHelper calls them after its SDK
 * 11 check.
 */
package app.device.compat;

public class ActivityWindowHelper {
    public void setFinishOnTouchOutside(android.app.Activity activity, boolean finish) {
        activity.setFinishOnTouchOutside(finish);
    }

    public void setRotation(android.view.View view, float rotation) {
        view.setRotation(rotation);
    }
}
