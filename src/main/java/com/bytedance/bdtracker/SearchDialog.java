/*
 * Fills three tappable TextViews from the constructor's arguments. onClick reads the tapped view's
 * text back, URL-encodes it onto the search address, opens it with a VIEW intent and dismisses the
 * dialog.
 */
package com.bytedance.bdtracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.callenia.yjb.root.uninstall.R;
import com.callenia.yjb.root.uninstall.util.AppUtils;

/**
 * Offers an app's file name, package name and label as terms; a tap opens the browser on a web
 * search for that term and closes the dialog.
 */
public class SearchDialog extends Dialog implements View.OnClickListener {
    private static final String SEARCH_URL = "https://www.bing.com/search?q=";

    private final Context context;

    public SearchDialog(Context context, String fileName, String packageName, String label) {
        super(context, R.style.BaseDialog);
        this.context = context;
        setContentView(R.layout.dialog_search);
        bindTerm(R.id.search_file_name, fileName);
        bindTerm(R.id.search_package_name, packageName);
        bindTerm(R.id.search_label, label);
    }

    /**
     * All three views share this dialog as their listener, so onClick tells them apart only by the
     * text they show.
     */
    private void bindTerm(int viewId, String term) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(term);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uri.encode escapes spaces and reserved characters; for example, the label My App becomes
        // My%20App in the query.
        String term = ((TextView) v).getText().toString();
        AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse(SEARCH_URL + Uri.encode(term))));
        dismiss();
    }
}
