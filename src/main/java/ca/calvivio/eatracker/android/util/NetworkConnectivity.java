/*
 * Checks whether the device has a connected network, and supplies a dialog fragment that tells the
 * user a connection failed.
 */
package ca.calvivio.eatracker.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ca.calvivio.eatracker.android.R;

public class NetworkConnectivity {
    public static boolean isInternetAvailable(Context context){
        ConnectivityManager connManager = (ConnectivityManager )context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline just like a network that exists but isn't connected.
        if (ni == null || !ni.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    public static class ConnectionErrorFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Title, message and button text all come from string resources, so they follow the
            // device language.
            builder.setMessage(R.string.label_connection_error_message)
                    .setTitle(R.string.label_connection_error_title)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            return builder.create();
        }
    }
}
