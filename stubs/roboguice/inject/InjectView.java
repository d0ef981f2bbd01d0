// Stand-in for RoboGuice's roboguice.inject.InjectView (see roboguice.activity.RoboActivity): the view id
// RoboActivity looks up with findViewById whenever the activity's content is set.
package roboguice.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
