/*
 * Robolectric tests of MoveAppAdapter. Two AppInfoItems are built over apps that Device installs:
 * a launchable 1000-byte user app and a 24-byte system app. The tests bind rows through getView
 * and check which lines, checkbox and move button show, then check the selection queries that read
 * the items' selected flags.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callenia.yjb.root.uninstall.Device;
import com.callenia.yjb.root.uninstall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoveAppAdapterTest {
    private Context context;
    /**
     * Position 0 in every adapter. Its APK is 1000 bytes long, it has a launcher activity and it
     * is not a system app.
     */
    private AppInfoItem notes;
    /**
     * Position 1 in every adapter. Its APK is 24 bytes long, it has no launcher activity and it
     * carries FLAG_SYSTEM.
     */
    private AppInfoItem clock;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notes = new AppInfoItem(context, 0, Device.installApp("com.example.notes", "Notes", 1000, true, false));
        clock = new AppInfoItem(context, 1, Device.installApp("com.example.clock", "Clock", 24, false, true));
    }

    /**
     * Items go in the order notes, clock, so getView(0) binds notes and getView(1) binds clock.
     */
    private MoveAppAdapter adapter(int moveType) {
        MoveAppAdapter adapter = new MoveAppAdapter(context, moveType);
        adapter.setItems(new ArrayList<AppInfoItem>(Arrays.asList(notes, clock)));
        return adapter;
    }

    @Test
    public void extraInfoBitsChooseTheExtraLinesOnEveryBind() {
        MoveAppAdapter adapter = adapter(1);
        // The preference is written after the adapter is built and is still obeyed, so it is read
        // on each bind. 10 is 8|2: it turns on the time line and the path, and leaves bit 4 off,
        // so the package line hides.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("move_app_extra_info", 10).commit();
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_time).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.app_package).getVisibility());
        assertEquals(notes.applicationInfo.sourceDir,
                ((TextView) row.findViewById(R.id.app_path)).getText().toString());

        // 4 sets only the bit that the package line follows, so time and path both hide.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("move_app_extra_info", 4).commit();
        // Passing the previous row as convertView checks that a recycled row has each line reset,
        // not kept from the earlier bind.
        row = adapter.getView(1, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.app_time).getVisibility());
        assertEquals("com.example.clock", ((TextView) row.findViewById(R.id.app_package)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.app_path).getVisibility());
    }

    @Test
    public void selectModeShowsCheckboxAndMoveModeAButtonEnabledByMoveStatus() {
        MoveAppAdapter adapter = adapter(2);
        notes.selected = true;
        // With no setSelectMode call the row is in select mode: the checkbox mirrors
        // notes.selected and the move button hides.
        View row = adapter.getView(0, null, null);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_app_selected);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertTrue(checkBox.isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.btn_move).getVisibility());

        // After select mode is turned off, moveType 2 labels the button "To phone".
        adapter.setSelectMode(false);
        row = adapter.getView(0, null, null);
        TextView move = (TextView) row.findViewById(R.id.btn_move);
        assertEquals(View.GONE, row.findViewById(R.id.checkbox_app_selected).getVisibility());
        assertEquals(View.VISIBLE, move.getVisibility());
        assertEquals("To phone", move.getText().toString());
        assertTrue(move.isEnabled());
        // A system app cannot be moved
        assertFalse(adapter.getView(1, null, null).findViewById(R.id.btn_move).isEnabled());
    }

    @Test
    public void selectionCallsWorkOnTheItems() {
        MoveAppAdapter adapter = adapter(1);
        // No item starts out selected.
        assertFalse(adapter.isAllSelected());
        // Selection lives in the items' own field, so the adapter reads it without being told. The
        // count and size that follow come from clock alone: 1 item and its 24-byte APK.
        clock.selected = true;
        assertEquals(1, adapter.getSelectedCount());
        assertEquals(24, adapter.getSelectedSize());
        assertEquals(Arrays.asList(clock), adapter.getSelectedItems());
        // Once both are selected the size is 1000 + 24 = 1024.
        adapter.selectAll(true);
        assertTrue(adapter.isAllSelected());
        assertEquals(1024, adapter.getSelectedSize());

        // With no items at all, isAllSelected still answers false.
        MoveAppAdapter empty = new MoveAppAdapter(context, 1);
        empty.setItems(new ArrayList<AppInfoItem>());
        assertFalse(empty.isAllSelected());
    }
}
