/*
 * Checks three module classes behind every edition: HttpAsyncTask's failure path, Alarm's
 * scheduling, cancelling and notification, and AnimatedExpandableListView's expand and collapse
 * before and after layout. Each test builds a bare Activity to host the class under test. Groups
 * is a minimal adapter: group 0 has three text children and group 1 none, which lets one list show
 * both a real animation and a no-op collapse.
 */
package com.veltanor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanor.koa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules of the shared module that every edition's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * Port 1 makes the request fail. The callback must get "" exactly once, on the main looper's
     * thread, and Screens.quiet lets any second delivery show up before the list is compared.
     */
    @Test
    public void httpAsyncTaskHandsOnAnEmptyResultOnceOnTheMainThreadWhenTheRequestFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String result) {
                results.add(result);
                threads.add(Thread.currentThread());
            }
        }).execute(new HttpParam("url", "http://vote.example:1/voting/php/log.php"), new HttpParam("token", null));
        Screens.await(() -> !results.isEmpty());
        Screens.quiet();
        assertEquals(List.of(""), results);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void alarmFiresAtTheCalendarDateOfItsZeroBasedMonthAndIsCancelledByItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Alarm alarm = new Alarm(activity);

        // 10 minutes before a 00:05 session: the callers pass hour -1, which is the day before.
        alarm.InsertAlarm(2021, 9, 15, -1, 55, 307, "Opening");
        alarm.InsertAlarm(2021, 9, 16, 8, 50, 308, "Keynote");
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2021, Calendar.OCTOBER, 14, 23, 55);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // DelAlarm cancels by the id given at insert, leaving only 308 at October 16, 08:50.
        alarm.DelAlarm(307);
        assertEquals(1, alarms.getScheduledAlarms().size());
        expected.set(2021, Calendar.OCTOBER, 16, 8, 50);
        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aFiredAlarmPostsItsMessageOnTheCongressChannel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before the alarm fires, so the posted notification has a channel
        // to land on.
        manager.createNotificationChannel(new NotificationChannel("koa2019s", "koa2019s", NotificationManager.IMPORTANCE_DEFAULT));
        new Alarm(activity).InsertAlarm(2021, 9, 14, 9, 0, 306, "Knee session");

        // Sending the alarm's PendingIntent and idling the main looper runs the receiver, which
        // posts the message under the alarm id 306.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(manager).getNotification(306);
        assertEquals("koa2019s", posted.getChannelId());
        assertEquals("Knee session", shadowOf(posted).getContentText());
    }

    /**
     * Supplies only the real child views and counts, so the list's own adapter wrapping decides
     * how many children it reports while animating.
     */
    static class Groups extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        final Context context;

        Groups(Context context) {
            this.context = context;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView view = new TextView(context);
            view.setText(groupPosition + "." + childPosition);
            return view;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Only group 0 has children; group 1 is empty, so collapsing it has nothing to do.
            return groupPosition == 0 ? 3 : 0;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows are blank TextViews; only children carry text.
            return new TextView(context);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Test
    public void expandableListOpensBeforeLayoutAndAnimatesChildByChildAfterIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimatedExpandableListView list = new AnimatedExpandableListView(activity, null);
        Groups groups = new Groups(activity);
        list.setAdapter(groups);

        // Not laid out yet: the group opens at once, as the side menus restore their last group.
        list.expandGroupWithAnimation(0);
        // Before layout the expand happens at once, and the list's adapter already reports all 3
        // children.
        assertTrue(list.isGroupExpanded(0));
        assertEquals(3, groups.getChildrenCount(0));

        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getWidth() > 0);

        // Closing keeps the group expanded until its last child has gone.
        assertTrue(list.collapseGroupWithAnimation(0));
        // After layout, collapsing returns true but keeps the group expanded until its animation
        // ends; afterwards the count is 3 again.
        assertTrue(list.isGroupExpanded(0));
        Screens.await(() -> !list.isGroupExpanded(0));
        assertEquals(3, groups.getChildrenCount(0));

        // Closing a closed group does nothing.
        assertFalse(list.collapseGroupWithAnimation(1));

        list.expandGroupWithAnimation(0);
        assertTrue(list.isGroupExpanded(0));
        // Expanding after layout starts with fewer than 3 children reported and grows to 3.
        // settle(100) then checks that the count stays at 3 and the group stays open.
        assertTrue(groups.getChildrenCount(0) < 3);
        Screens.await(() -> groups.getChildrenCount(0) == 3);
        Screens.settle(100);
        assertEquals(3, groups.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));
    }
}
