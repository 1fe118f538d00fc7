/*
 * Adapts one object to many callback roles. The delegate field holds whatever a constructor
 * stored, and each interface method casts it to the one type that method needs, such as a
 * swipe-dismiss behavior, a nested scroll view, a profile install receiver, a sliding panel layout
 * or an entry map. Callers must build the adapter with a delegate that matches the methods they
 * call. A lazily created static instance wraps the profile store and hands out profiles from it.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.lordatec.gstrings.TunerActivity;
import org.lordatec.gstrings.TunerApp;

public class WrapperAdapter implements SwipeHandler, ScrollHandler, ResultHandler, MatchIterable, PanelListener, Marker, CancelListener, ProfileProvider {
    /**
     * Untyped on purpose: a method called against a delegate of another type fails with
     * ClassCastException.
     */
    public Object delegate;
    public static WrapperAdapter instance;

    public WrapperAdapter(View view) {
        // On API 30 and above the view goes into a ViewHost. Below that, the (Object) cast selects
        // the Object constructor, so the view is wrapped in a nested adapter and this constructor
        // does not call itself.
        if (Build.VERSION.SDK_INT >= 30) {
            ViewHost host = new ViewHost(view);
            host.view = view;
            this.delegate = host;
        } else {
            this.delegate = new WrapperAdapter((Object) view);
        }
    }

    public static WrapperAdapter fromCode(int errorCode) {
        // The code is encoded first, and the resulting bytes become the delegate.
        return new WrapperAdapter(ByteData.of(CodeEncoder.encode(errorCode)));
    }

    public static WrapperAdapter getInstance() {
        // The support check runs before any instance exists, so an unsupported build never creates
        // one.
        if (!BuildCheck.featureSupport.isSupported()) {
            throw BuildCheck.unsupportedException();
        }
        // The first successful call creates the instance; later calls return that same object.
        if (instance == null) {
            instance = new WrapperAdapter(ProfileSdk.profileHost.getProfileStore());
        }
        return instance;
    }

    @Override
    public boolean perform(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.delegate;
        boolean rtl = false;
        if (swipeDismissBehavior.t(view)) {
            if (view.getLayoutDirection() == 1) {
                rtl = true;
            }
            int swipeDirection = swipeDismissBehavior.e;
            WeakHashMap animatorMap = ViewCompatState.animatorMap;
            // The offset is negative for direction 0 in right-to-left layouts or direction 1 in
            // left-to-right ones, and positive otherwise. With width 300, direction 1 and
            // left-to-right, the view moves by -300.
            view.offsetLeftAndRight(((swipeDirection == 0 && rtl) || (swipeDirection == 1 && !rtl)) ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0f);
            DismissCallback dismissCallback = swipeDismissBehavior.b;
            if (dismissCallback != null) {
                dismissCallback.onDismiss(view);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean startFling(float velocity) {
        // A zero velocity returns early and leaves any running fling alone.
        if (velocity == 0.0f) {
            return false;
        }
        // The running scroller animation is aborted before the new fling starts, and the velocity
        // is truncated, so 1234.9 flings at 1234.
        stopFling();
        ((NestedScrollView) this.delegate).j((int) velocity);
        return true;
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public Iterator iterator(PatternInput pattern, CharSequence input) {
        return new MatchIterator(this, pattern, input);
    }

    @Override
    public void onResult(int resultCode, Object extra) {
        String msg;
        switch (resultCode) {
            case 1:
                msg = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                msg = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                msg = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                msg = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                msg = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                msg = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                msg = "";
                break;
            case 10:
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 log as errors, with extra cast to Throwable, so extra must be a
        // Throwable or null for them. Other codes ignore extra. The receiver gets the code in
        // every case.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", msg, (Throwable) extra);
        } else {
            Log.d("ProfileInstaller", msg);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(resultCode);
    }

    @Override
    public float getScrollFactor() {
        // The vertical scroll factor is returned negated.
        return -((NestedScrollView) this.delegate).getVerticalScrollFactorCompat();
    }

    @Override
    public void stopFling() {
        ((NestedScrollView) this.delegate).d.abortAnimation();
    }

    public ProfileWrapper getProfile(String name) {
        // The same support check as getInstance; the boundary object for the name is wrapped in a
        // proxy and then in a ProfileWrapper.
        if (!BuildCheck.featureSupport.isSupported()) {
            throw BuildCheck.unsupportedException();
        }
        return new ProfileWrapper((ProfileBoundaryInterface) BoundaryProxy.createProxy(ProfileBoundaryInterface.class, ((ProfileStoreBoundaryInterface) this.delegate).getOrCreateProfile(name)));
    }

    public void hideKeyboard() {
        View view = (View) this.delegate;
        // A null delegate makes this do nothing; otherwise the soft keyboard for the view's window
        // is hidden with flags 0.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCancel() {
        ((Cancellable) this.delegate).cancel();
    }

    /**
     * The delegate must be the panel layout. This updates its drag state, parallax, listener and
     * main view height for the panel's new top.
     */
    public void onPanelDragged(int top) {
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) this.delegate;
        // The current state is kept as the previous one before switching to DRAGGING.
        slidingUpPanelLayout.s = slidingUpPanelLayout.r;
        slidingUpPanelLayout.r = PanelState.DRAGGING;
        // The slide offset derived from top is stored in t, which the listener and resize logic
        // below read.
        slidingUpPanelLayout.t = slidingUpPanelLayout.b(top);
        // Parallax translation applies only when g is positive.
        if (slidingUpPanelLayout.g > 0) {
            int currentParalaxOffset = slidingUpPanelLayout.getCurrentParalaxOffset();
            View mainView = slidingUpPanelLayout.q;
            mainView.setTranslationY(currentParalaxOffset);
        }
        PanelListener panelListener = slidingUpPanelLayout.C;
        if (panelListener != null) {
            float slideOffset = slidingUpPanelLayout.t;
            // The listener is assumed to be an adapter whose delegate is a ScreenNavigator.
            ScreenNavigator screenNavigator = (ScreenNavigator) ((WrapperAdapter) panelListener).delegate;
            if (!screenNavigator.silent) {
                TunerApp.state.setPanelState(2);
            }
            // The flag makes a positive offset trigger the controller update only while
            // panelOpened is still false.
            if (slideOffset > 0.0f && !screenNavigator.panelOpened) {
                screenNavigator.panelOpened = true;
                // A missing TunerHost is ignored, and the drag handling goes on.
                try {
                    ((TunerActivity) (TunerHost) ServiceLocator.get(TunerHost.class)).controller.update(false, false);
                } catch (ServiceNotFoundException e) {
                    // no host registered; nothing to update
                }
            }
            screenNavigator.contentView.invalidate();
            // Centers the handle with integer division: container 1000, handle 200 and right
            // padding 20 give x = (1000 - 200 + 20) / 2 = 410.
            screenNavigator.handleView.setX((screenNavigator.containerView.getWidth() - screenNavigator.handleView.getWidth() + screenNavigator.handleView.getPaddingRight()) / 2);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (PanelLayoutParams) slidingUpPanelLayout.q.getLayoutParams();
        // Inner height is the total minus vertical padding; with 800, no padding and e = 100,
        // expandedHeight is 700.
        int height = (slidingUpPanelLayout.getHeight() - slidingUpPanelLayout.getPaddingBottom()) - slidingUpPanelLayout.getPaddingTop();
        int i = slidingUpPanelLayout.e;
        int expandedHeight = height - i;
        // While collapsed (offset at or below 0) and i is false, the main view's height follows
        // top: top minus bottom padding when h is set, or else the space above p minus top.
        if (slidingUpPanelLayout.t <= 0.0f && !slidingUpPanelLayout.i) {
            if (slidingUpPanelLayout.h) {
                i = top - slidingUpPanelLayout.getPaddingBottom();
            } else {
                i = (slidingUpPanelLayout.getHeight() - slidingUpPanelLayout.getPaddingBottom()) - slidingUpPanelLayout.p.getMeasuredHeight();
                i -= top;
            }
            marginLayoutParams.height = i;
            slidingUpPanelLayout.q.requestLayout();
        } else if (marginLayoutParams.height != expandedHeight && !slidingUpPanelLayout.i) {
            marginLayoutParams.height = expandedHeight;
            slidingUpPanelLayout.q.requestLayout();
        }
        slidingUpPanelLayout.invalidate();
    }

    /**
     * The delegate must be an EntryMap, and values are appended to the collection stored under
     * key.
     */
    public void putValues(Object key, Object... values) {
        Collection list = Arrays.asList(values);
        EntryMap entryMap = (EntryMap) this.delegate;
        // A null key throws a NullPointerException that lists the values; values a and b give
        // "null key in entry: null=[a, b]".
        if (key != null) {
            Iterator it;
            Collection collection = (Collection) entryMap.get(key);
            if (collection != null) {
                it = list.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    ArrayChecks.checkEntry(key, next);
                    collection.add(next);
                }
            } else {
                it = list.iterator();
                // A new collection is made only when at least one value is given, so an empty call
                // adds no entry for a new key.
                if (it.hasNext()) {
                    ValueSet valueSet = ValueSet.create();
                    while (it.hasNext()) {
                        Object value = it.next();
                        ArrayChecks.checkEntry(key, value);
                        valueSet.add(value);
                    }
                    entryMap.put(key, valueSet);
                }
            }
            return;
        }
        Iterator valueIterator = list.iterator();
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        while (valueIterator.hasNext()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(valueIterator.next());
        }
        sb.append(']');
        throw new NullPointerException("null key in entry: null=" + sb.toString());
    }

    public WrapperAdapter(int type) {
        // 1 gives an EntryMap, 4 an access-ordered map, 14 an insertion-ordered set, and any other
        // value an AtomicBoolean set to false.
        switch (type) {
            case 1:
                this.delegate = EntryMap.create();
                return;
            case 4:
                // The true flag turns on access order, so iteration runs from the least to the
                // most recently accessed entry.
                this.delegate = new LinkedHashMap(0, 0.75f, true);
                return;
            case 14:
                this.delegate = new LinkedHashSet();
                return;
            default:
                this.delegate = new AtomicBoolean(false);
                return;
        }
    }

    public WrapperAdapter(Object obj) {
        this.delegate = obj;
    }

    /**
     * Leaves delegate null; of all the methods, only hideKeyboard checks for that.
     */
    public WrapperAdapter() {}
}
