/*
 * Shows a toolbar whose up arrow closes the screen, above one text view filled from a string array
 * resource.
 */
package me.pelvevio.johannes.customsoundboard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import me.pelvevio.johannes.customsoundboard.R;

/**
 * Lists the open-source libraries the app uses and their licences.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super comes first so BaseActivity applies the theme before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView licenses = findViewById(R.id.licenseList);
        // Entries are joined with a blank line between them; an empty array leaves the text empty.
        licenses.setText(TextUtils.join("\n\n", getResources().getStringArray(R.array.open_source_licenses)));
    }
}
