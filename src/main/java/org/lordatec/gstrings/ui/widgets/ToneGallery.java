/*
 * Horizontal tone picker that draws 84 note labels, seven octaves of twelve, along a curve: labels
 * near the center are drawn large and spread out, and labels toward the edges shrink and crowd
 * together. onDraw rebuilds the paints, glyph paths, widths and each tone's center position, as a
 * fraction of contentWidth, whenever layoutDirty is set by a size or setting change, and only then
 * sets ready. Touch input drags, taps or flings scrollX. computeScroll drives the Scroller and,
 * through the scrollState values, re-centres the selected tone after a fling or tap before
 * broadcasting it. The chosen index goes to every registered ToneSelectedListener and is saved
 * under SELECTED_TONE.
 */
package org.lordatec.gstrings.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import org.lordatec.gstrings.R;
import org.lordatec.gstrings.TunerApp;
import org.lordatec.gstrings.ui.widgets.gl.GadgetSurfaceView;

import unnamed.AccessibilityHelper;
import unnamed.ComponentRegistry;
import unnamed.ErrorLog;
import unnamed.GadgetHost;
import unnamed.LayoutSizes;
import unnamed.LayoutSlot;
import unnamed.Registrable;
import unnamed.SettingsListener;
import unnamed.StringUtil;
import unnamed.TalkBackDelegate;
import unnamed.TextSizing;
import unnamed.ToneLabel;
import unnamed.ToneSelectedListener;
import unnamed.ToneSelectionSource;
import unnamed.UiTheme;

public class ToneGallery extends View implements SettingsListener, ToneSelectionSource {
    /**
     * Marks, for each of the twelve names in a NOTE_NAMES row, whether the tone gets a sharp mark;
     * true at positions 1, 4, 6, 9 and 11, counted from A at position 0.
     */
    public static final boolean[] SHARP_FLAGS = {
            false, true,
            false, false, true,
            false, true,
            false, false, true,
            false, true,
    };
    /**
     * One row of twelve names per TONE_NAMES setting value, starting from A; the row index is
     * toneNamesMode. In rows 0 to 2 sharp tones reuse the natural name and get their mark from
     * SHARP_PATH; with row 3 selected the mark is hidden on screen.
     */
    public static final String[][] NOTE_NAMES = {
            {"A", "A", "B", "C", "C", "D", "D", "E", "F", "F", "G", "G"},
            {"A", "A", "H", "C", "C", "D", "D", "E", "F", "F", "G", "G"},
            {"La", "La", "Si", "Do", "Do", "Re", "Re", "Mi", "Fa", "Fa", "Sol", "Sol"},
            {"Dha", "kNi", "Ni", "Sa", "kRe", "Re", "kGa", "Ga", "Ma", "TM\u00e1", "Pa", "kDha"},
    };
    /**
     * Indexed octave * 12 + name index, so index 0 is A of the lowest octave and 83 is G sharp of
     * the highest; refilled on each layout rebuild in onDraw.
     */
    public static final ToneLabel[] TONES = new ToneLabel[84];
    /**
     * One glyph outline per name; all seven octave entries of a name share the same Path object.
     */
    public static final Path[] NAME_PATHS = new Path[12];
    public static final Path SHARP_PATH = new Path();
    /**
     * Outlines for digits 0 to 7; eight are needed because tones from C upward show the octave
     * index plus one, so the highest octave reaches 7.
     */
    public static final Path[] DIGIT_PATHS = new Path[8];

    public final int sidePadding;
    public final int maxFlingVelocity;
    public final int minFlingVelocity;

