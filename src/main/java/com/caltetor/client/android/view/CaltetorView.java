/*
 * Shows ad sessions in a view of fixed density-scaled size, using an AdStateMachine, a background
 * fetch thread and a Handler for delayed work. requestFreshAd moves the machine to LOADING,
 * attaches a container view to the activity once and shows a progress bar. It then either replays
 * a session that arrived while the view was hidden, or starts an AdFetcher thread. handleNewAd,
 * showAd and reportNoFill update the state, notify the optional listener and schedule delayed
 * runnables. The session being replaced is kept in staleAd until one of those results arrives, and
 * is then handed to a runnable one second later.
 */
package com.caltetor.client.android.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caltetor.client.android.CaltetorStatusListener;
import com.caltetor.client.android.ad.AdController;
import com.caltetor.client.android.ad.AdFetcher;
import com.caltetor.client.android.session.AdSession;

import java.lang.ref.WeakReference;

public class CaltetorView extends RelativeLayout {

	/**
	 * With the check retryCount > 4, a pending session is replayed five times (0 to 5), and the
	 * sixth attempt reports no fill; a successful show resets the count.
	 */
	private static final int MAX_AD_REFRESH_RETRIES = 4;
	
    public static final int EXPAND_BOTTOM_TO_TOP = 1;
    public static final int EXPAND_TOP_TO_BOTTOM = 2;
    private CaltetorStatusListener listener;
    AdSession currentAd;			// 광고 데이타
    /**
     * Holds a session that arrived while the view could not be seen, so the next requestFreshAd
     * can show it again.
     */
    private AdSession pendingAd;
    /**
     * Holds the session that requestFreshAd displaced, until the next new-ad or no-fill result
     * passes it on.
     */
    private AdSession staleAd;
    private boolean measured;
    private int retryCount;			// 광고 갱신 횟수 
    // 현재의 액티비티를 약렬적으로 참조한다. => weak reference
    private WeakReference<Activity> activityRef;
    // 액티비티에 추가된 컨테이너 뷰
    public WeakReference containerRef; 
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the view, so
     * delayed runnables run there.
     */
    public final Handler handler;
    AdStateMachine stateMachine;
    public final AdController adManager;
    private int expandDirection;
    private boolean paused;
    private RefreshRunnable refreshRunnable;

