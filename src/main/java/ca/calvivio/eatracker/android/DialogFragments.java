package ca.calvivio.eatracker.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

/**
 * Contains purely decorative DialogFragments used for simple messages like PAL info etc.
 */
public class DialogFragments
{

    /**
     * {@link android.support.v4.app.DialogFragment} to show users the birthday
     * info.
     */
    public static class BirthdayInfoFragment extends DialogFragment
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // All three fragments share dialog_webview and differ only in their title and message
            // strings.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_birthday_info);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.dialog_webview, null);

            // getText keeps styled spans but toString drops them, so the markup must sit in the
            // string as literal HTML text for the WebView to render it.
            String data = getResources().getText(R.string.message_birthday_info).toString();
            WebView webView = (WebView)view.findViewById(R.id.webView_webView);
            // Loaded as text/html so the markup in the resource is rendered rather than shown as
            // text.
            webView.loadData(data, "text/html", "utf-8");
            // Alpha 0 makes the page fully transparent, so the dialog's own background shows
            // behind it.
            webView.setBackgroundColor(0x00000000);

            builder.setView(view);
            builder.setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // cancel() rather than dismiss(), so cancel listeners run before the dialog
                    // closes.
                    BirthdayInfoFragment.this.getDialog().cancel();
                }
            });
            return builder.create();
        }
    }

    /**
     * {@link android.support.v4.app.DialogFragment} to show users the PAL
     * info.
     */
    public static class PALInfoFragment extends DialogFragment
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_pal_info);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.dialog_webview, null);

            // As in BirthdayInfoFragment, the HTML must be literal text in the resource, because
            // toString drops styled spans.
            String data = getResources().getText(R.string.message_pal_info).toString();
            WebView webView = (WebView)view.findViewById(R.id.webView_webView);
            webView.loadData(data, "text/html", "utf-8");
            webView.setBackgroundColor(0x00000000);

            builder.setView(view);
            builder.setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    PALInfoFragment.this.getDialog().cancel();
                }
            });
            return builder.create();
        }
    }


    /**
     * {@link android.support.v4.app.DialogFragment} to show users password strength
     * info.
     */
    public static class PasswordStrengthFragment extends DialogFragment
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_password_strength);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.dialog_webview, null);

            // As in BirthdayInfoFragment, the HTML must be literal text in the resource, because
            // toString drops styled spans.
            String data = getResources().getText(R.string.message_password_strength).toString();
            WebView webView = (WebView)view.findViewById(R.id.webView_webView);
            webView.loadData(data, "text/html", "utf-8");
            webView.setBackgroundColor(0x00000000);

            builder.setView(view);
            builder.setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    PasswordStrengthFragment.this.getDialog().cancel();
                }
            });
            return builder.create();
        }
    }
}
