// Stand-in for an annotation of the Android SDK's android.jar (androidx.annotation.RecentlyNullable), which neither
// Robolectric's android-all nor the androidx annotation jar holds: vision.image.BitmapImage marks its values with it.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
