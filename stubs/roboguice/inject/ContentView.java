// Stand-in for RoboGuice's roboguice.inject.ContentView (the app needs a FragmentActivity-based RoboActivity,
// which the served roboguice jar does not offer): names the layout RoboActivity sets in onCreate.
package roboguice.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
