/*
 * Static helpers used across screens: checking the network, swapping the main fragment, launching
 * email and share choosers, and querying services and installed packages. It also holds the date
 * and number arithmetic for calendars and the audio seek bar, plus accent stripping for text.
 * Nothing here keeps state between calls.
 */
package church.project.dailybible.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import church.project.dailybible.R;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class Utilities {

    /**
     * True when the active network is connected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // `getActiveNetworkInfo` is null when no network is active, hence the null check before
        // `isConnected`.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the fragment in the screen container and adds the change to the back stack.
     */
    public static void replaceFragment(Fragment fragment, Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void sendEmail(Context context, String address, String subject) {
        // `ACTION_SENDTO` with a `mailto:` URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, "Gửi email"));
    }

    public static void shareMyApp(Context context) {
        // The store link is built from this app's own package name.
        shareLink(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void shareLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, "Chia sẻ"));
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The match is by class name only, so any running instance of that service class counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the bare package info. A package that is not installed throws
            // `NameNotFoundException`, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * month is 1-12; months 1-3 give quarter 1.
     */
    public static int getQuarterFromMonth(int month) {
        // Integer division groups months in threes: month 7 gives 6/3+1 = 3, and month 12 gives
        // 11/3+1 = 4.
        return (month - 1) / 3 + 1;
    }

    /**
     * month is 1-12.
     */
    public static int numberOfDaysInMonth(int month, int year) {
        // `GregorianCalendar` months start at 0, hence `month - 1`. For example, month 2 of a leap
        // year gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Pads to two digits: 5 becomes "05".
     */
    public static String getStringFromNumber(int number) {
        // Numbers 10 and up are returned unchanged.
        return number < 10 ? "0" + number : "" + number;
    }

    /**
     * The text without its accents: decomposed, with the combining marks dropped.
     */
    public static String deAccent(String text) {
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        // For example, "Giăng" becomes "Giang". Letters with no decomposition, such as đ, stay as
        // they are.
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(normalized).replaceAll("");
    }

    /**
     * Milliseconds as "mm:ss", with the hours in front when there are any ("h:mm:ss").
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // For example, 3,725,000 ms gives hours 1, minutes 125,000/60,000 = 2 and seconds
        // 5,000/1,000 = 5, shown as "1:02:05". Hours are not padded.
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        // Minutes and seconds are below 60, so the int casts cannot overflow.
        String timer = getStringFromNumber((int) minutes) + ":" + getStringFromNumber((int) seconds);
        return hours > 0 ? hours + ":" + timer : timer;
    }

    /**
     * The played share in percent; 0 while the duration is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // This guards the division below against a zero duration.
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision: 30,000 of 120,000 gives 3,000,000/120,000 =
        // 25.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A percent position of the seek bar back in milliseconds.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps `progress * totalDuration` from overflowing int on long media. For
        // example, progress 25 of 240,000 ms gives 60,000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
