package base;

import androidx.activity.ComponentActivity;

/**
 * Base of the app's screens.
 */
public class AppActivity extends ComponentActivity {
}
