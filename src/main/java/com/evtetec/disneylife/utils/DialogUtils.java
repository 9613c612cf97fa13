/*
 * Builds alert dialogs: one overload shows a non-cancelable dialog on an activity at once, the
 * other fills in default title, message and button text and returns an unshown dialog whose only
 * button just dismisses it.
 */
package com.evtetec.disneylife.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;

public class DialogUtils
{

    public static void showAlertDialog(Activity activity, Integer icon, String title, String message,
                                  String positiveButtonText, DialogInterface.OnClickListener positiveClick,
                                  String negativeButtonText, DialogInterface.OnClickListener negativeClick)
    {
        // don't show the alert once the activity is destroyed
        if(activity.isDestroyed())
            return;

        // The device default theme styles the dialog whatever the activity's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault));
        if(icon != null)
            builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);

        // A null label leaves that button out, so with both labels null the dialog has no buttons
        // and stays until closed in code.
        if(positiveButtonText != null)
            builder.setPositiveButton(positiveButtonText, positiveClick);
        if(negativeButtonText != null)
            builder.setNegativeButton(negativeButtonText, negativeClick);

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static AlertDialog showAlertDialog(Context context, String titleText, String msgText, String okAction)
    {
        // Null arguments fall back to the localized default title and OK label, and to an empty
        // message.
        String title = titleText == null ? MessageHelper.getLocalizedString(context.getString(R.string.alertDefaultTitle)) : titleText;
        String msg = msgText == null ? "" : msgText;
        String okActionLabel = okAction == null ? MessageHelper.getLocalizedString(context.getString(R.string.alertOk)) : okAction;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setPositiveButton(okActionLabel, new DismissDialogClickListener());

        // The dialog is only created here; the caller must call show on it.
        return alertDialogBuilder.create();


    }


}
