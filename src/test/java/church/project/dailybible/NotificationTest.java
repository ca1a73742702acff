package church.project.dailybible;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.services.NotificationService;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void serviceNotifiesTodaysVerseOncePerDay() throws Exception {
        Fixtures.serveSampleContent();
        Fixtures.storeLectures();
        NotificationManager manager = (NotificationManager) Fixtures.context().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadowManager = shadowOf(manager);

        NotificationService first = startService();
        Fixtures.waitFor(() -> shadowManager.getNotification(100) != null && shadowOf(first).isStoppedBySelf());

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        Notification notification = shadowManager.getNotification(100);
        assertEquals("Vì Đức Chúa Trời yêu thương thế gian đến nỗi đã ban Con một của Ngài (Giăng 3:16) - ngày "
                        + String.format("%02d/%02d/%04d", day, month, year),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(year, open.getIntExtra(NotificationService.KEY_NOTIFICATION_YEAR_NUMBER, 0));
        assertEquals(month, open.getIntExtra(NotificationService.KEY_NOTIFICATION_MONTH_NUMBER, 0));
        assertEquals(day, open.getIntExtra(NotificationService.KEY_NOTIFICATION_DAY_NUMBER, 0));

        manager.cancelAll();
        NotificationService second = startService();
        Fixtures.waitFor(() -> shadowOf(second).isStoppedBySelf());
        assertEquals(0, shadowManager.size());
    }

    @Test
    public void secondStartWhileThePollRunsLeavesNoWakeLockHeld() {
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        Fixtures.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void bootAndMainScreenScheduleTheDailyAlarmAtTheNextSeven() throws Exception {
        // Local noon, so today's 07:00 has passed and tomorrow's is the next.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            Fixtures.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                    .setPackage(Fixtures.context().getPackageName()));
            Fixtures.waitFor(() -> true);
            assertDailyAlarmThenCancel();

            Fixtures.startMainScreen(new Intent(Fixtures.context(), MainActivity.class));
            assertDailyAlarmThenCancel();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static NotificationService startService() {
        return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
    }

    private static void assertDailyAlarmThenCancel() {
        AlarmManager alarmManager = (AlarmManager) Fixtures.context().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        Calendar next = Fixtures.day(1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(next.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(next.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));

        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isServiceIntent());
        assertEquals(NotificationService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        alarmManager.cancel(alarm.operation);
    }
}
