/*
 * A plain Button subclass with no added behaviour; its three constructors pass code-built and
 * layout-inflated arguments straight to Button.
 */
package sources.main.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button type, inflated from layouts.
 */
public class SFButton extends Button {

    public SFButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public SFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
