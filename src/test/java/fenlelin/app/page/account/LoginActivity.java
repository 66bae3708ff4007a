package fenlelin.app.page.account;

import android.app.Activity;

/**
 * Test-only placeholder: the real login page (src/main/java/fenlelin/app/page/account/LoginActivity.java)
 * is still excluded from compilation (its imports pull in the driver, bus and manager pages). The launcher
 * builds its Intent from this class name. DELETE this file when the pom stops excluding the real page,
 * or it will shadow it in the tests.
 */
public class LoginActivity extends Activity {
}
