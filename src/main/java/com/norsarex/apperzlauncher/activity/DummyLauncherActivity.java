/*
 * Opens a screen that only inflates its fixed layout on creation, with no logic, state or result
 * of its own.
 */
package com.norsarex.apperzlauncher.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norsarex.apperzlauncher.R;

public class DummyLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy_launcher);
    }
}
