/*
 * Builds a bottom dialog from the dialog_service_info layout. The constructor inflates the view at
 * once, and show() wraps it in a new Dialog with the bottomInWindowAnim style. The close button
 * dismisses through the dialog field, which only show() assigns.
 */
package com.obritor.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.utils.UiUtils;

/**
 * 选择服务设备
 */
public class ServiceSel {

    /**
     * Assigned in show(), and the close button's click handler dismisses through it.
     */
    private Dialog dialog;
    View dialogView;
    private Context mAct;

    public ServiceSel(Context act, String pid) {
        mAct = act;
        createDialogView();
    }


    public View createDialogView() {

        // Inflated with no parent, and the dialog created in show() hosts it.
        dialogView = LayoutInflater.from(mAct).inflate(R.layout.dialog_service_info, null);
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView list = (ListView) dialogView.findViewById(R.id.list);
        ImageView chanping_img = (ImageView) dialogView.findViewById(R.id.chanping_img);
        TextView price = (TextView) dialogView.findViewById(R.id.price);
        TextView sel_device = (TextView) dialogView.findViewById(R.id.sel_device);

        return dialogView;

    }

    public Dialog show() {
        // The constructor already builds the view, so this branch runs only if dialogView was
        // cleared.
        if (dialogView == null) {
            createDialogView();
        }
        // Each call creates a new Dialog and replaces the field, so close acts on the latest one.
        this.dialog = UiUtils.createDialog(mAct, dialogView, R.style.bottomInWindowAnim, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        return dialog;
    }

}
