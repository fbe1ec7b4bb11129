/*
 * Wraps a platform Dialog built from dialog_purchase. setProductInfo fills in and reveals the
 * product header, with its logo loaded through GalleryUpdater. setPrices labels both buy buttons
 * and hides the VIP button when VIP isn't offered. A click on either button dismisses the dialog
 * and then calls the listener, which must be set by then.
 */
package com.teldarix.learn_to_draw.dialog.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.utils.GalleryUpdater;

/**
 * The purchase dialog: the product (when set), a button for the item and, when offered, one for
 * VIP, each with the store's title and price when it gave them.
 */
public class PurchaseDialogBuilder implements View.OnClickListener {

    private Dialog dialog;
    private PurchaseDialogListener listener;

    public PurchaseDialogBuilder(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_purchase);
        dialog.findViewById(R.id.buy_item).setOnClickListener(this);
        dialog.findViewById(R.id.buy_vip).setOnClickListener(this);
    }

    public void setProductInfo(String logo, int color, String name) {
        ImageView logoView = (ImageView) dialog.findViewById(R.id.product_logo);
        int size = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_92dp);
        // Mode 3 renders the SVG into the image itself with doubled strokes, in the group's
        // colour, as a 92dp square.
        GalleryUpdater.getInstance().loadImage(logo, logoView, size, size, 3, color);
        ((TextView) dialog.findViewById(R.id.product_name)).setText(name);
        dialog.findViewById(R.id.product).setVisibility(View.VISIBLE);
    }

    public void setPrices(String itemPrice, String itemTitle, String vipPrice, String vipTitle, boolean vipOffer) {
        label(R.id.buy_item, itemTitle, itemPrice);
        // The VIP label is filled even when vipOffer is false; only its visibility changes.
        label(R.id.buy_vip, vipTitle, vipPrice);
        dialog.findViewById(R.id.buy_vip).setVisibility(vipOffer ? View.VISIBLE : View.GONE);
    }

    private void label(int buttonId, String title, String price) {
        TextView button = (TextView) dialog.findViewById(buttonId);
        // A null title keeps the layout's own text. A price is appended after a space, so the
        // title "Animals" and the price "$0.99" give "Animals $0.99".
        if (title != null) {
            button.setText(title);
        }
        if (price != null) {
            button.append(" " + price);
        }
    }

    public void setListener(PurchaseDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is gone before the listener starts the purchase.
        dialog.dismiss();
        if (view.getId() == R.id.buy_item) {
            listener.onPurchaseClicked();
        } else {
            listener.onVipClicked();
        }
    }
}
