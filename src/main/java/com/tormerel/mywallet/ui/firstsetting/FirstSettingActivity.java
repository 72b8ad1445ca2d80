package com.tormerel.mywallet.ui.firstsetting;

import android.os.Bundle;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.BaseActivity;

/**
 * Hosts the setup steps in R.id.content, starting with ThemeSettingFragment; each step replaces
 * itself with the next one.
 */
public class FirstSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_setting);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new ThemeSettingFragment())
                    .commit();
        }
    }
}
