// Stand-in for Guice's com.google.inject.internal.util.Nullable (not served under this name by any
// registry): marks an @InjectView field that may stay null when the layout has no such view.
package com.google.inject.internal.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Nullable {
}
