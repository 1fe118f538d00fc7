/*
 * Routes a click to one of several unrelated actions chosen by the id fixed at construction,
 * casting obj to the type that action expects, so an obj of the wrong type fails with
 * ClassCastException only when clicked. The actions clear and hide a search panel, probe another
 * installed package and set purchase-check state, refresh a view, toggle password masking, open
 * navigation, or delegate to static helpers in ads_mobile_sdk. Any id outside 0 to 7 falls through
 * to the default delegate.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import org.lordatec.gstrings.TunerActivity;
import org.lordatec.gstrings.TunerApp;
import org.lordatec.gstrings.flavors.DisableAdsPanelFreeVariant;

public final class SwitchingClickListener implements View.OnClickListener {
    public final int id;
    public final Object obj;

    public SwitchingClickListener(int id, Object obj) {
        this.id = id;
        this.obj = obj;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0: {
                SearchPanel thisObj = (SearchPanel) obj;
                if (null != thisObj.searchField) {
                    Editable text = thisObj.searchField.getText();
                    // Focus moves to the search field only when the clicked view itself has focus,
                    // and this happens before the text is cleared.
                    if (v.hasFocus()) {
                        thisObj.searchField.requestFocus();
                    }
                    if (null != text) {
                        text.clear();
                    }
                    // clearAndHide runs only when the search field exists; with a null field the
                    // click does nothing.
                    thisObj.clearAndHide();
                }
                break;
            }
            case 1: {
                PurchaseCheck thisObj = ((DisableAdsPanelFreeVariant)obj).purchaseCheck;
                final int VERSION_MASK_COMPATIBLE = 17;
                final Runnable timeout = thisObj.timeoutTask;
                DisableAdsPanelFreeVariant variant = thisObj.variant;
                try {
                    // GET_SIGNATURES is requested but only versionCode is read; a missing package
                    // throws NameNotFoundException, which the catch below turns into state 2.
                    PackageInfo pInfo = TunerApp.appContext.getPackageManager().getPackageInfo("org.lordatec.gstringsng", PackageManager.GET_SIGNATURES);
                    // A versionCode below 17 sets state 3 and sends no broadcast.
                    if (pInfo.versionCode < VERSION_MASK_COMPATIBLE) {
                        thisObj.state = 3;
                        variant.setState(thisObj.state);
                    } else {
                        thisObj.state = 4;
                        variant.setState(thisObj.state);
                        // The broadcast reaches only receivers holding the given permission; the
                        // timeout is then re-armed.
                        Intent intent = new Intent("org.lordatec.gstringsng.V_REQ");
                        TunerApp.appContext.sendBroadcast(intent, "org.lordatec.PV");
                        // Removing before posting leaves at most one pending timeout, so repeated
                        // clicks restart the 5000 ms window instead of stacking callbacks.
                        TunerApp.mainHandler.removeCallbacks(timeout);
                        TunerApp.mainHandler.postDelayed(timeout, 5000L);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    thisObj.state = 2;
                    variant.setState(thisObj.state);
                }
                break;
            }
            case 2: {
                ((RefreshableView)obj).refresh();
                break;
            }
            case 3: {
                ((com.google.android.material.datepicker.g) obj).I();
                throw null;
            }
            case 4: {
                PasswordField thisObj = (PasswordField) obj;
                if (null != thisObj.textView) {
                    final int cursor = thisObj.textView.getSelectionEnd();
                    // A PasswordTransformationMethod means the text is currently masked, so the
                    // click unmasks it; any other method, including none, switches masking on.
                    final boolean passwordTyped = null != thisObj.textView && thisObj.textView.getTransformationMethod() instanceof PasswordTransformationMethod;
                    if (passwordTyped) {
                        thisObj.textView.setTransformationMethod(null);
                    } else {
                        thisObj.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // The selection end read before the switch is restored afterwards; a negative
                    // value, meaning no selection, is skipped.
                    if (cursor >= 0) {
                        thisObj.textView.setSelection(cursor);
                    }
                    thisObj.refresh();
                }
                break;
            }
            case 5: {
                ScreenNavigator navigator = ((TunerActivity)obj).navigator;
                // Acts only while the navigator's current item is NO_SHOW, expanding the panel
                // before showing the top-level items; otherwise the click is ignored.
                if (ScreenItem.NO_SHOW.equals(navigator.currentItem)) {
                    navigator.panel.setPanelState(lf1.EXPANDED);
                    navigator.show(ScreenItem.TOP_LEVEL_ITEMS);
                }
                break;
            }
            case 6: {
                ads_mobile_sdk.ds0.a((ads_mobile_sdk.ds0) obj, v);
                break;
            }
            case 7: {
                ads_mobile_sdk.r00.a((ads_mobile_sdk.lv2) obj, v);
                break;
            }
            default: {
                // Every other id, including negatives, lands here and requires obj to be an xo1.
                ads_mobile_sdk.xo1.a((ads_mobile_sdk.xo1) obj, v);
                break;
            }
        }
    }
}
