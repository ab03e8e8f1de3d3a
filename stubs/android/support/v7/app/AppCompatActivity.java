// Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves:
// only the members this app calls, handed on to the platform's own action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Gives the platform ActionBar, unlike appcompat's, which returns its own support ActionBar
     * type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
