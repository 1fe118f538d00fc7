/*
 * Runs one of many small deferred actions, chosen by an integer case number and applied to one
 * target object that each case casts to the type it needs. The cases cover relaunching an
 * activity, stepping spring animations once per frame, loading emoji font metadata, running an
 * audio capture and detection pass, and draining a serial task queue. Most other cases make a
 * single call on a view, layout manager or lifecycle object. Apart from the two final fields, all
 * state read and written lives on the targets or on static helpers.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.webkit.WebViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.lordatec.gstrings.SplashActivity;
import org.lordatec.gstrings.TunerActivity;

public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 27 have their own cases, and any other value treats
     * the target as an HttpURLConnection. A target of the wrong type for its case fails with
     * ClassCastException.
     */
    public final int taskId;
    public final Object target;

    public TaskDispatcher(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                Activity activity = (Activity) this.target;
                // A finishing activity is left alone. On API 28 and up the platform recreate() is
                // used directly.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreateHelper.mainHandler;
                    Method method = ActivityRecreateHelper.relaunchActivityMethod;
                    int i2 = Build.VERSION.SDK_INT;
                    if (i2 >= 28) {
                        activity.recreate();
                        return;
                    }
                    // The reflective relaunch is tried only when one of the stop-activity methods
                    // was found and, on API 26 or 27, the relaunch method was found too. Otherwise
                    // control falls through to the plain recreate() at the end.
                    if ((i2 != 26 && i2 != 27 || method != null)
                            && (ActivityRecreateHelper.legacyStopActivityMethod != null || ActivityRecreateHelper.stopActivityMethod != null)) {
                        // Any failure while relaunching falls back to a plain recreate()
                        try {
                            // The activity token and its main thread object must both be non-null.
                            // If either is null, the block is left and the plain recreate() below
                            // runs.
                            Object token = ActivityRecreateHelper.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ActivityRecreateHelper.mainThreadField.get(activity);
                                if (activityThread != null) {
                                    int i3;
                                    Application application2 = activity.getApplication();
                                    // The callbacks are registered before the relaunch, and a task
                                    // carrying them and the token is posted to the main handler.
                                    RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                                    application2.registerActivityLifecycleCallbacks(callbacks);
                                    handler.post(new BiTask(2, callbacks, token));
                                    // On API 26 and 27 the relaunch method is invoked reflectively
                                    // with the token and fixed zero, false and null arguments.
                                    // Below API 26, recreate() is called inside the same try block
                                    // instead.
                                    if (i2 == 26 || i2 == 27) {
                                        i3 = 1;
                                    } else {
                                        i3 = 0;
                                    }
                                    try {
                                        if (i3 != 0) {
                                            Integer num = Integer.valueOf(0);
                                            Boolean valueOf = Boolean.FALSE;
                                            method.invoke(activityThread, token, null, null, num, valueOf, null, null, valueOf, valueOf);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // This posts a task holding the application and the
                                        // callbacks whether or not the relaunch throws. A throw
                                        // then reaches the outer catch, so a failed reflective
                                        // relaunch still ends in the plain recreate().
                                        handler.post(new BiAction(2, application2, callbacks));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            }
            case 1: {
                // Runs one animation frame. Each animator in the frame handler's list is stepped
                // from its last frame time to now, and the frame callback is posted again while
                // any animator remains.
                AnimationFrameHandler frameHandler = (AnimationFrameHandler) ((AnimationFrameHandler) this.target).dispatcher.handler;
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = frameHandler.callbacks;
                // The first reading is used as every animator's frame time. The second is compared
                // with delayed start times to decide which animators may begin.
                long uptimeMillis3 = SystemClock.uptimeMillis();
                // Slots can be null when an animator finished earlier. Null slots are skipped here
                // and compacted only after the loop, so indices stay valid during iteration.
                for (int i4 = 0; i4 < arrayList.size(); i4++) {
                    SpringAnimator animator = (SpringAnimator) arrayList.get(i4);
                    if (animator != null) {
                        CompactArrayMap delayedStartTimes = frameHandler.delayedStartTimes;
                        Long startTime = (Long) delayedStartTimes.get(animator);
                        if (startTime != null) {
                            // Still waiting for its delayed start
                            if (startTime >= uptimeMillis3) {
                                continue;
                            }
                            // Once the delay has passed, the entry is removed so the check is not
                            // repeated on later frames.
                            delayedStartTimes.remove(animator);
                        }
                        long lastFrameTime = animator.lastFrameTime;
                        // A zero lastFrameTime marks an animator's first frame. Only the start
                        // time is recorded and the current value is applied, without stepping the
                        // spring.
                        if (lastFrameTime == 0L) {
                            animator.lastFrameTime = uptimeMillis;
                            animator.applyValue(animator.value);
                        } else {
                            animator.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimator.getFrameHandler().durationScale;
                            // Elapsed time is divided by the duration scale. For example, 16 ms at
                            // scale 0.5 steps the spring by 32 ms, and a scale of zero uses
                            // Integer.MAX_VALUE as the step.
                            long deltaT = durationScale == 0.0f ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean endRequested = animator.endRequested;
                            float pendingPosition = animator.pendingPosition;
                            boolean finished;
                            // An end request jumps straight to the final position, applying a
                            // pending position first, and marks the animator finished with zero
                            // velocity.
                            if (endRequested) {
                                // Float.MAX_VALUE is the marker for no pending position, so it is
                                // written back once the pending value has been consumed.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animator.spring.finalPosition = pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                }
                                animator.value = (float) animator.spring.finalPosition;
                                animator.velocity = 0.0f;
                                animator.endRequested = false;
                                finished = true;
                            } else {
                                SpringModel spring = animator.spring;
                                float f2 = animator.value;
                                float f3 = animator.velocity;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    // Step half way to the old target, then the rest to the pending one
                                    long j = deltaT / 2L;
                                    SpringState state = spring.step(f2, f3, j);
                                    SpringModel spring2 = animator.spring;
                                    spring2.finalPosition = animator.pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                    SpringState state2 = spring2.step(state.value, state.velocity, j);
                                    animator.value = state2.value;
                                    animator.velocity = state2.velocity;
                                } else {
                                    SpringState state = spring.step(f2, f3, deltaT);
                                    animator.value = state.value;
                                    animator.velocity = state.velocity;
                                }
                                // Clamps the stepped value into the range from -Float.MAX_VALUE to
                                // Float.MAX_VALUE before the rest check.
                                float f4 = animator.value = Math.min(animator.value = Math.max(animator.value, -Float.MAX_VALUE),
                                        Float.MAX_VALUE);
                                float velocity = animator.velocity;
                                SpringModel spring3 = animator.spring;
                                spring3.getClass();
                                // The animation is finished only when the speed is under
                                // velocityThreshold and the distance to finalPosition is under
                                // valueThreshold. It then snaps to the final position.
                                if (!(Math.abs(velocity) < spring3.velocityThreshold) || !(Math.abs(f4 - (float) spring3.finalPosition) < spring3.valueThreshold)) {
                                    finished = false;
                                } else {
                                    animator.value = (float) animator.spring.finalPosition;
                                    animator.velocity = 0.0f;
                                    finished = true;
                                }
                            }
                            // Clamps again because the end-request path skipped the clamp above,
                            // then applies the value.
                            animator.applyValue(animator.value = Math.max(animator.value = Math.min(animator.value, Float.MAX_VALUE), -Float.MAX_VALUE));
                            if (finished) {
                                // A finished animator is marked not running and dropped from the
                                // delayed-start table. Its callback slot is set to null rather
                                // than removed, so the outer loop's index into the same list is
                                // not shifted, and listDirty makes the compaction below run.
                                ArrayList endListeners = animator.endListeners;
                                animator.running = false;
                                AnimationFrameHandler handler2 = SpringAnimator.getFrameHandler();
                                handler2.delayedStartTimes.remove(animator);
                                ArrayList callbacks2 = handler2.callbacks;
                                int indexOf = callbacks2.indexOf(animator);
                                if (indexOf >= 0) {
                                    callbacks2.set(indexOf, null);
                                    handler2.listDirty = true;
                                }
                                // Resetting lastFrameTime to zero makes a restarted animator take
                                // the first-frame branch again.
                                animator.lastFrameTime = 0L;
                                for (int i2 = 0; i2 < endListeners.size(); i2++) {
                                    if (endListeners.get(i2) != null) {
                                        throw ErrorUtils.unexpectedElement(i2, endListeners);
                                    }
                                }
                                // Null listener entries are removed from the end backwards so that
                                // removals do not shift the indices still to be visited.
                                for (int i2 = endListeners.size() - 1; i2 >= 0; i2--) {
                                    if (endListeners.get(i2) == null) {
                                        endListeners.remove(i2);
                                    }
                                }
                            }
                        }
                    }
                }
                if (frameHandler.listDirty) {
                    // Removes the null slots left by finished animators, walking from the end so
                    // removals do not skip entries.
                    for (int size = arrayList.size() - 1; size >= 0; size--) {
                        if (arrayList.get(size) == null) {
                            arrayList.remove(size);
                        }
                    }
                    // On API 33 and up the duration-scale listener is unregistered once no
                    // animators remain.
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        frameHandler.durationScaleListener.unregister();
                    }
                    frameHandler.listDirty = false;
                }
                // The next frame is requested only while animators remain, so the frame chain
                // stops by itself when the list empties.
                if (arrayList.size() > 0) {
                    FrameScheduler scheduler = frameHandler.scheduler;
                    TaskDispatcher frameRunnable = frameHandler.frameRunnable;
                    ((Choreographer) scheduler.choreographer).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
                }
                return;
            }
            case 2:
                ((CarouselLayoutManager) this.target).o0();
                return;
            case 3:
                ((StateToggle) this.target).apply(true);
                return;
            case 4:
                ((androidx.activity.a) this.target).invalidateOptionsMenu();
                return;
            case 5: {
                PendingActionHolder holder = (PendingActionHolder) this.target;
                Runnable runnable = holder.pendingAction;
                // The action runs once and is then cleared. If it throws, pendingAction is still
                // set when the exception leaves.
                if (runnable != null) {
                    runnable.run();
                    holder.pendingAction = null;
                }
                return;
            }
            case 6:
                PostedCallback.invoke((PostedCallback) this.target);
                return;
            case 7: {
                DropdownIconDelegate delegate = (DropdownIconDelegate) this.target;
                // The popup state is passed to setPopupState before it is stored, so that call
                // still sees the previous popupShowing value.
                boolean popupShowing = delegate.autoCompleteView.isPopupShowing();
                delegate.setPopupState(popupShowing);
                delegate.popupShowing = popupShowing;
                return;
            }
            case 8: {
                // Loads emoji metadata: fetch the font, build a typeface and a metadata repository
                // from the mapped font file, then report to the load callback under the lock and
                // clean up.
                FontMetadataLoader loader = (FontMetadataLoader) this.target;
                synchronized (loader.lock) {
                    // Without a callback the case returns at once, and cleanUp is not called.
                    if (loader.loadCallback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontResult fontResult = loader.fetchFont();
                    int i5 = fontResult.resultCode;
                    if (i5 == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero result code, including 2, is thrown here and reaches the
                    // callback through onFailed.
                    if (i5 != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + i5 + ")");
                    }
                    EmojiMetadataRepo repo;
                    Method traceMethod = TraceHelper.traceMethod;
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        FontProviderHelper providerHelper = loader.fontProviderHelper;
                        Context context = loader.context;
                        providerHelper.getClass();
                        FontResult[] fontResults = new FontResult[]{fontResult};
                        TypefaceImpl typefaceImpl = TypefaceCompatHelper.impl;
                        TraceUtils.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceCompatHelper.impl.createFromFontInfo(context, fontResults, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FileMapUtils.mapFile(loader.context, fontResult.uri);
                        // Both the mapped buffer and the typeface must be non-null before the
                        // repository is built.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            repo = new EmojiMetadataRepo(typeface, MetadataListReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock and may be null by now, in which
                    // case the repository is dropped.
                    synchronized (loader.lock) {
                        MetadataLoadCallback callback = loader.loadCallback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.cleanUp();
                    return;
                } catch (Throwable th) {
                    failure = th;
                }
                synchronized (loader.lock) {
                    MetadataLoadCallback callback = loader.loadCallback;
                    if (callback != null) {
                        callback.onFailed(failure);
                    }
                }
                loader.cleanUp();
                return;
            }
            case 9:
                ((TickCounter) this.target).count++;
                return;
            case 10: {
                FallbackCallback fallbackCallback = (FallbackCallback) this.target;
                CronetTracer.beginSection("Cronet JavaUrlRequest.AsyncUrlRequestCallback#executeOnFallbackExecutor  onFailed running callback");
                // The trace section is ended on both paths. If ending it fails after the callback
                // threw, that error is attached as suppressed and the callback's throwable is
                // rethrown.
                try {
                    fallbackCallback.run();
                } catch (Throwable th) {
                    try {
                        Trace.endSection();
                    } catch (Throwable e) {
                        th.addSuppressed(e);
                    }
                    throw th;
                }
                Trace.endSection();
                return;
            }
            case 11: {
                TrafficInfoReporter reporter = (TrafficInfoReporter) this.target;
                // Only a RuntimeException while logging is caught and written to the log at info
                // level; other throwables propagate to the caller.
                try {
                    UrlRequestSession session = reporter.request;
                    session.logger.logTrafficInfo(session.engineId, reporter.buildTrafficInfo());
                } catch (RuntimeException e2) {
                    Log.i("ak0", "Error while trying to log CronetTrafficInfo: ", e2);
                }
                return;
            }
            case 12:
                drainQueue();
                return;
            case 13:
                MaterialButton.a((MaterialButton) this.target);
                return;
            case 14: {
                ProcessLifecycleTracker tracker = (ProcessLifecycleTracker) this.target;
                androidx.lifecycle.a registry = tracker.registry;
                // ON_PAUSE is dispatched when no activity is resumed. ON_STOP is dispatched only
                // when none is started and pauseSent is set, so from here it always follows a
                // pause.
                if (tracker.resumedCounter == 0) {
                    tracker.pauseSent = true;
                    registry.d(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCounter == 0 && tracker.pauseSent) {
                    registry.d(LifecycleEvent.ON_STOP);
                    tracker.stopSent = true;
                }
                return;
            }
            case 15:
                ((PendingWork) this.target).perform();
                return;
            case 16: {
                SettleCallback settleCallback = (SettleCallback) this.target;
                // posted is cleared first. While the drag helper is still settling, settleTo is
                // called again with the same target state.
                settleCallback.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) settleCallback.behavior;
                DragHelper dragHelper = behavior.i;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settleCallback.settleTo(settleCallback.targetState);
                } else if (behavior.h == 2) {
                    behavior.t(settleCallback.targetState);
                }
                return;
            }
            case 17: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                String str2 = SplashActivity.TAG;
                if (!splashActivity.isFinishing()) {
                    Intent intent = new Intent(splashActivity, TunerActivity.class);
                    // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION. Together with
                    // overridePendingTransition(0, 0) after finish(), it removes the transition
                    // animations between the two activities.
                    intent.addFlags(65536);
                    splashActivity.startActivity(intent, null);
                    splashActivity.finish();
                    splashActivity.overridePendingTransition(0, 0);
                }
                return;
            }
            case 18: {
                View view = ((ViewWrapper) this.target).view;
                // The view is detached only when its parent is a ViewGroup; a null or other parent
                // leaves it untouched.
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                return;
            }
            case 19:
                ((TextInputLayout) this.target).e.requestLayout();
                return;
            case 20: {
                AudioWorker worker = (AudioWorker) this.target;
                // -19 is THREAD_PRIORITY_URGENT_AUDIO, so the capture loop on this thread is not
                // starved by other work.
                android.os.Process.setThreadPriority(-19);
                AudioRecord audioRecord = null;
                AudioTrack silentTrack = null;
                AudioTrack highBeep = null;
                AudioTrack lowBeep = null;
                try {
                    audioRecord = AudioWorker.createRecorder();
                    // A state other than STATE_INITIALIZED (1), or no recorder at all, posts a
                    // fatal "unsupported" result and ends the task.
                    if (audioRecord == null || audioRecord.getState() != 1) {
                        AudioResult result = new AudioResult();
                        result.ok = false;
                        result.fatal = true;
                        result.errorCode = "unsupported";
                        worker.handler.post(new PostedTask(10, worker, result));
                        AudioWorker.releaseRecorder(audioRecord);
                        return;
                    }
                    highBeep = AudioWorker.createBeepTrack(0.6f);
                    lowBeep = AudioWorker.createBeepTrack(0.15f);
                    // Both beep tracks are required. If either is missing, a non-fatal "beep_init"
                    // result is posted and whatever was created is released.
                    if (highBeep == null || lowBeep == null) {
                        AudioResult result = new AudioResult();
                        result.ok = false;
                        result.errorCode = "beep_init";
                        worker.handler.post(new PostedTask(10, worker, result));
                        AudioWorker.releaseRecorder(audioRecord);
                        AudioWorker.releaseTrack(highBeep);
                        AudioWorker.releaseTrack(lowBeep);
                        return;
                    }
                    // The silent track is optional: a null track only skips the restart step
                    // below.
                    silentTrack = AudioWorker.createBeepTrack(0.0f);
                    audioRecord.startRecording();
                    // 3 is RECORDSTATE_RECORDING. If recording did not actually start, a fatal
                    // "unsupported" result is posted instead of running detection.
                    if (audioRecord.getRecordingState() == 3) {
                        if (silentTrack != null) {
                            // Restart the silent track; failures here are ignored
                            try {
                                silentTrack.stop();
                                silentTrack.reloadStaticData();
                                silentTrack.play();
                            } catch (Exception ignored) {
                            }
                        }
                        AudioResult result = worker.runDetection(audioRecord, highBeep, lowBeep);
                        // A null result, or cancellation during detection, posts nothing to the
                        // handler.
                        if (result != null && !worker.cancelled) {
                            AudioWorker.finishResult(result);
                            worker.handler.post(new PostedTask(10, worker, result));
                        }
                    } else {
                        AudioResult result = new AudioResult();
                        result.ok = false;
                        result.fatal = true;
                        result.errorCode = "unsupported";
                        worker.handler.post(new PostedTask(10, worker, result));
                    }
                    // All four audio objects are released on every exit, including the normal path
                    // here and both catch paths below.
                    AudioWorker.releaseRecorder(audioRecord);
                    AudioWorker.releaseTrack(silentTrack);
                    AudioWorker.releaseTrack(highBeep);
                    AudioWorker.releaseTrack(lowBeep);
                    return;
                } catch (Exception e3) {
                    try {
                        if (!worker.cancelled) {
                            AudioResult result = new AudioResult();
                            result.ok = false;
                            result.errorCode = "exception";
                            worker.handler.post(new PostedTask(10, worker, result));
                        }
                    } finally {
                        AudioWorker.releaseRecorder(audioRecord);
                        AudioWorker.releaseTrack(silentTrack);
                        AudioWorker.releaseTrack(highBeep);
                        AudioWorker.releaseTrack(lowBeep);
                    }
                    return;
                } catch (Throwable th) {
                    AudioWorker.releaseRecorder(audioRecord);
                    AudioWorker.releaseTrack(silentTrack);
                    AudioWorker.releaseTrack(highBeep);
                    AudioWorker.releaseTrack(lowBeep);
                    throw th;
                }
            }
            case 21: {
                View view2 = (View) this.target;
                ((InputMethodManager) view2.getContext().getSystemService(InputMethodManager.class)).showSoftInput(view2, 1);
                return;
            }
            case 22: {
                WebViewCompat.WebViewStartUpCallback startUpCallback = (WebViewCompat.WebViewStartUpCallback) this.target;
                Uri uri = WebViewCompat.a;
                startUpCallback.onSuccess(new BasicStartUpResult(22));
                return;
            }
            case 23: {
                EmojiMetadataRepo repo = (EmojiMetadataRepo) this.target;
                ((TaskExecutor) repo.executor).submit(new WrappedTask(13, repo));
                return;
            }
            case 24:
                ((ads_mobile_sdk.fh2) this.target).c();
                return;
            case 25:
                ((ads_mobile_sdk.h02) this.target).c();
                return;
            case 26:
                ads_mobile_sdk.jt1.a((ads_mobile_sdk.jt1) this.target);
                return;
            case 27:
                ((ads_mobile_sdk.ls0) this.target).b();
                return;
            // Any taskId without its own case disconnects the target connection.
            default:
                ((HttpURLConnection) this.target).disconnect();
                return;
        }
    }

    /**
     * Runs a serial executor's queued tasks one after another on the current thread. isActive,
     * guarded by the tasks lock, lets only one drain run at a time: a call made while one is
     * active returns at once. Each task is polled under the lock and isActive drops to false when
     * the queue comes up empty, so a later enqueue can start a fresh drain.
     */
    private final void drainQueue() {
        Runnable runnable;
        SerialExecutor serialExecutor = (SerialExecutor) this.target;
        synchronized (serialExecutor.tasks) {
            if (serialExecutor.isActive) {
                return;
            }
            // pollFirst returns null on an empty queue, which leaves isActive false and skips the
            // loop.
            runnable = (Runnable) serialExecutor.tasks.pollFirst();
            serialExecutor.isActive = runnable != null;
        }
        while (runnable != null) {
            try {
                runnable.run();
            } catch (Throwable th) {
                // Hand the remaining tasks back to the delegate before rethrowing
                synchronized (serialExecutor.tasks) {
                    serialExecutor.isActive = false;
                    try {
                        // A RejectedExecutionException is swallowed so the task's own throwable is
                        // the one rethrown. The remaining tasks then stay queued for a later
                        // drain.
                        serialExecutor.delegate.execute(serialExecutor.scheduleNext);
                    } catch (RejectedExecutionException unused) {
                    }
                }
                throw th;
            }
            synchronized (serialExecutor.tasks) {
                // The next task is taken under the same lock that enqueuers use, so a task added
                // after the queue empties is never stranded while isActive is still true.
                runnable = (Runnable) serialExecutor.tasks.pollFirst();
                serialExecutor.isActive = runnable != null;
            }
        }
    }
}
