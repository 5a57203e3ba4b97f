/*
 * Builds a modal dialog that describes one app from an AppInfoItem, listing icon, label, install
 * time, size, package name and source directory. Views are filled in the constructor by
 * populateViews right after setContentView, so the item must already hold every field used.
 * Tapping an action opens system details, searches a market, opens SearchDialog or launches the
 * app, each followed by dismiss. The copy buttons put text on the clipboard, show a toast and keep
 * the dialog up.
 */
package com.bytedance.bdtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenia.yjb.root.uninstall.R;
import com.callenia.yjb.root.uninstall.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class InstalledAppDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private static final String TAG = "InstalledAppDialog";

    private final Context context;
    private final AppInfoItem info;

    public InstalledAppDialog(Context context, AppInfoItem item) {
        super(context, R.style.BaseDialog);
        this.context = context;
        info = item;

        this.setContentView(R.layout.dialog_app_info);
        // With cancel disabled, back and outside touches do not close the dialog by themselves;
        // onKey closes it when back is released.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        populateViews();
    }

    private void populateViews() {
        ImageView iconView = (ImageView) findViewById(R.id.app_icon);
        iconView.setImageDrawable(info.loadIcon(context));

        TextView nameView = (TextView) findViewById(R.id.app_name);
        nameView.setText(info.label);

        // The formatter uses the default locale and time zone, so the shown time follows device
        // settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TextView installTimeView = (TextView) findViewById(R.id.install_time);
        installTimeView.setText(dateFormat.format(info.installTime));

        TextView sizeView = (TextView) findViewById(R.id.app_size);
        sizeView.setText(AppUtils.formatSize(info.size));

        TextView packageView = (TextView) findViewById(R.id.app_package);
        packageView.setText(info.applicationInfo.packageName);

        TextView sourceDirView = (TextView) findViewById(R.id.source_dir);
        sourceDirView.setText(info.applicationInfo.sourceDir);

        findViewById(R.id.action_show_detail).setOnClickListener(this);
        findViewById(R.id.action_search_in_market).setOnClickListener(this);
        findViewById(R.id.action_search_in_website).setOnClickListener(this);

        // Without a launch intent the package cannot be started this way, so the Open row is
        // hidden.
        if (context.getPackageManager().getLaunchIntentForPackage(info.applicationInfo.packageName) != null) {
            findViewById(R.id.action_open).setOnClickListener(this);
        } else {
            findViewById(R.id.action_open).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_copy_package).setOnClickListener(this);
        findViewById(R.id.btn_copy_source_dir).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Exceptions thrown by the platform show are dropped, so a failed show ends silently.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            // Failures are dropped here as well, which lets the click branches call dismiss
            // unconditionally.
            super.dismiss();
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_show_detail:
                AppUtils.showAppDetails(context, info.applicationInfo.packageName);
                dismiss();
                break;
            case R.id.action_search_in_market:
                AppUtils.searchInMarket(context, info.applicationInfo.packageName);
                dismiss();
                break;
            case R.id.action_search_in_website:
                // SearchDialog gets the file name from the source path plus package and label; the
                // cast requires an Activity context, and the search dialog is skipped while that
                // activity is finishing, though this dialog still closes.
                SearchDialog dialog = new SearchDialog(context, new File(info.applicationInfo.sourceDir)
                        .getName(), info.applicationInfo.packageName, info.label);
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
                dismiss();
                break;
            case R.id.action_open:
                AppUtils.launchApp(context, info.applicationInfo.packageName);
                dismiss();
                break;
            case R.id.btn_copy_package:
                // The copy buttons keep this dialog open and confirm with a toast, using the
                // text-only android.text ClipboardManager.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(info.applicationInfo.packageName);
                AppUtils.showToast(context, R.string.common_copyed_to_clipboard);
                break;
            case R.id.btn_copy_source_dir:
                ClipboardManager cm2 = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm2.setText(info.applicationInfo.sourceDir);
                AppUtils.showToast(context, R.string.common_copyed_to_clipboard);
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int action = event.getAction();
        // All key-down events are consumed; on key-up only back is handled, by dismissing, and
        // other keys return false so they pass on.
        if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
        return true;
    }

}
