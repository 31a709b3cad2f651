/*
 * Builds a modal tip dialog with a single working OK button that dismisses it; the caller must
 * call show() on the returned Dialog.
 */
package com.galvotia.maternityonline_doctor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;

/**
 * 提示框帮助类
 * @see DialogUtil
 */
public class DialogUtil {

    public static Dialog tip(Context context,String mText){
        final Dialog dialog = new Dialog(context, R.style.Dialog_Tip);
        dialog.setCanceledOnTouchOutside(false);
        // Together these stop outside taps and the back key from closing the dialog, leaving OK as
        // the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_tip);

        TextView titleText = (TextView)dialog.findViewById(R.id.dialog_tip_text);
        titleText.setText(mText);

        TextView cancel = (TextView)dialog.findViewById(R.id.dialog_tip_cancel);
        // INVISIBLE, unlike GONE, keeps the cancel view's space in the layout.
        cancel.setVisibility(View.INVISIBLE);

        TextView ok = (TextView)dialog.findViewById(R.id.dialog_tip_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