    /**
     * Finger x in pixels and the content fraction under it at ACTION_DOWN; a drag keeps that
     * content fraction under the finger.
     */
    public float touchDownX;
    public float touchDownPosition;
    public final Scroller scroller;
    public VelocityTracker velocityTracker;
    public int toneNamesMode;
    /**
     * Scroll offset in pixels between 0 and maxScrollX; scrollX / contentWidth is the content
     * fraction shown at the view center.
     */
    public int scrollX;
    public int maxScrollX;
    public int labelPadding;
    public int viewWidth;
    public int viewHeight;
    public int textSize;
    /**
     * Distance in pixels from the center of tone 0 to the center of tone 83 on an unscaled
     * straight line; every positionPc is a fraction of it.
     */
    public float contentWidth;
    /**
     * Content fraction reached curveScale pixels from the center, set from how many tones should
     * fit on each side.
     */
    public float spreadFactor;
    public float curveScale;
    public final Path drawPath = new Path();
    public final Matrix scaleMatrix = new Matrix();
    public Paint normalPaint;
    public Paint accentPaint;
    public Paint selectedPaint;
    public boolean sharpMarkHidden;
    public boolean layoutDirty;
    public boolean ready;
    /**
     * 0 idle, 1 touched without moving, 2 dragging, 3 flinging, 4 gliding to a tone before
     * broadcasting it.
     */
    public int scrollState;
    /**
     * Tone found under a tap at ACTION_DOWN, or -1 when no tap is pending.
     */
    public int pendingTone;
    public int selectedTone;
    public boolean useAccentColor;

