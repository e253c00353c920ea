/*
 * Supplies the system feature name for a camera flash, for use with a feature check such as
 * hasSystemFeature2.
 */
package app.device.compat;

public class FlashFeatureProvider {
    public java.lang.String getFlashFeatureName() {
        return "android.hardware.camera.flash";
    }
}
