/*
 * Launcher screen: on a fresh start it fills the window's content area with a new loker fragment.
 */
package com.drabevik.powermusic.kodakblack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public static int savebahasa;
    public static int superad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already carries the fragment back, so adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new loker()).commit();
        }
    }
}
