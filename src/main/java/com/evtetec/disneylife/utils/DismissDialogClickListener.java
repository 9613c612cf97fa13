/*
 * Dialog button listener that dismisses the dialog, first hiding the soft keyboard when built with
 * a source text field.
 */
package com.evtetec.disneylife.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    Context mContext;
    EditText mSourceView;

    public DismissDialogClickListener()
    {
        super();
    }

    public DismissDialogClickListener(Context context, EditText sourceView)
    {
        mContext = context;
        mSourceView = sourceView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // With the no-argument constructor this field stays null, so only the dismiss happens.
        if (mSourceView != null)
            Utils.hideSoftInput(mContext, mSourceView);
        dialog.dismiss();
    }
}
