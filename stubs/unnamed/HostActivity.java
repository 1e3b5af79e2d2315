package unnamed;

import android.app.Activity;

/**
 * Stand-in for Flutter's host activity, which no registry here serves: a plain Activity.
 * The Flutter engine and the app's Dart code do not run here.
 */
public class HostActivity extends Activity {
}
