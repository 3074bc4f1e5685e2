/*
 * Checks the congress list against the server's six editions. The year spinner and the search text
 * narrow the rows alone and together, and each row starts its edition's main screen. One helper
 * reads the sids the adapter holds; another sets both filters and lets the list refilter for 100
 * ms of real time.
 */
package com.veltanor.koa;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The congress list: its year and text filters, and rows that open each edition. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    ListActivity screen;

    @Before
    public void open() {
        Screens.server();
        screen = Screens.start(ListActivity.class);
    }

    /**
     * Reads the adapter rather than the visible views, so rows off screen count too.
     */
    private List<Integer> shown() {
        ListView list = screen.findViewById(R.id.list);
        List<Integer> sids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sids.add(((ListActivity.Schedule) list.getAdapter().getItem(i)).sid);
        }
        return sids;
    }

    private void filter(int year, String text) {
        ((Spinner) screen.findViewById(R.id.year)).setSelection(year);
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        Screens.settle(100);
    }

    @Test
    public void yearAndTextFiltersNarrowTheListAloneAndTogether() {
        assertEquals(List.of(6, 5, 4, 3, 2, 1), shown());
        filter(2, "");
        assertEquals(List.of(4, 3), shown());
        // Spinner position 0 lifts the year filter, so only the text narrows: three of the six
        // rows match.
        filter(0, "Annual");
        assertEquals(List.of(6, 4, 2), shown());
        filter(3, "Annual");
        assertEquals(List.of(6), shown());
        // The text match is case-sensitive: the same year with lower-case text leaves nothing.
        filter(3, "annual");
        assertEquals(List.of(), shown());
        filter(0, "");
        assertEquals(List.of(6, 5, 4, 3, 2, 1), shown());
    }

    @Test
    public void eachRowOpensItsEditionAndTheTwo2019RowsClearTheStoredSid() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
        Class<?>[] editions = {com.veltanor.koa.f2021.MainActivity.class, com.veltanor.koa.s2021.MainActivity.class,
                com.veltanor.koa.f2020.MainActivity.class, com.veltanor.koa.s2020.MainActivity.class,
                com.veltanor.koa.f2019.MainActivity.class, com.veltanor.koa.s2019.MainActivity.class};
        ListView list = screen.findViewById(R.id.list);
        for (int row = 0; row < editions.length; row++) {
            // The sid is reset before each row, so each check sees only that row's effect. Rows 0
            // to 3 leave "1001"; rows 4 and 5, the 2019 editions, empty it.
            prefs.edit().putString("sid", "1001").commit();
            list.getAdapter().getView(row, null, list).performClick();
            Intent opened = Screens.next();
            assertEquals(editions[row].getName(), opened.getComponent().getClassName());
            assertEquals(row < 4 ? "1001" : "", prefs.getString("sid", null));
        }
    }
}
