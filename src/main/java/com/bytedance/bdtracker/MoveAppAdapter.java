/*
 * Supplies the rows of a list of apps for a move screen, showing each app's icon, name, size and
 * version, plus either a selection checkbox or a single move button. Callers hand over the list
 * with setItems and switch between the two row styles with setSelectMode. The selection lives in
 * each AppInfoItem's selected flag, which selectAll writes and the getSelected methods and
 * isAllSelected read. Optional time, package and path lines depend on a bit mask read from
 * preferences each time a row is drawn.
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
import com.callenia.yjb.root.uninstall.util.AppUtils;
import com.callenia.yjb.root.uninstall.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MoveAppAdapter extends BaseAdapter {
    private Context           context;
    private IconLoader        iconLoader = null;
    private ArrayList<AppInfoItem> items = null;

    /**
     * Holds only the icon of the row most recently drawn; each getView call overwrites it.
     */
    private Drawable          icon    = null;
    /**
     * Chooses the move button label: 1 and 2 pick the two labels, and any other value leaves the
     * text as the layout set it.
     */
    private int               moveType;
    private boolean           selectMode = true;

    public MoveAppAdapter(Context context, int moveType) {
        this.context = context;
        this.iconLoader = new IconLoader(context);
        this.moveType = moveType;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Falls back to the position when no list is set, although getCount then reports 0, so the
     * list should not ask for ids.
     */
    @Override
    public long getItemId(int position) {
        if (items != null) {
            return items.get(position).id;
        } else {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled, so the ViewHolder stored in the tag saves repeated findViewById
        // lookups. Each later branch must set visibility both ways, or a reused row would keep the
        // previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_move_app, null);

            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.app_name);
            holder.sizeView = (TextView)convertView.findViewById(R.id.app_size);
            holder.versionView = (TextView)convertView.findViewById(R.id.app_version);
            holder.moveButton = (TextView)convertView.findViewById(R.id.btn_move);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_app_selected);
            holder.timeView = (TextView)convertView.findViewById(R.id.app_time);
            holder.packageView = (TextView)convertView.findViewById(R.id.app_package);
            holder.pathView = (TextView)convertView.findViewById(R.id.app_path);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The list reaches getView only when getCount is above zero, so items is set here.
        AppInfoItem item = items.get(position);

        if (item.label != null) {
            holder.nameView.setText(item.label.trim());
        }

        this.icon = iconLoader.getIcon(item);
        if (this.icon != null) {
            holder.iconView.setImageDrawable(this.icon);
        } else {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));
        }

        holder.sizeView.setText(AppUtils.formatSize(item.size));
        holder.versionView.setText(AppUtils.formatVersion(context, item.version));

        // In select mode the checkbox shows the item's stored selected flag. Otherwise the move
        // button is enabled only when getMoveStatus returns MOVE_STATUS_OK.
        if (selectMode) {
            holder.moveButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.selected);
        } else {
            holder.moveButton.setVisibility(View.VISIBLE);
            if (AppInfoItem.MOVE_STATUS_OK == item.getMoveStatus(context)) {
                holder.moveButton.setEnabled(true);
            } else {
                holder.moveButton.setEnabled(false);
            }
            holder.checkBox.setVisibility(View.GONE);
            switch (moveType) {
                case 1:
                    holder.moveButton.setText(R.string.move_app_btn_move_to_sdcard);
                    break;
                case 2:
                    holder.moveButton.setText(R.string.move_app_btn_move_to_phone);
                    break;
            }
        }

        // Bit flags from the settings choose which extra lines are shown
        int extraInfo = Prefs.getInt(context, "move_app_extra_info", 0);
        // Bit 2 shows the install time, bit 4 the package name and bit 8 the source path; for
        // example, a stored value of 10 (2 | 8) shows the time and the path and hides the package.
        // Bit 1 is not read here.
        if ((extraInfo & 2) != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeView.setText(sdf.format(item.installTime));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        if ((extraInfo & 4) != 0) {
            holder.packageView.setText(item.applicationInfo.packageName);
            holder.packageView.setVisibility(View.VISIBLE);
        } else {
            holder.packageView.setVisibility(View.GONE);
        }

        if ((extraInfo & 8) != 0) {
            holder.pathView.setText(item.applicationInfo.sourceDir);
            holder.pathView.setVisibility(View.VISIBLE);
        } else {
            holder.pathView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so removing this app also changes
     * the caller's list.
     */
    public void setItems(ArrayList<AppInfoItem> items) {
        this.items = items;
        // Leave this app itself out of the list
        for (AppInfoItem item:this.items) {
            if(item.applicationInfo.packageName.equals(context.getPackageName())){
                // The break must follow the removal, because continuing a for-each loop after
                // remove would throw ConcurrentModificationException. As a result, only the first
                // entry with this app's package name is dropped.
                this.items.remove(item);
                break;
            }

        }
    }

    public AppInfoItem getItemAt(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    /**
     * Changes only the flag; rows pick up the new style the next time getView runs, for example
     * after notifyDataSetChanged.
     */
    public void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    /**
     * Sets every item's flag without redrawing, so the caller must refresh the list for the
     * checkboxes to follow.
     */
    public void selectAll(boolean selected) {
        if (items == null) {
            return;
        }

        for (AppInfoItem item: items) {
            item.selected = selected;
        }
    }

    public boolean isAllSelected() {
        if (items == null) {
            return false;
        }

        // An empty list counts as not all selected, so a "select all" toggle stays off when there
        // is nothing to select.
        if (items.size() == 0) {
            return false;
        }

        for (AppInfoItem item: items) {
            if (!item.selected) {
                return false;
            }
        }

        return true;
    }

    public ArrayList<AppInfoItem> getSelectedItems() {
        ArrayList<AppInfoItem> selectedItems = new ArrayList<AppInfoItem>();
        if (items != null) {
            for (AppInfoItem item: items) {
                if (item.selected) {
                    selectedItems.add(item);
                }
            }
        }

        return selectedItems;
    }

    public int getSelectedCount() {
        int count = 0;
        if (items != null) {
            for (AppInfoItem item: items) {
                if (item.selected) {
                    count ++;
                }
            }
        }

        return count;
    }

    /**
     * Adds up the raw size field of the selected items, with the same units as item.size. For
     * example, selected sizes of 1000 and 2500 give 3500, and 0 is returned when there is no list.
     */
    public long getSelectedSize() {
        long size = 0;
        if (items != null) {
            for (AppInfoItem item: items) {
                if (item.selected) {
                    size += item.size;
                }
            }
        }

        return size;
    }

    /**
     * Caches one row's child views; these are exactly the views getView looks up once and then
     * updates on every reuse.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView versionView;
        TextView moveButton;
        CheckBox checkBox;

        TextView timeView;
        TextView packageView;
        TextView pathView;
    }
}