    public CaltetorView(Activity activity, String publisherId, boolean testMode) {
        super(activity);
        currentAd = null;
        pendingAd = null;
        staleAd = null;
        measured = false;
        retryCount = 0;
        stateMachine = new AdStateMachine(this);
        expandDirection = EXPAND_BOTTOM_TO_TOP;
        paused = false;
        refreshRunnable = new RefreshRunnable(this);
        activityRef = new WeakReference<Activity>(activity);
        handler = new Handler();
        adManager = new AdController(testMode, publisherId, this);
        // The view asks to fill its parent, but onMeasure later forces an exact size.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                                      -16777216, -10000538
                                  }));
    }

    public final int getExpandDirection() {
        return expandDirection;
    }
    
    public final void transitionTo(int state) {
        stateMachine.setState(state);
    }

    /**
     * The listener call is wrapped so that an exception in caller code is only logged and the
     * state change and stale-session hand-off still happen.
     */
    public final void reportNoFill(int statusCode, String description) {
    	
        removeAllViews();
        if(listener != null)
            try {
                listener.onNoFill(statusCode, description);
            }
            catch(Exception exception) {
                Log.e("Caltetor", "You have an error in your onNoFill() method: " + exception);
            }
        stateMachine.setState(5);
        
        if(null != staleAd) {
            handler.postDelayed(new NoFillRunnable(this, staleAd), 1000L);
            // Clearing the field makes sure the same stale session is scheduled only once.
            staleAd = null;
        }
    }

    public final void showAd(AdSession session) {
    	
        boolean shouldShow = true;
        // If the activity has been collected, the method returns before any state or currentAd
        // change.
        if(activityRef == null || activityRef.get() == null) {
            Log.e("qview", "activity already cleared");
            return;
        }
        
        removeAllViews();
        if(session != null) {
        	
            // The ad is shown only when this view is VISIBLE and attached, and a View parent is
            // also VISIBLE; a parent that is not a View does not block showing.
            if(super.getVisibility() != View.VISIBLE) {
                shouldShow = false;
            }
            
            if(getParent() != null) {
	        	if( getParent() instanceof View && ((View)getParent()).getVisibility() != View.VISIBLE) {
	        		shouldShow = false;
	        	}
            }
        	else {
            	shouldShow = false;
        	}
            
            // 현재 광고를 보여줄 수 있는 상태인 경우.
            if( shouldShow ) {
                session.show();
                retryCount = 0;
            } 
            else {
                // The deferred session is kept for replay, and the listener is told a question is
                // available even though nothing is on screen.
                pendingAd = session;
                stateMachine.setState(4);
                if(listener != null)
                    try {
                        listener.onQuestionAvailable();
                    }
                    catch(Exception exception) {
                        Log.e("View", "You have an error in your onQuestionAvailable() method: " + exception);
                    }
            }
        } 
        else {
            pendingAd = null;
            if(listener != null)
                try {
                    listener.onNoFill(3, "SDK error, this should not happen.");
                }
                catch(Exception exception) {
                    Log.e("View", "You have an error in your onNoFill() method: " + exception);
                }
            stateMachine.setState(5);
        }
        
        // currentAd is set even when the session was deferred or null.
        currentAd = session;
    }

    public final void handleNewAd(AdSession session) {
    	
        stateMachine.setState(1);
        if(listener != null)
            try {
                listener.onNewAdReceived();
            }
            catch(Exception exception) {
                Log.e("View", "You have an error in your onNewAdReceived() method: " + exception);
            }
        refreshRunnable.setSession(session);
        // Removing first keeps at most one refresh queued.
        handler.removeCallbacks(refreshRunnable);
        
        // isShown needs this view and every ancestor to be visible and attached; otherwise no
        // automatic refresh is scheduled.
        if(isShown()) {
            // The refresh fires after 121 seconds with the session stored just above.
            handler.postDelayed(refreshRunnable, 121000L);
        }
        
        if(null != staleAd) {
            handler.postDelayed(new AdShowRunnable(this, staleAd), 1000L);
            staleAd = null;
        }
    }
    
    public final boolean isMeasured() {
        return measured;
    }

    public void onDestroy() {
        if(currentAd != null) {
            currentAd.destroy();
        }
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Example at density 2.0: width 600.5 and height 100.5, so maxWidth is 30, and the width is
     * clamped between 570 and 660. A requested 480 gives 570, even though that exceeds the
     * request, and a requested 720 gives 660; the height is always exactly 100.
     */
    @Override
    protected void onMeasure(int requestedWidth, int requestedHeight) {
        
     	float width = 300F;
        float height = 50F;
        
        try {
            float density = getContext().getResources().getDisplayMetrics().density;
            width = density * 300F + 0.5F;
            height = 50F * density + 0.5F;
        }
        catch(Exception exception) {
            // On failure, the unscaled 300 by 50 sizes are used.
            exception.printStackTrace();
        }
        
        int maxWidth = (int)(width / 20F);
        
        int currentWidth = Math.min( MeasureSpec.getSize(requestedWidth), (int)width + maxWidth * 2 );
        currentWidth = Math.max( currentWidth, (int)width - maxWidth);

        super.onMeasure(
			MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY)
		);
        
        measured = true;
        // Wakes any thread waiting on this view's monitor for the first measurement.
        synchronized(this) {
            notifyAll();
        }
    }

    public void requestFreshAd() {
    	
        // When the state machine refuses a request, the call does nothing at all.
        if( stateMachine.canRequest() ) {
        	
        	// 현재상태를 로딩중으로 변경
            stateMachine.setState(AdStateMachine.LOADING);
            if(activityRef == null || activityRef.get() == null) {
                return;
            }
            
            // The container is created and added to the activity only once; later calls reuse the
            // weak reference.
            if(containerRef == null) {
                AdContainerView container = new AdContainerView(activityRef.get().getApplicationContext());
                activityRef.get().addContentView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                containerRef = new WeakReference(container);
            }

            removeAllViews();     
            
            // 로딩중 프로그레스 바
            ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            
            progressParams.addRule(CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressParams);
            addView(progressBar);
            
            // The shown ad is hidden and moved to staleAd so that the next result can hand it on.
            if( currentAd != null ) {
                currentAd.hide();
            }
            
            staleAd = currentAd;
            currentAd = null;
            if( pendingAd != null ) {

            	// 광고 갱신 횟수가 넘었는 경우
            	if(retryCount > MAX_AD_REFRESH_RETRIES) {
                    reportNoFill(6, "Question available but view is not visible.");
                    retryCount = 0;
                }
                else {
                    retryCount++;
                    AdSession nextAd = pendingAd;
                    pendingAd = null;
                    showAd(nextAd);
                }

            } else {
            	
            	// 광고 요청을 백그라운드 스레드에서 실행한다.
                AdFetcher adFetcher = new AdFetcher(this);
                (new Thread(adFetcher)).start();
            }
        }
    }

    public void setExpandDirection(int direction) {
        expandDirection = direction;
    }

    public void setListener(CaltetorStatusListener listener) {
        this.listener = listener;
    }
}
