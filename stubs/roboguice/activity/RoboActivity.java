// Stand-in for RoboGuice's roboguice.activity.RoboActivity (the served roboguice 3.0.1 one extends
// android.app.Activity; the app hosts androidx fragments in it, so this one extends FragmentActivity).
// Sets the @ContentView layout in onCreate and injects @InjectView fields each time the content changes.
package roboguice.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

public class RoboActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<?> c = getClass(); c != RoboActivity.class; c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                setContentView(contentView.value());
                return;
            }
        }
    }

    /** Every setContentView/addContentView variant reaches this through the window callback. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        injectViews();
    }

    private void injectViews() {
        for (Class<?> c = getClass(); c != RoboActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                View view = findViewById(injectView.value());
                if (view == null && !isNullable(field)) {
                    throw new NullPointerException(String.format("Can't inject null value into %s.%s when field is not @Nullable",
                            field.getDeclaringClass(), field.getName()));
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException(String.format("Can't inject %s into %s.%s", view,
                            field.getDeclaringClass(), field.getName()), e);
                }
            }
        }
    }

    private static boolean isNullable(Field field) {
        for (Annotation annotation : field.getAnnotations()) {
            if ("Nullable".equals(annotation.annotationType().getSimpleName())) {
                return true;
            }
        }
        return false;
    }
}