    public ToneGallery(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.style.Widget);
        useAccentColor = false;
        ready = false;
        scrollState = 0;
        pendingTone = -1;
        // Restores the last saved selection; its scroll position is set once onDraw has built the
        // tone positions.
        selectedTone = (Integer) TunerApp.settings.get("SELECTED_TONE");

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);

        Resources res = context.getResources();
        sidePadding = (int) (res.getDimensionPixelSize(R.dimen.tone_gallery_side_padding) * 1.33f);

        AccessibilityHelper.setDelegate(this, new TalkBackDelegate(6, this));
    }

    /**
     * Notifies every registered ToneSelectedListener first, then saves the index under
     * SELECTED_TONE.
     */
    public static void broadcastTone(int idxTone) {
        for (Object listener : ComponentRegistry.getAll(ToneSelectedListener.class, false))
            ((ToneSelectedListener) listener).onToneSelected(idxTone);
        TunerApp.settings.put("SELECTED_TONE", idxTone, true);
    }

    /**
     * Maps a pixel x to the content fraction drawn there, the inverse of the curve used in onDraw:
     * with d the distance from the center in units of curveScale, the offset from scrollPc is
     * spreadFactor / 2 * (d * d + d). At the center the result is scrollPc; at center +
     * curveScale, d = 1 and the result is scrollPc + spreadFactor. x is clamped to the view, the
     * result is not clamped to 0..1.
     */
    public final float computeToneX(int x, float scrollPc) {
        x = Math.max(0, x);
        x = Math.min(viewWidth, x);

        int side = x >= viewWidth / 2f ? 1 : -1;
        float d = Math.abs(x - viewWidth / 2f) / curveScale;
        float transformed = side * (d * d + d);
        return spreadFactor / 2f * transformed + scrollPc;
    }

    /**
     * The three scroll metrics report scrollX against a range of maxScrollX with one view width
     * visible.
     */
    @Override
    public final int computeHorizontalScrollExtent() {
        return viewWidth;
    }

    @Override
    public final int computeHorizontalScrollOffset() {
        return scrollX;
    }

    @Override
    public final int computeHorizontalScrollRange() {
        return maxScrollX;
    }

    /**
     * While the Scroller runs, each frame moves scrollX, keeps it in range and moves selectedTone
     * to the tone nearest the center; postInvalidate keeps the frames coming.
     */
    @Override
    public final void computeScroll() {
        Scroller s = scroller;
        if (s.computeScrollOffset()) {
            scrollX = Math.max(0, Math.min(maxScrollX, s.getCurrX()));
            snapToNearestTone();
            postInvalidate();
            return;
        }

        // After a fling ends, glide the exact center of the tone it stopped near into the middle;
        // state 4 then waits for that glide.
        if (scrollState == 3) {
            int dx = (int) (TONES[selectedTone].positionPc * contentWidth + 0.5f) - scrollX;
            scrollByPixels(dx);
            scrollState = 4;

        } else if (scrollState == 4) {
            scrollState = 0;
            snapToNearestTone();
            broadcastTone(selectedTone);
        }
    }

    /**
     * Jumps straight to a tone without animation; an index outside 0..83 is reported and ignored.
     */
    public final void selectTone(int idxTone) {
        if (idxTone < 0 || idxTone >= 84) {
            ErrorLog.report(StringUtil.concat("FixMe: idxTone=", idxTone));
            return;
        }

        boolean scrollerAborted = false;
        boolean toneChanged = false;
        Scroller s = scroller;
        if (!s.isFinished()) {
            s.abortAnimation();
            scrollerAborted = true;
        }

        // A changed tone needs a redraw even when no animation was running, so it reuses the abort
        // flag.
        if (selectedTone != idxTone) {
            toneChanged = true;
            scrollerAborted = true;
        }
        selectedTone = idxTone;

        // Before the first layout the positions do not exist; onDraw then centers selectedTone
        // itself.
        if (ready) scrollX = (int) (TONES[selectedTone].positionPc * contentWidth);
        if (scrollerAborted && ready) postInvalidate();
        if (toneChanged) broadcastTone(idxTone);
        // Saved even when unchanged; when the tone changed, broadcastTone has already saved it
        // once.
        TunerApp.settings.put("SELECTED_TONE", idxTone, true);
    }

    @Override
    public final boolean isOpaque() {
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        //
        // Init/reinit stuff
        //

        ToneLabel[] _TONES = TONES;

        // Rebuilds paints, glyph paths, widths and positions on the first draw after a size or
        // setting change.
        if (layoutDirty) {
            Path[] _NAME_PATHS = NAME_PATHS;

            // Fetch typeface
            Typeface typeface = UiTheme.getTypeface();

            // Fetch colors, set typefaces and styles for paints
            normalPaint = new Paint();
            normalPaint.setAntiAlias(true);
            normalPaint.setStyle(Paint.Style.FILL);
            normalPaint.setColor(UiTheme.current.textColor);
            normalPaint.setTypeface(typeface);

            accentPaint = new Paint();
            accentPaint.setAntiAlias(true);
            accentPaint.setStyle(Paint.Style.FILL);
            accentPaint.setColor(UiTheme.current.accentColor);
            accentPaint.setTypeface(typeface);

            selectedPaint = useAccentColor ? accentPaint : normalPaint;

            // Calc text sizes
            textSize = (int) (viewHeight * 0.66f + 0.5f);
            // Digits and sharp get half the label height and the padding a quarter of the digit
            // height: for a view 60 px high, textSize is 40, numberSize 20 and labelPadding 5.
            float fLabelSize = TextSizing.forHeight(typeface, textSize);
            int numberSize = (int) (textSize * 0.5f + 0.5f);
            float fNumberSize = numberSize;
            float fTextSize = TextSizing.forHeight(typeface, fNumberSize);
            labelPadding = (int) (fNumberSize * 0.25f + 0.5f);

            // Init temporary rect
            RectF rect = new RectF();

            // Load and measure sharp mark
            normalPaint.setTextSize(fTextSize);
            // The outline is made with its baseline at the origin, then closed and measured to get
            // the sharp's width.
            normalPaint.getTextPath("#", 0, 1, 0, 0, SHARP_PATH);
            SHARP_PATH.close();
            SHARP_PATH.computeBounds(rect, true);
            int maxSharpWidth = (int) (rect.width() + 0.5f);

            // Load and measure digits
            normalPaint.setTextSize(fTextSize);
            int[] maxDigitWidths = new int[DIGIT_PATHS.length];
            for (int octave = 0; octave <= 7; octave++) {
                Path[] _DIGIT_PATHS = DIGIT_PATHS;
                _DIGIT_PATHS[octave] = new Path();
                normalPaint.getTextPath(Integer.toString(octave), 0, 1, 0, 0, _DIGIT_PATHS[octave]);
                _DIGIT_PATHS[octave].close();
                _DIGIT_PATHS[octave].computeBounds(rect, true);
                maxDigitWidths[octave] = (int) (rect.width() + 0.5f);
            }

            // Load labels, digits and collect info to show
            contentWidth = 0;
            // The name row chosen in settings; row 3 hides the sharp mark.
            toneNamesMode = (Integer) TunerApp.settings.get("TONE_NAMES");
            sharpMarkHidden = toneNamesMode == 3;
            normalPaint.setTextSize(fLabelSize);
            for (int tone = 0; tone < 12; tone++) {
                Path path = _NAME_PATHS[tone] = new Path();
                String name = NOTE_NAMES[toneNamesMode][tone];
                normalPaint.getTextPath(name, 0, name.length(), 0, 0, path);
                path.close();

                // Measure label
                path.computeBounds(rect, true);

                // Create tone descriptors
                for (int idxOctave = 0; idxOctave < 7; idxOctave++) {
                    // Tones from C upward, name index 3 and later, show the octave index plus one,
                    // so the digit changes at C: index 0 is labeled A0 and index 3 is C1.
                    int digitIdxOffset = tone >= 3 ? 1 : 0;
                    int digitIdx = idxOctave + digitIdxOffset;
                    TONES[idxOctave * 12 + tone] = new ToneLabel();
                    TONES[idxOctave * 12 + tone].namePath = path;
                    TONES[idxOctave * 12 + tone].octavePath = DIGIT_PATHS[digitIdx];
                    TONES[idxOctave * 12 + tone].sharpPath = SHARP_FLAGS[tone] ? SHARP_PATH : null;
                    TONES[idxOctave * 12 + tone].nameWidth = (int) (rect.width() + 0.5f);
                    // Slot width is the name, the padding, then room for whichever of the digit
                    // and sharp mark is wider, since the sharp is drawn above the digit at the
                    // same x.
                    TONES[idxOctave * 12 + tone].width = TONES[idxOctave * 12 + tone].nameWidth + labelPadding
                            + (SHARP_FLAGS[tone]
                            ? Math.max(maxSharpWidth, maxDigitWidths[digitIdx])
                            : maxDigitWidths[digitIdx]);
                    // Each tone also adds one numberSize gap after it.
                    contentWidth = contentWidth + TONES[idxOctave * 12 + tone].width + fNumberSize;
                }
            }

            // Calc total range for scroll and positions of tones
            contentWidth -= TONES[0].width / 2;
            // Removing half of the first and last widths and the final gap leaves the distance
            // between the centers of tone 0 and tone 83, so tone 83 sits at about 1.0 and scrollX
            // near maxScrollX centers it.
            contentWidth = contentWidth - TONES[83].width / 2 - fNumberSize;
            maxScrollX = (int) (contentWidth + 0.5f);

            // curPixelPos only sums label widths for the average below; positions use
            // curPercentPos.
            int curPixelPos = TONES[0].width;
            // Calc first tone position
            TONES[0].positionPc = 0;
            // Calc half width of the first tone in percents
            TONES[0].halfWidthPc = TONES[0].width * 0.5f / contentWidth;

            float curPercentPos = 0;
            // Each center lies half the previous width, one gap and half the current width after
            // the previous center; dividing by contentWidth turns it into a fraction.
            for (int idx = 1; idx < 84; idx++) {
                // Calc middle of current tone in pixels
                curPercentPos += TONES[idx - 1].width / 2f;
                curPercentPos += fNumberSize;
                curPercentPos += (float) TONES[idx].width / 2f;

                // Calc middle of current tone in percents
                TONES[idx].positionPc = curPercentPos / contentWidth;
                // Calc half width of current tone in percents
                TONES[idx].halfWidthPc = TONES[idx].width * 0.5f / contentWidth;
                // Sum widths of all tones
                curPixelPos += TONES[idx].width;
            }

            // Visible tone count is the view width over the average label width, forced odd so one
            // tone sits in the middle and kept within 5 to 11: 720 px over 60 px gives 12, then
            // 13, then 11.
            int avgWidth = curPixelPos / 84;
            int visibleTones = (int) ((float) viewWidth / avgWidth + 0.1f);
            if ((visibleTones % 2) == 0) visibleTones++;
            visibleTones = Math.max(5, visibleTones);
            visibleTones = Math.min(11, visibleTones);
            // spreadFactor spans (visibleTones - 1) / 2 pitches of average label width plus
            // numberSize, so that many tones fit between the center and curveScale pixels to
            // either side.
            spreadFactor = ((visibleTones - 1) / 2.0f) * ((avgWidth + numberSize) / contentWidth);

            // Half the width minus the side padding and a sixth of the average width, leaving room
            // for half a label drawn at the smallest scale of 0.33.
            curveScale = viewWidth / 2f - sidePadding - avgWidth * 0.33f / 2;

            // Mark stuff as ready for use
            scrollX = (int) (TONES[selectedTone].positionPc * contentWidth);
            // scrollX was just set to center selectedTone; touch input is ignored until ready is
            // set.
            ready = true;
            layoutDirty = false;
        }

        //
        // Do drawing
        //

        // Calc scroll position in percents
        float scrollPc = scrollX / contentWidth;

        // Calc visible range in percents
        float visibleLeftPc = Math.max(0, computeToneX(0, scrollPc));
        // Together with the line above, finds the content fractions shown at the two view edges,
        // clamped to 0..1.
        float visibleRightPc = Math.min(1, computeToneX(viewWidth, scrollPc));

        // Calc of visible data
        int idxVisibleTonesStart = Math.max(0, (int) (visibleLeftPc * 84) - 1);
        // Index range guessed as if tones were evenly spaced, widened by one before and two after;
        // the per-tone checks below drop tones fully outside.
        int idxVisibleTonesEnd = Math.min(83, (int) (visibleRightPc * 84) + 2);
        if (idxVisibleTonesStart > idxVisibleTonesEnd)
            ErrorLog.report(StringUtil.concatPair(idxVisibleTonesStart, idxVisibleTonesEnd,
                    "idxVisibleTonesStart=", ", idxVisibleTonesEnd="));

        Path drawPath = this.drawPath;
        Matrix scaleMatrix = this.scaleMatrix;
        // Evaluates to 1; added to labelPadding for the vertical offsets below.
        float accentLineOffset = (1 * 0f + 1);

        // Draw visible tones
        for (int idxTone = idxVisibleTonesStart; idxTone <= idxVisibleTonesEnd; idxTone++) {
            float scale;
            // Skip tones whose whole slot lies outside the visible fractions.
            if ((_TONES[idxTone].positionPc + _TONES[idxTone].halfWidthPc) <= visibleLeftPc)
                continue;
            if ((_TONES[idxTone].positionPc - _TONES[idxTone].halfWidthPc) >= visibleRightPc)
                continue;

            // Use sqrt() here so label grows up to center and down to edges
            scale = (float) (Math.sqrt(Math.abs(_TONES[idxTone].positionPc - scrollPc) * 2f / spreadFactor * 4f + 1f) - 1.0f) / 2;
            // Scale is 1.0 at the center, about 0.59 at d = 0.62 and 0.33 at d = 1.
            scale = 0.33f + (0.66999996f * (1f - scale)); // 0.33f - smallest size, 0.33f + 0.67f - biggest size
            scaleMatrix.setScale(scale, scale);

            // Each tone's translations are undone by restore at the end of the loop body.
            canvas.save();

            // Stretch graph to edges
            float pcWhere = _TONES[idxTone].positionPc;
            if (pcWhere < 0 || pcWhere > 1)
                throw new RuntimeException("pcWhere=" + pcWhere);
            float side = pcWhere >= scrollPc ? 1 : -1;
            // Same d as the scale, turned into a pixel offset of d * curveScale from the view
            // center.
            float d = (float) (Math.sqrt(Math.abs(pcWhere - scrollPc) * 2f / spreadFactor * 4f + 1f) - 1.0f) / 2.0f;
            float transformed = side * d * curveScale;
            float tx = viewWidth / 2f + transformed;
            // The center is rounded to a whole pixel, then moved left by half the scaled slot
            // width so the slot is centered there.
            tx = (int) (tx + 0.5f);
            tx = tx - _TONES[idxTone].width / 2f * scale;
            // Baseline sits half a textSize below the middle, raised by half the scaled padding
            // plus accentLineOffset.
            float ty = viewHeight / 2f;
            ty += textSize / 2f;
            ty = ty - (float) (labelPadding + accentLineOffset) * scale / 2;
            canvas.translate(tx, ty);

            // Draw name
            _TONES[idxTone].namePath.transform(scaleMatrix, drawPath);
            // Paths are built at unit scale with the baseline at the origin, so the matrix scales
            // each into the reused drawPath before drawing; the selected tone uses selectedPaint.
            canvas.drawPath(drawPath, idxTone == selectedTone ? selectedPaint : normalPaint);

            // Draw number
            tx = (_TONES[idxTone].nameWidth + labelPadding) * scale;
            ty = (labelPadding + accentLineOffset) * scale / 2;
            canvas.translate(tx, ty);
            _TONES[idxTone].octavePath.transform(scaleMatrix, drawPath);
            canvas.drawPath(drawPath, idxTone == selectedTone ? selectedPaint : normalPaint);

            if (_TONES[idxTone].sharpPath != null) {
                // Draw sharp
                if (!sharpMarkHidden) {
                    tx = 0;
                    // Moves up from the digit's baseline by half a textSize plus twice the padding
                    // offset, scaled, so the sharp sits above the digit.
                    ty = (-textSize / 2f) - (labelPadding + accentLineOffset) * 2f;
                    ty *= scale;
                    canvas.translate(tx, ty);
                    _TONES[idxTone].sharpPath.transform(scaleMatrix, drawPath);
                    canvas.drawPath(drawPath, idxTone == selectedTone ? selectedPaint : normalPaint);
                }
            }

            canvas.restore();
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height always comes from the TONE_GALLERY layout slot, whatever the parent asked; width
        // follows the parent's spec.
        int height = LayoutSizes.heightOf(LayoutSlot.TONE_GALLERY);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Zero sizes leave the previous size and layout in place.
        if (width == 0 || height == 0)
            return;

        // Only a real change marks the layout for rebuilding on the next onDraw.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            layoutDirty = true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there are no positions to hit-test; the event is still consumed.
        if (!ready)
            return true;

        // The tracker is obtained on first use and kept until ACTION_UP or ACTION_CANCEL recycles
        // it.
        final VelocityTracker velocityTracker = this.velocityTracker != null
                ? this.velocityTracker
                : (this.velocityTracker = VelocityTracker.obtain());
        velocityTracker.addMovement(event);

        final int motionEventState = event.getAction();
        float pixelPosition = event.getX(0);
        float scrollPc = scrollX / contentWidth;
        // Content fraction under the finger at the current scroll position.
        float part = computeToneX((int) pixelPosition, scrollPc);
        float percentPosition = part;
        switch (motionEventState & MotionEvent.ACTION_MASK) {
            // Dragging, setting
            case MotionEvent.ACTION_DOWN: {
                touchDownX = pixelPosition;
                touchDownPosition = percentPosition;
                scrollState = 1;

                Scroller s = scroller;
                // Touching during a fling stops it and starts a drag at once instead of a tap.
                if (!s.isFinished()) {
                    s.abortAnimation();
                    scrollState = 2;
                    pendingTone = -1;
                } else {
                    // Start at the selected tone and walk toward the touch while the neighbor's
                    // center is closer; centers increase with index, so the walk stops at the
                    // nearest tone.
                    pendingTone = selectedTone;
                    if (percentPosition > TONES[pendingTone].positionPc) {
                        while (pendingTone < 83 && Math.abs(percentPosition - TONES[pendingTone].positionPc)
                                > Math.abs(percentPosition - TONES[pendingTone + 1].positionPc))
                            pendingTone++;
                    } else {
                        while (pendingTone > 0 && Math.abs(percentPosition - TONES[pendingTone].positionPc)
                                > Math.abs(percentPosition - TONES[pendingTone - 1].positionPc))
                            pendingTone--;
                    }

                    // Notifies the gadget view of user interaction when one is registered; a
                    // failed lookup just skips it.
                    Registrable entry = null;
                    try {
                        entry = ComponentRegistry.get(GadgetHost.class);
                    } catch (Exception e) {
                        // No gadget view available
                    }
                    GadgetHost gadget = (GadgetHost) entry;
                    if (gadget != null) ((GadgetSurfaceView) gadget).notifyUserInteraction();
                }

                invalidate();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // Movement beyond 5 dp turns a tap into a drag and drops the pending tap.
                if (scrollState == 1 && Math.abs(touchDownX - pixelPosition) > UiTheme.density * 5) {
                    scrollState = 2;
                    pendingTone = -1;
                }

                if (scrollState == 2) {
                    // The new scroll is scrollPc - dx, which keeps the content fraction grabbed at
                    // ACTION_DOWN under the finger; clamping holds it within the content, and the
                    // center tone is reselected on every move.
                    float dx = percentPosition - touchDownPosition;
                    scrollPc = Math.max(0, Math.min(1, scrollPc - dx));
                    scrollX = (int) (scrollPc * contentWidth + 0.5f);
                    snapToNearestTone();
                    invalidate();
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel drops any tap or drag without selecting or broadcasting.
                if (scrollState != 0) {
                    scrollState = 0;
                    pendingTone = -1;
                    velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                }
                break;
            }

            // Clicking, flinging
            case MotionEvent.ACTION_UP: {
                if (scrollState == 2) {
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();

                    // Fast enough: fling with the velocity negated, since moving the finger right
                    // lowers scrollX; computeScroll re-centres the tone after it stops.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scrollState = 3;
                        int endX = Math.max(0, maxScrollX);
                        scroller.fling(scrollX, 0, -velocity, 0, 0, endX, 0, 0);
                        postInvalidate();

                    } else {
                        // Slow release: glide the tone already snapped during the drag to the
                        // exact center; state 4 broadcasts it when done.
                        int dx = (int) (TONES[selectedTone].positionPc * contentWidth + 0.5f) - scrollX;
                        scrollByPixels(dx);
                        scrollState = 4;
                    }
                } else if (scrollState == 1) {
                    // A tap on the selected tone broadcasts it again right away; a tap on another
                    // tone glides there, and computeScroll broadcasts it when the glide ends.
                    if (pendingTone == selectedTone) {
                        broadcastTone(selectedTone);
                    } else {
                        int dx = (int) (TONES[pendingTone].positionPc * contentWidth + 0.5f) - scrollX;
                        scrollByPixels(dx);
                        scrollState = 4;
                        pendingTone = -1;
                    }
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Starts from a guess that assumes even spacing, (int)(84 * fraction + 0.5) - 1 clamped to
     * 0..83, then walks to the neighbor with the nearest center; a fraction of 0.5 gives a guess
     * of 41.
     */
    public final void snapToNearestTone() {
        selectedTone = Math.max(0, Math.min(83, (int) (84 * (scrollX / contentWidth) + 0.5f) - 1));

        float percentPosition = (scrollX / contentWidth);
        if ((percentPosition > TONES[selectedTone].positionPc)) {
            while (selectedTone < 83 && Math.abs(percentPosition - TONES[selectedTone].positionPc)
                    > Math.abs(percentPosition - TONES[selectedTone + 1].positionPc))
                selectedTone++;
        } else {
            while (selectedTone > 0 && Math.abs(percentPosition - TONES[selectedTone].positionPc) >
                    Math.abs(percentPosition - TONES[selectedTone - 1].positionPc))
                selectedTone--;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Calls unregisterAll for SettingsListener before registering this view for settings
        // changes, and also registers it as the ToneSelectionSource.
        ComponentRegistry.unregisterAll(SettingsListener.class);
        ComponentRegistry.register(this, SettingsListener.class);
        ComponentRegistry.registerAs(this, ToneGallery.class, new Class[]{ToneSelectionSource.class});
    }

    @Override
    public final void onSettingChanged(String key) {
        // Theme or naming changes need new paints and glyph paths, so the layout is rebuilt on the
        // next draw.
        if ("THEME".equals(key)
                || "TONE_NAMES".equals(key)) {
            sharpMarkHidden = (Integer) TunerApp.settings.get("TONE_NAMES") == 3;
            layoutDirty = true;
            postInvalidate();
        }
    }

    /**
     * Animates scrollX by dx through the Scroller with the target clamped to 0..maxScrollX;
     * computeScroll applies the frames. Example: scrollX 100 and dx -150 target 0, so the scroll
     * runs -100 px.
     */
    public final void scrollByPixels(int dx) {
        Scroller s = scroller;
        if (!s.isFinished())
            s.abortAnimation();
        s.forceFinished(true);
        int scrollXLimited = Math.max(0, Math.min(scrollX + dx, maxScrollX));
        s.startScroll(scrollX, 0, scrollXLimited - scrollX, 0);
        postInvalidate();
    }

    @Override
    public int getSelectedToneIdx() {
        return selectedTone;
    }

    @Override
    public String getSelectedToneForTalkBack() {
        // Builds the spoken label the same way as the screen: name from the current row, octave
        // index plus one from C upward, then "#" for sharp tones whatever the row. In row 0, tone
        // 15 gives C2 and tone 13 gives A1#.
        String selectedToneForTalkBack = NOTE_NAMES[this.toneNamesMode][this.selectedTone % 12]
                + Integer.toString((this.selectedTone / 12) + (this.selectedTone % 12 >= 3 ? 1 : 0));
        if (SHARP_FLAGS[this.selectedTone % 12]) {
            return selectedToneForTalkBack.concat("#");
        }
        return selectedToneForTalkBack;
    }
}
