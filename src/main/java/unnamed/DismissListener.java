/*
 * Forwards a dialog dismissal to one of three static methods of of0, chosen by kind: 0 calls d, 1
 * calls c and any other value calls a, each with the stored owner and the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import ads_mobile_sdk.of0;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        of0 owner = this.owner;
        switch (this.kind) {
            case 0:
                of0.d(owner, dialogInterface);
                return;
            case 1:
                of0.c(owner, dialogInterface);
                return;
            default:
                of0.a(owner, dialogInterface);
                return;
        }
    }

    public final of0 owner;

    public DismissListener(of0 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
