/*
 * Fragment base with public visible and viewCreated flags; markVisible and markInvisible set the
 * first, and shouldRefresh always returns false here.
 */
package com.bytedance.bdtracker;

import android.support.v4.app.Fragment;

public class BaseFragment  extends Fragment{
    public boolean visible = false;
    public boolean viewCreated = false;

    public void markVisible() {
        visible = true;
    }

    public void markInvisible() {
        visible = false;
    }

    public boolean shouldRefresh() {
        return false;
    }

}
