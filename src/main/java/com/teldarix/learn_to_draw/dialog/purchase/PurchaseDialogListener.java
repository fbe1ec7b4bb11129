package com.teldarix.learn_to_draw.dialog.purchase;

/**
 * The purchase dialog's two buttons: the item on offer and VIP.
 */
public interface PurchaseDialogListener {
    void onPurchaseClicked();

    void onVipClicked();
}
