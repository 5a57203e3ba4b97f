/*
 * Feeds a list widget with rows for APK files held as ApkFileItem objects, and answers selection
 * queries over that same list. setItems hands over the list by reference, and getView reads it to
 * fill recycled rows. The checked and installState fields on each item drive the count, toggle and
 * selection methods. None of these methods calls notifyDataSetChanged, so callers redraw the list
 * themselves after changing flags.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenia.yjb.root.uninstall.R;
import com.callenia.yjb.root.uninstall.util.ApkIconLoader;
import com.callenia.yjb.root.uninstall.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ApkFileAdapter extends BaseAdapter {

    private Context context;
    private ApkIconLoader iconLoader = null;
    private ArrayList<ApkFileItem> items = null;
    /**
     * Holds the icon loaded by the latest getView call and is overwritten on every call, so it
     * carries nothing from one row to the next.
     */
    private Drawable icon = null;

    public ApkFileAdapter(Context context) {
        this.context = context;
        iconLoader = new ApkIconLoader(this.context);
    }

    @Override
    public int getCount() {
        // Zero rows are reported until setItems supplies a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id when the position is inside the list and falls back to the
        // position otherwise; with 3 items, position 1 gives items.get(1).id and position 5 gives
        // 5.
        return position < items.size() ? items.get(position).id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its children looked up once, then cached as a ViewHolder tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.list_item_apk_file, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.app_name);
            holder.versionText = (TextView) convertView.findViewById(R.id.app_version);
            holder.sizeText = (TextView) convertView.findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
            holder.stateText = (TextView) convertView.findViewById(R.id.install_state);
            holder.timeText = (TextView) convertView.findViewById(R.id.app_time);
            holder.packageText = (TextView) convertView.findViewById(R.id.app_package);
            holder.pathText = (TextView) convertView.findViewById(R.id.app_path);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ApkFileItem item = items.get(position);
        holder.item = item;
        holder.nameText.setText(item.label.trim());
        icon = iconLoader.loadIcon(item);
        // Both branches set a drawable, so a recycled row always replaces the previous app's icon,
        // using the bundled default when the loader returns null.
        if (icon != null) {
            holder.iconView.setImageDrawable(icon);
        } else {
            holder.iconView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_default));
        }
        holder.versionText.setText(AppUtils.formatVersion(context, item.version));
        holder.sizeText.setText(AppUtils.formatSize(item.size));
        // The flag is only read into the box, and no change listener is attached here.
        holder.checkBox.setChecked(item.checked);

        // setup install state
        if (item.installState == 3) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.apk_file_intall_state_new_version);
        } else if (item.installState == 1) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.apk_file_intall_state_old_version);
        } else if (item.installState == 2) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.apk_file_intall_state_installed);
        } else {
            // Any other state hides the label, so text left from a recycled row does not show.
            holder.stateText.setVisibility(View.GONE);
        }

        // bit flags: 2 = time, 4 = package name, 8 = file path
        int extraIno = PrefUtils.getInt(context, "apk_file_extra_info",
                0);

        // The preference is read on every getView call, so a change shows on the next redraw; a
        // stored 10 (8 + 2) shows time and path and hides the package name, and each field with a
        // clear bit is set GONE.
        if ((extraIno & 2) != 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeText.setText(dateFormat.format(item.time));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        if ((extraIno & 4) != 0) {
            holder.packageText.setText(item.packageName);
            holder.packageText.setVisibility(View.VISIBLE);
        } else {
            holder.packageText.setVisibility(View.GONE);
        }

        if ((extraIno & 8) != 0) {
            holder.pathText.setText(item.path);
            holder.pathText.setVisibility(View.VISIBLE);
        } else {
            holder.pathText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setItems(ArrayList<ApkFileItem> items) {
        // No observers are notified, and later edits to the caller's list are seen by getView and
        // the selection methods.
        this.items = items;
    }

    public ArrayList<ApkFileItem> getSelectedItems() {
        // Returns null when no list was set, but an empty list when nothing is checked, so callers
        // can tell the two apart.
        if (items == null) {
            return null;
        }

        ArrayList<ApkFileItem> selectedItems = new ArrayList<ApkFileItem>();
        for (ApkFileItem item : items) {
            if (item.checked) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public int getCheckedCount() {
        if (items == null) {
            return 0;
        }

        int num = 0;
        for (ApkFileItem item : items) {
            if (item.checked) {
                num++;
            }
        }

        return num;
    }

    /**
     * Scans in list order and returns the first checked item, or null if none is; this and the
     * loops below expect setItems to have supplied a list.
     */
    public ApkFileItem getFirstSelectedItem() {
        for (ApkFileItem item : items) {
            if (item.checked) {
                return item;
            }
        }

        return null;
    }

    public ApkFileItem getItemAt(int index) {
        if (null == items) {
            return null;
        }

        // An index at or past the end gives null rather than an exception.
        if (index >= items.size()) {
            return null;
        }

        return items.get(index);
    }

    public void setAllChecked(boolean checked) {
        for (ApkFileItem item : items) {
            item.checked = checked;
        }
    }

    public boolean isAllChecked() {
        // An empty list counts as all checked, since the loop finds no unchecked item.
        for (ApkFileItem item : items) {
            if (!item.checked) {
                return false;
            }
        }

        return true;
    }

    public boolean isStateAllChecked(int state) {
        // Items with other states are skipped, so a state that no item has yields true.
        for (ApkFileItem item : items) {
            if (item.installState != state) {
                continue;
            }

            if (!item.checked) {
                return false;
            }
        }

        return true;
    }

    public void setStateChecked(int state, boolean check) {
        for (ApkFileItem item : items) {
            if (state == item.installState) {
                item.checked = check;
            }
        }
    }

    public void toggleState(int state) {
        // Checks every item of the state unless all are already checked, in which case it clears
        // them; with two state-2 items, one checked, isStateAllChecked is false and both become
        // checked.
        setStateChecked(state, !isStateAllChecked(state));
    }

    public int countState(int state) {
        int count = 0;

        for (ApkFileItem item : items) {
            if (state == item.installState) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts only items that both match the state and are checked, so the result never exceeds
     * countState for the same state.
     */
    public int countCheckedState(int state) {
        int count = 0;

        for (ApkFileItem item : items) {
            if (state == item.installState && item.checked) {
                count++;
            }
        }

        return count;
    }

    /**
     * Caches a row's child views plus the item last bound to it, and is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView versionText;
        TextView sizeText;
        CheckBox checkBox;
        TextView stateText;
        TextView timeText;
        TextView packageText;
        TextView pathText;

        ApkFileItem item;
    }

}
