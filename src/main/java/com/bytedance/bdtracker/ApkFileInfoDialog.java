/*
 * Shows a modal dialog with the details of one app held in an AppInfoItem: icon, label, install
 * time, size, package name and source path. The constructor sets the layout and fills every view
 * at once, so the item must be complete when the dialog is built. The action rows open the system
 * details page, a market search, a web search dialog or the app itself, then close the dialog. The
 * two copy buttons write to the clipboard and leave the dialog open.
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

public class ApkFileInfoDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private static final String TAG = "ApkFileInfoDialog";

    private final Context context;
    private final AppInfoItem info;

    public ApkFileInfoDialog(Context context, AppInfoItem item) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.info = item;

        this.setContentView(R.layout.dialog_app_info);
        // The usual cancel path and outside touches are off, so onKey is what closes the dialog on
        // back.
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

        // A pattern-only SimpleDateFormat uses the default locale and time zone, so the shown time
        // follows device settings.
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

        // The Open row is wired only when the package manager returns a launch intent; otherwise
        // the row is hidden.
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
        // Any exception from the platform show is dropped, so a failed show leaves the dialog
        // hidden with no error.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // Failures are dropped here too, which lets each click branch call dismiss
        // unconditionally.
        try {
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
                // SearchDialog gets the APK file name cut from the source path, plus package and
                // label; the cast means the context must be an Activity, and the search dialog is
                // skipped if that activity is finishing.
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
                // Uses the text-only android.text ClipboardManager and confirms with a toast
                // without dismissing.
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
        // Every key-down is consumed; on key-up, back dismisses and is consumed, while other keys
        // return false and pass on.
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
