/*
 * Started by the daily alarm, the service holds a partial wake lock and runs PollTask off the main
 * thread. The task takes today's date and compares it with a SharedPreferences key that records
 * the last day notified. When the two differ, it saves today's key and then posts a notification
 * with the day's lecture verse; tapping the notification opens MainActivity with year, month and
 * day extras. The key is saved before the lecture lookup, so a day with no lecture is still marked
 * as done. onPostExecute then calls stopSelf, and onDestroy releases the wake lock.
 */
package church.project.dailybible.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import church.project.dailybible.R;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.HtmlUtil;
import church.project.dailybible.utils.ShareReferenceManager;

import java.util.Calendar;

import org.json.JSONException;

public class NotificationService extends Service {
	/**
	 * Extra names under which showNotification puts the date into the MainActivity intent.
	 */
	public static final String KEY_NOTIFICATION_YEAR_NUMBER = "KEY_NOTIFICATION_YEAR";
	public static final String KEY_NOTIFICATION_MONTH_NUMBER = "KEY_NOTIFICATION_MONTH";
	public static final String KEY_NOTIFICATION_DAY_NUMBER = "KEY_NOTIFICATION_DAY";

	/**
	 * The saved value has the form NOTIFICATION_<year>_<month>_<day>. The DEFAULT constant is what
	 * the load returns before anything has been saved, so it never equals a real day's key.
	 */
	public static final String KEY_REFERENCE_NOTIFICATION_EXECUTED = "KEY_REFERENCE_NOTIFICATION_EXECUTED";
	public static final String KEY_REFERENCE_NOTIFICATION_DEFAULT = "KEY_REFERENCE_NOTIFICATION_DEFAULT";

	/**
	 * Null until the first start, and the same lock is kept across later starts.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Acquires a wake lock so that the service will still run even when the
	 * device goes to sleep. Otherwise it may stop running when the CPU goes
	 * to sleep.
	 */
	private void handleIntent(Intent intent) {
		// obtain the wake lock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// acquire() has no timeout, so the CPU stays awake until onDestroy releases the lock. A
		// start while the poll task still runs keeps the lock already held.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
			mWakeLock.acquire();
		}

		new PollTask(NotificationService.this).execute();
	}
	
	/**
	 * Pre-API-5 entry point. Because onStartCommand is overridden and does not call super, newer
	 * platforms run handleIntent only once per start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);

		// not sticky: the poll task calls stopSelf() once it has finished
		return START_NOT_STICKY;
	}

	/**
	 * When we're done executing we release the wake lock so that the device
	 * will go to sleep now if it needs to.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	/**
	 * Runs the date check, preference access and file reads off the main thread; onPostExecute
	 * runs on the main thread, where stopSelf is called.
	 */
	private class PollTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		public PollTask(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			NotifyDay notifyDay = getNotifyDay();
			if(notifyDay != null){
				boolean checkExecuted = checkNotificationExecuted(mContext, notifyDay);
				if (!checkExecuted) {
					showNotification(mContext, notifyDay);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stopSelf();
		}

	}
	

	/**
	 * Posts under id 100, so a newer notification replaces one still showing. FLAG_UPDATE_CURRENT
	 * makes the pending intent carry the latest date extras. CLEAR_TOP with SINGLE_TOP reuses an
	 * existing MainActivity instead of stacking a new one. A JSONException is only printed.
	 */
	private void showNotification(Context context, NotifyDay notifyDay) {
		try {
			String verseForDay = getVerseForCurrentDay(context, notifyDay);
			if (verseForDay != null) {
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(context,
						MainActivity.class);
				notificationIntent.putExtra(KEY_NOTIFICATION_YEAR_NUMBER,
						notifyDay.getYear());
				notificationIntent.putExtra(KEY_NOTIFICATION_MONTH_NUMBER,
						notifyDay.getMonth());
				notificationIntent.putExtra(KEY_NOTIFICATION_DAY_NUMBER,
						notifyDay.getDay());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// BigTextStyle shows the whole verse when expanded, while the content text alone
				// shows in the collapsed view.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.mipmap.ic_launcher))
						.setContentIntent(pendingIntent)
						.setContentTitle("H\u1eccC BI\u1ebeT CH\u00daA M\u1ed6I NG\u00c0Y")
						.setContentText(verseForDay).setDefaults(Notification.DEFAULT_ALL)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(
								verseForDay)).setAutoCancel(true)
						.setPriority(Notification.PRIORITY_MAX);

				Notification notification = builder.build();

				mNotificationManager.notify(100, notification);
			}else{
				Log.d("LOG_APP", "ERROR GET NOTIFICATION ---");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the lecture for the date through LectureProvider and converts its verse HTML to
	 * plain text; returns null when no lecture exists for that day.
	 */
	private String getVerseForCurrentDay(Context context, NotifyDay notifyDay)
			throws JSONException {
		LectureProvider lectureProvider = new LectureProvider(context);
		Lecture lecture = lectureProvider.getLectureWithDay(notifyDay.getDay(),
				notifyDay.getMonth(), notifyDay.getYear());
		if (lecture != null) {
			return HtmlUtil.fromHtml(lecture.getVerse()).toString();
		}
		return null;
	}

	/**
	 * CHECK IS RUNNING NOTIFICATION --- If not -> show notification --
	 * Otherwise just return
	 * */

	private boolean checkNotificationExecuted(Context context,
			NotifyDay notifyDay) {
		boolean executed = true;

		String notification_key = ShareReferenceManager
				.loadStringReferences(context,
						KEY_REFERENCE_NOTIFICATION_EXECUTED,
						KEY_REFERENCE_NOTIFICATION_DEFAULT);

		Log.d("LOG_APP", "OLD NOTIFICATION KEY: " + notification_key);

		int current_year = notifyDay.getYear();
		int current_month = notifyDay.getMonth();
		int current_day = notifyDay.getDay();

		String current_notification_key = "NOTIFICATION_"
				+ current_year + "_" + current_month + "_" + current_day;

		if (notification_key.equals(current_notification_key)) {
			Log.d("LOG_APP", "JUST RUN NOTIFICATION ---");
			executed = true;
		} else {
			Log.d("LOG_APP", "NO RUN NOTIFICATION ---");
			ShareReferenceManager.saveStringPreferences(context,
					KEY_REFERENCE_NOTIFICATION_EXECUTED,
					current_notification_key);
			executed = false;
		}
		
		return executed;
	}
	
	/**
	 * Calendar.MONTH is zero-based, so 1 is added to give 1..12 for the key and the lecture
	 * lookup.
	 */
	private NotifyDay getNotifyDay(){
		Calendar calender = Calendar.getInstance();
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH) + 1;
		int day = calender.get(Calendar.DAY_OF_MONTH);
		Log.d("LOG_APP", "CURRENT NOTIFICATION DAY: " + day);
		NotifyDay notifyDay = new NotifyDay();
		notifyDay.setYear(year);
		notifyDay.setMonth(month);
		notifyDay.setDay(day);
		return notifyDay;
	}
	
	private int getCurrentWeekNumber(){
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}
	
	private int getCurrentMonthNumber(){
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	private int getCurrentYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	

}
