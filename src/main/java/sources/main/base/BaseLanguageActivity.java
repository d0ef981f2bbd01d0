/*
 * Declares a plain Activity subclass with no members of its own.
 */
package sources.main.base;

import android.app.Activity;

public class BaseLanguageActivity extends Activity {

}
