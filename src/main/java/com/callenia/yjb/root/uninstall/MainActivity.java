/*
 * Builds the start screen in onCreate. It finds or adds the CPA fragment, hands it an offer read
 * from AppConfig, then turns every installed package into an AppInfoItem for a MoveAppAdapter on
 * the list. A row tap looks the item up by position in the adapter and opens an InstalledAppDialog
 * on it.
 */
package com.callenia.yjb.root.uninstall;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.bdtracker.AppInfoItem;
import com.bytedance.bdtracker.CpaFragment;
import com.bytedance.bdtracker.CpaInfo;
import com.bytedance.bdtracker.InstalledAppDialog;
import com.bytedance.bdtracker.MoveAppAdapter;
import com.callenia.yjb.root.uninstall.util.AppConfig;

import java.util.ArrayList;

/**
 * The start: the CPA tile above the list of installed apps. A tap on a row shows that app's
 * details.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    private MoveAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A fragment restored with the activity gets its offer again before its view is made.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, findFragmentById returns the fragment that the FragmentManager
        // restored, so only a first start adds a new one. Adding one every time would put a second
        // tile into the container.
        CpaFragment cpaFragment = (CpaFragment) fragmentManager.findFragmentById(R.id.cpa_container);
        if (cpaFragment == null) {
            cpaFragment = new CpaFragment();
            fragmentManager.beginTransaction().add(R.id.cpa_container, cpaFragment).commit();
        }
        // Each AppConfig.getString call opens and parses config.properties again, and a missing or
        // empty key gives null for that field.
        cpaFragment.setCpaInfo(new CpaInfo(AppConfig.getString(this, "cpa_app_name"),
                AppConfig.getString(this, "cpa_package_name"),
                AppConfig.getString(this, "cpa_icon_url"),
                AppConfig.getString(this, "cpa_download_url")));

        ArrayList<AppInfoItem> items = new ArrayList<AppInfoItem>();
        for (PackageInfo packageInfo : getPackageManager().getInstalledPackages(0)) {
            // Taking items.size() before the add gives ids 0, 1, 2 and so on, in the order
            // getInstalledPackages returns the packages.
            items.add(new AppInfoItem(this, items.size(), packageInfo));
        }
        adapter = new MoveAppAdapter(this, 1);
        adapter.setItems(items);
        ListView listView = (ListView) findViewById(R.id.app_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new InstalledAppDialog(this, adapter.getItemAt(position)).show();
    }
}
