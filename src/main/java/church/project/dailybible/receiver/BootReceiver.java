/*
 * Whatever broadcast reaches it, since the intent's action is not checked, it schedules a daily
 * RTC_WAKEUP alarm that starts NotificationService at the next 07:00 local time.
 */
package church.project.dailybible.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import church.project.dailybible.services.NotificationService;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("LOG_APP", "CALL NOTIFICAION FROM RECEIVER ---");
		int hour = 7;
		int minute = 0;
		int second = 0;

		Calendar calendar = Calendar.getInstance();

		// The current time is read before the calendar is moved, and is used only for the log
		// line.
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);

		// The time of day moves to 07:00; once today's has passed, the trigger is tomorrow's, so
		// AlarmManager does not fire it at once.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		Log.d("LOG_APP", "CURRENT   : " + currentHour + ":"
				+ currentMinute + ":" + currentSecond);
		Log.d("LOG_APP", "SET ALARM: " + hour + ":" + minute + ":"
				+ second);

		Intent serviceIntent = new Intent(context, NotificationService.class);
		// Request code 100 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
		// AlarmManager replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 100,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires first at the computed time, then about every INTERVAL_DAY; repeating
		// alarms are inexact from API 19 on.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
	}

}
