/*
 * On each broadcast it receives, re-checks connectivity with Utilities.hasConnection and passes
 * the result to the delegate. The intent's contents are not read, so the reported state is the
 * state at delivery time.
 */
package church.project.dailybible.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import church.project.dailybible.utils.Utilities;

/**
 * Tells its delegate whether the device is connected after each connectivity broadcast.
 */
public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {

    private InternetReceiverDelegate delegate;

    public NetworkConnectionBroadcastReceiver(InternetReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The delegate given to the constructor must be non-null, or this line throws.
        delegate.OnInternetConnectionChange(Utilities.hasConnection(context));
    }

    public interface InternetReceiverDelegate {
        void OnInternetConnectionChange(boolean isConnected);
    }
}
