package church.project.dailybible.app.LaunchApp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.DownloadData;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.ReadJsonUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.TransferData;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;

import org.json.JSONException;

/**
 * Launch screen: checks storage permission and local data, then downloads or updates the data and
 * opens the main screen. Server and download results come back through the delegate callbacks this
 * class implements.
 */
public class LaunchAppActivity extends AppCompatActivity implements
        ServerUtils.NotifyIndicatorDownloadDataTaskDelegate,
        ServerUtils.NotifyIndicatorTransferLocalDataDelegate, ReadJsonUtil.ReadJsonUtilDelegate,
        ServerUtils.CheckingFileFromUrlDelegate {

    /**
     * Request code matched in onRequestPermissionsResult; it only needs to differ from other
     * request codes used by this activity.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    private ProgressDialog downloadDataIndicatorDialog;

    /**
     * Set when the permission answer has run the checks, so the resume that follows the system
     * prompt neither runs them again nor asks again.
     */
    private boolean isPermissionAnswered;

    LectureProvider lectureProvider;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        lectureProvider = new LectureProvider(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LOG_APP", "ONRESUME LAUNCH APP ---");
        try {
            // Runs on every resume, so the permission and data checks are redone each time this
            // screen comes back to the foreground, except right after the permission answer.
            if (isPermissionAnswered) {
                isPermissionAnswered = false;
            } else {
                checkPermission();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                // Runs whether or not the permission was granted; a denial only adds the warning
                // toast.
                isPermissionAnswered = true;
                initData();
            }
        }
    }

    /**
     * Begin to transfer old data
     */
    @Override
    public void showIndicatorBeginTransferLocalData() {
        showIndicatorTransferAndDownloadData();
    }

    @Override
    public void onTransferLocalDataError() { // Can not transfer old local data
    }

    @Override
    public void onTransferLocalDataComplete() {
        hideIndicatorDownloadData();
    }

    @Override
    public void showIndicatorDownloadData() {
        showIndicatorTransferAndDownloadData();
    }

    @Override
    public void hideIndicatorDownloadData() {
        // A hide can arrive before any show created the dialog.
        if (downloadDataIndicatorDialog != null) {
            downloadDataIndicatorDialog.dismiss();
        }
    }

    @Override
    public void onDownloadDataComplete(DownloadData.DownloadType downloadType) throws JSONException {
        if (downloadDataIndicatorDialog != null) {
            downloadDataIndicatorDialog.dismiss();
        }

        // Only a quarter update checks the current month's file afterwards; other download types,
        // such as INIT_DATA, go straight to the main screen.
        if (downloadType == DownloadData.DownloadType.UPDATE_CURRENT_QUARTER) {
            if (lectureProvider.checkingCurrentMonthDataExisted()) {
                goToMainScreen();
            } else { // Not found json data -- wait to update new json
                String message = "Không tìm thấy dữ liệu. Vui lòng chờ cập nhật";
                showDialogWithMessage(message);
            }
        } else {
            goToMainScreen();
        }
    }

    /**
     * Show indicator and transfer old data / download data
     */
    private void showIndicatorTransferAndDownloadData() {
        // One dialog is reused by both the transfer and the download callbacks, so repeated shows
        // never stack dialogs. It cannot be cancelled, so the user waits until a hide or complete
        // callback dismisses it.
        if (downloadDataIndicatorDialog == null) {
            downloadDataIndicatorDialog = new ProgressDialog(this);
            downloadDataIndicatorDialog.setCanceledOnTouchOutside(false);
            downloadDataIndicatorDialog.setCancelable(false);
            downloadDataIndicatorDialog.setMessage("Đang tải dữ liệu ...");
            downloadDataIndicatorDialog.show();
        } else if (!downloadDataIndicatorDialog.isShowing()) {
            downloadDataIndicatorDialog.show();
        }
    }

    /**
     * Go to main activity
     */
    private void goToMainScreen() {
        // Transfer data vào trong file json mới
        TransferData transferData = new TransferData(this, this);
        try {
            transferData.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Go to main activity
        Intent navigateIntent = new Intent(this, MainActivity.class);
        startActivity(navigateIntent);
        // Finishing removes the launch screen from the back stack.
        finish();
    }

    /**
     * Handle result of checking version of json
     *
     * @param value: Version get from server
     */
    @Override
    public void returnJSONValueFromURL(String value) throws JSONException {
        // A null value means the server returned no version. In that case only local data decides
        // whether the app can continue.
        if (value != null) {
            String currentQuarterVersion = lectureProvider.getVersionDataOfCurrentQuarter();
            // Any difference from the local version starts a download, not only a greater one.
            if (!currentQuarterVersion.equals(value)) { // Có data mới --> download
                try {
                    new DownloadData(this, this, DownloadData.DownloadType.UPDATE_CURRENT_QUARTER).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else { // Không có data mới
                if (lectureProvider.checkingCurrentMonthDataExisted()) { // Tháng hiện tại có data --> tiếp tục
                    goToMainScreen();
                } else { // Không có file json tháng hiện tại --> đợi cập nhật
                    String message = "Không tìm thấy dữ liệu. Vui lòng chờ cập nhật";
                    showDialogWithMessage(message);
                }
            }
            // This reads the local version again after the branch has run.
            Log.d("LOG_APP", "VERSION FROM URL: " + value + " - LOCAL VERSION: " + lectureProvider.getVersionDataOfCurrentQuarter());
        } else { // Không có version từ server --> kiểm tra data existed hiện tai --> goto main
            if (lectureProvider.checkingCurrentMonthDataExisted()) { // Tháng hiện tại có data --> tiếp tục
                goToMainScreen();
            } else { // Không có file json tháng hiện tại --> đợi cập nhật
                String message = "Không tìm thấy dữ liệu. Vui lòng chờ cập nhật";
                showDialogWithMessage(message);
            }
        }
    }

    /**
     * Show Dialog with a custom message
     *
     * @param message
     */
    private void showDialogWithMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle("Thông báo");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; the user stays on this screen until the next
                        // resume repeats the checks.
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Check permission for this app
     *
     * @throws IOException
     */
    private void checkPermission() throws IOException {
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            initData();
        }
    }

    /**
     * Initiate data for application
     */
    private void initData() {
        // Kiểm tra trong internal storage có DAILY_BIBLE thư mục cha (root) hay không?
        if (!FileManager.checkFolderInInternalStorage(this, "DAILY_BIBLE")) { // Nếu không tìm thấy, chép csdl vào và download json file
            // On a first run without a connection nothing is created, so the next resume tries the
            // first run again.
            if (Utilities.hasConnection(this)) {
                Log.d("LOG_APP", "NOT ROOT FOLDER");
                // Kiểm tra và tạo thư mục root trong internal storage
                if (FileManager.checkAndCreateFolderInInternalStorage(this, "DAILY_BIBLE")) {
                    Log.d("LOG_APP", "CREATE ROOT FOLDER");
                    // Chép csdl điểm danh trong assets vào trong internal storage
                    FileManager.copyFileFromAssetToInternalStorage(this, "", "DailyChecking.sqlite");

                    // Download json file dữ liệu
                    try {
                        new DownloadData(this, this, DownloadData.DownloadType.INIT_DATA).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, "Không tìm thấy kết nối Internet để cập nhật dữ liệu", Toast.LENGTH_SHORT).show();
            }

        } else {
            // DATA EXISTED
            // Nếu đã có file, check xem có data version mới --> download hoặc không
            Log.d("LOG_APP", "DATA EXISTED ---");

            if (Utilities.hasConnection(this)) {
                try {
                    // The version result arrives in returnJSONValueFromURL. The server existence
                    // check answers in checkingFileFromServerWithResult.
                    if (lectureProvider.checkCurrentQuarterDataExisted()) {
                        // Kiểm tra version, download
                        lectureProvider.checkCurrentQuarterDataVersion(this, this);
                    } else { // kiểm tra json của quý hiện tại trên server
                        LectureProvider.checkCurrentQuarterJSONExistedFromServer(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("LOG_APP", "NO INTERNET - DATA INIT");
                // Không có internet, kiểm tra xem có data không
                try {
                    // When offline, the app opens the main screen only if both the quarter data
                    // and the current month's data exist.
                    if (lectureProvider.checkCurrentQuarterDataExisted()) {
                        Log.d("LOG_APP", "NO INTERNET - QUARTER EXISTED");
                        // Kiểm tra tiếp file tháng có tồn tại chưa
                        if (lectureProvider.checkingCurrentMonthDataExisted()) { // Có data --> vào luôn
                            Log.d("LOG_APP", "NO INTERNET - MONTH DATA EXISTED");
                            goToMainScreen();
                        } else { // Không có data --> hiện thông báo
                            Log.d("LOG_APP", "NO INTERNET - NO MONTH DATA EXISTED");
                            String message = "Không tìm thấy dữ liệu. Vui lòng kết nối Internet và khởi động lại ứng dụng để cập nhật dữ liệu";
                            showDialogWithMessage(message);
                        }
                    } else { // Không có data --> hiện thông báo
                        Log.d("LOG_APP", "NO INTERNET - NO QUARTER DATA EXISTED");
                        String message = "Không tìm thấy dữ liệu. Vui lòng kết nối Internet và khởi động lại ứng dụng để cập nhật dữ liệu";
                        showDialogWithMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checking file from server result
     *
     * @param isExisted
     * @param isConnectionChange
     * @throws IOException
     */
    @Override
    public void checkingFileFromServerWithResult(boolean isExisted, boolean isConnectionChange) throws IOException {
        // A found file starts a quarter update, which ends in onDownloadDataComplete.
        // isConnectionChange is not consulted.
        if (isExisted) {
            new DownloadData(this, this, DownloadData.DownloadType.UPDATE_CURRENT_QUARTER).execute();
        } else {
            String message = "Không tìm thấy dữ liệu. Vui lòng chờ cập nhật";
            showDialogWithMessage(message);
        }
    }
}
