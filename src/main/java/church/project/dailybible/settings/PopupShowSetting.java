/*
 * A dialog pinned to the bottom of the screen, raised by the height of parentView. Each time it is
 * shown, it reads the current size from the delegate. Each button press reads the size again,
 * moves it by one step within the allowed range, shows the new value and passes it to the
 * delegate. The delegate therefore owns the stored size; this dialog keeps no count of its own.
 */
package church.project.dailybible.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import church.project.dailybible.R;

/**
 * Bottom popup to make the lecture's text smaller or larger. Each step is applied at once through
 * the delegate.
 */
public class PopupShowSetting extends Dialog implements View.OnClickListener {

    /**
     * Each step changes the size by 2, kept within 12 to 40. For example, 39 + 2 gives min(40, 41)
     * = 40, and 13 - 2 gives max(12, 11) = 12.
     */
    private static final int TEXT_SIZE_STEP = 2;
    private static final int MIN_TEXT_SIZE = 12;
    private static final int MAX_TEXT_SIZE = 40;

    private ViewGroup parentView;
    private PopupSettingDelegate delegate;
    private TextView txtTextSize;

    public PopupShowSetting(Activity activity, ViewGroup parentView, PopupSettingDelegate delegate) {
        super(activity);
        this.parentView = parentView;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_setting_text_size);

        // Sits above the lecture's controller bar, like the media popup.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // With BOTTOM gravity, y is an upward offset from the bottom edge. It uses parentView's
        // layout height, so that view needs a fixed pixel height. MATCH_PARENT and WRAP_CONTENT
        // are negative constants and would give a negative offset.
        params.y = parentView.getLayoutParams().height;
        getWindow().setAttributes(params);

        txtTextSize = findViewById(R.id.txtTextSize);
        findViewById(R.id.btnDecreaseTextSize).setOnClickListener(this);
        findViewById(R.id.btnIncreaseTextSize).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every show, so a size changed elsewhere while the dialog was closed appears
        // correctly.
        txtTextSize.setText(String.valueOf(delegate.getSettingTextSize()));
    }

    @Override
    public void onClick(View v) {
        // The size is re-read each time. If the delegate did not store the last value, every click
        // would step from the same old size.
        int textSize = delegate.getSettingTextSize();
        if (v.getId() == R.id.btnDecreaseTextSize) {
            textSize = Math.max(MIN_TEXT_SIZE, textSize - TEXT_SIZE_STEP);
        } else {
            textSize = Math.min(MAX_TEXT_SIZE, textSize + TEXT_SIZE_STEP);
        }
        txtTextSize.setText(String.valueOf(textSize));
        delegate.refreshTextAfterChangeTextSize(textSize);
    }

    public interface PopupSettingDelegate {
        int getSettingTextSize();

        void refreshTextAfterChangeTextSize(int textSize);
    }
}
