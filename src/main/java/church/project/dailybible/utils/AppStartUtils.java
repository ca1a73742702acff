/*
 * Builds two AlertDialogs with fixed texts and the app's dialog style. In both, the positive
 * button acts and the negative button only dismisses. The cancelable argument decides whether back
 * or an outside touch may close the dialog.
 */
package church.project.dailybible.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import church.project.dailybible.R;

/**
 * Popups shown at start and when another app is suggested.
 */
public class AppStartUtils {

    /**
     * Invites the user to share the app; the share button opens the share chooser.
     */
    public static void showSharePopup(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("Chia sẻ ứng dụng")
                .setMessage("Hãy chia sẻ ứng dụng Học Biết Chúa Mỗi Ngày với bạn bè và người thân.")
                .setCancelable(cancelable)
                .setPositiveButton("Chia sẻ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The share itself is left to Utilities.shareMyApp, called with the same
                        // activity.
                        Utilities.shareMyApp(activity);
                    }
                })
                .setNegativeButton("Để sau", null)
                .show();
    }

    /**
     * Suggests the Bible app; the install button opens its store page.
     */
    public static void showAppSuggestPopup(final Activity activity, boolean cancelable) {
        // Takes the first entry of the resource array. An empty array makes this throw
        // ArrayIndexOutOfBoundsException before any dialog is built.
        final String packageName = activity.getResources().getStringArray(R.array.app_suggest_package_array)[0];
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("Ứng dụng Kinh Thánh")
                .setMessage("Cài đặt ứng dụng Kinh Thánh để đọc thêm?")
                .setCancelable(cancelable)
                .setPositiveButton("Cài đặt", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .setNegativeButton("Để sau", null)
                .show();
    }
}
