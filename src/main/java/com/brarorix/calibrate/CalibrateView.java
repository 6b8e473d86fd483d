/*
 * Stylus calibration surface that records stylus samples, draws them and reports calibration steps
 * to its host. With liveDrawing on, up to 320 recent points are kept and redrawn each frame as a
 * fixed-width polyline, and each sample's pointer size is added to readings. With it off, each
 * stroke is rasterised, with pressure-scaled width, into a white bitmap the size of the view.
 * onTouchEvent drives everything: down hides the prompt image and starts a stroke, move fills in
 * historical samples, and up ends the stroke and may call the host's skip or reset callbacks.
 * attach() must run first, because host supplies colours and callbacks and is cast to
 * CalibrationStepListener.
 */
package com.brarorix.calibrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.calibrate.CalibrationStepListener;
import engine.CalibrationHost;

import java.util.ArrayList;
import java.util.List;

public class CalibrateView extends View {

    /**
     * Prompt image, drawn centred at 80% of the view width with the current alpha.
     */
    public Bitmap image = null;
    /**
     * Holds the rasterised stroke in non-live mode. startStroke replaces it, so each new stroke
     * drops the previous one.
     */
    public Bitmap strokeCache = null;
    public CalibrationHost host;
    public boolean imageReady = false;
    /**
     * Cleared on up. While set, move events treat the stroke as already started and interpolate
     * historical samples.
     */
    public boolean penDown;
    public int strokeSize = 30;
    public float lastX, lastY;
    public float lastPressure;
    /**
     * Pointer size values from stylus samples, added only in live mode. Their count is checked on
     * up to decide a reset.
     */
    public ArrayList<Float> readings = new ArrayList<Float>();
    public ArrayList<StrokePoint> points = new ArrayList<StrokePoint>();
    /**
     * Set on up, so the finished live stroke stays visible until the next point arrives.
     */
    public boolean clearOnNextPoint = false;
    /**
     * Prompt image opacity, from 0 to 255. A value of 0 hides the image in onDraw.
     */
    public int alpha;
    public boolean fading = false;
    /**
     * A FadeRunnable keeps running only while its token equals this value, so changing it stops
     * any fade already running.
     */
    public long fadeToken = 0;
    public boolean thinStroke = false;
    public boolean liveDrawing = true;
    /**
     * Highest pressure passed to addPoint. It starts at -1, so the first point sets it.
     */
    public float maxPressure = -1;

    /**
     * Segments drawn since startStroke in non-live mode. More than 10 on up triggers a reset.
     */
    public long strokeSamples = 0;

    /**
     * In live mode the first four up events are only counted, and the readings check starts from
     * the fifth.
     */
    public int warmupCount = 0;
    public boolean promptEnabled = false;
    public int tapCount = 0;
    public boolean promptShown = false;
    /**
     * Set when a move event carries no stylus pointer, and cleared on each down.
     */
    public boolean noPenInput = false;

    public final class StrokePoint
    {
        public float x, y, pressure;
    }

    public CalibrateView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private StrokePoint getLastPoint()
    {
        // Returns null for an empty list; onTouchEvent then skips historical fill in live mode.
        if (points.size() > 0)
            return points.get(points.size() - 1);

        return null;
    }

    public final void addPoint (float x, float y, float pressure)
    {
        if (clearOnNextPoint)
        {
            // The previous stroke's points are only cleared once the next point arrives.
            points.clear();

            clearOnNextPoint = false;
        }

        // Dropping the oldest entry keeps only the 320 most recent points.
        if (points.size() >= 320)
            points.remove(0);

        StrokePoint point = new StrokePoint();

        point.x = x;
        point.y = y;
        point.pressure = pressure;

        points.add(point);

        if (pressure > maxPressure)
            maxPressure = pressure;
    }

    public final void startStroke (float x, float y, float pressure)
    {
        // createBitmap needs a laid-out view, since a zero width or height makes it throw
        // IllegalArgumentException.
        strokeCache = newBlankBitmap();

        lastX = x;
        lastY = y;
        lastPressure = pressure;
        strokeSamples = 1;

        Canvas cacheCanvas = new Canvas(strokeCache);
        Paint fillPaint = new Paint();

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(host.getResources().getColor(R.color.colorPrimary));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The radius is half the width continueStroke uses, so the first dot matches the line. For
        // example, pressure 0.5, strokeSize 30 (30 / 2 = 15 in integer division) and density 2
        // give a radius of 15 px.
        cacheCanvas.drawCircle(x, y, Math.max(1, pressure * (strokeSize / 2) * getResources().getDisplayMetrics().density), fillPaint);
        cacheCanvas.save();
    }

    public final void continueStroke (float x1, float y1, float x2, float y2, float pressure)
    {
        // Creates the cache on demand, in case no startStroke came before.
        if (strokeCache == null)
            strokeCache = newBlankBitmap();

        Canvas cacheCanvas = new Canvas(strokeCache);
        Paint linePaint = new Paint();

        linePaint.setAntiAlias(true);
        linePaint.setColor(host.getResources().getColor(R.color.colorPrimary));
        // Width scales with pressure and screen density, with a floor of 1 px. For example,
        // pressure 0.5, strokeSize 30 and density 2 give 30 px.
        linePaint.setStrokeWidth(Math.max(1, pressure * strokeSize * getResources().getDisplayMetrics().density));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap (Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cacheCanvas.drawLine(x1, y1, x2, y2, linePaint);

        cacheCanvas.save();

        strokeSamples++;
    }

    public final Bitmap newBlankBitmap()
    {
        // The bitmap is filled opaque white over the whole view, so when drawn in non-live mode it
        // hides the prompt image beneath it.
        Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas;
        Paint rectPaint = new Paint();

        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cacheCanvas = new Canvas(image);
        cacheCanvas.drawRect(0, 0, getWidth(), getHeight(), rectPaint);
        cacheCanvas.save();

        return image;
    }

    // Fades the overlay image out step by step until it is gone or the fade is cancelled.
    public final class FadeRunnable implements Runnable
    {
        public long token;

        public FadeRunnable(long token)
        {
            this.token = token;
        }

        @Override
        public final void run() {

            // Runs off the UI thread and stops when fading is cleared or fadeToken changes.
            while (fading && this.token == fadeToken) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                // Losing 17 every 100 ms takes the image from 255 to 0 in 15 steps, about 1.5 s.
                alpha -= 17;

                if (alpha <= 0)
                    alpha = 0;

                // invalidate() is posted through the host's UI thread because this loop runs on
                // another thread.
                host.runOnUiThread(new Runnable() {
                    public void run() {
                        invalidate();
                    }
                });

                // The loop breaks only after the last invalidate is posted, so the fully
                // transparent frame still gets drawn.
                if (alpha <= 0)
                    break;

            }
        }
    }

    public final void attach (CalibrationHost host, boolean exercise)
    {
        // Each attach restores full opacity. The image is decoded only once, so a later call with a
        // different exercise keeps the first image, and it is ready once decoded.
        alpha = 255;
        this.host = host;

        if (this.image == null)
            this.image = BitmapFactory.decodeResource(host.getResources(), exercise ? R.drawable.your_turn : R.drawable.lets_recalibtare);
        imageReady = this.image != null;
    }

    public List<Float> getCurrentReadings() {
        // Returns the field itself, so changes made through the returned list affect readings
        // directly.
        return readings;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (imageReady && alpha > 0 && image != null)
        {
            float relWidth = 0.8f;
            // Example: a 1000x800 view and a 500x250 image give width 800 and height 250*800/500 =
            // 400 (integer math before rounding), so left is 100 and top is 200.
            int width = Math.round(getWidth() * relWidth);
            int height = Math.round(image.getHeight() * width / image.getWidth());
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;

            Rect destRect = new Rect(left, top, left + width, top + height);
            Rect srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setAlpha(alpha);

            canvas.drawBitmap(image, srcRect, destRect, paint);
        }

        // Live mode draws the points as a polyline; otherwise the cached stroke bitmap is shown.
        if (points.size() > 0 && liveDrawing) {

            Path path = new Path();
            Paint paint = new Paint();
            StrokePoint start = points.get(0);

            // Integer division gives 30 / 6 = 5, so with density 2 the line is 30 px wide, or 10
            // px when thinStroke is set.
            final float INITIAL_WIDTH = strokeSize / 6;

            paint.setAntiAlias(true);
            paint.setColor(host.getResources().getColor(R.color.colorPrimary));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setStrokeWidth(INITIAL_WIDTH * (thinStroke ? 1 : 3) * getResources().getDisplayMetrics().density);

            // Each segment is its own moveTo/lineTo pair. A single point adds no segment, so
            // nothing is drawn.
            for (int i = 1; i < points.size(); i++) {
                StrokePoint next = points.get(i);

                path.moveTo(start.x, start.y);
                path.lineTo(next.x, next.y);
                start = next;
            }

            path.close();
            canvas.drawPath(path, paint);
        } else if (!liveDrawing) {
            if (strokeCache != null)
                canvas.drawBitmap(strokeCache, 0, 0, null);
        }
    }

    @Override
    public final boolean onTouchEvent (MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            int pointerIndex, pos, history;
            boolean fInput = false;

            for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                event.getPointerProperties(pointerIndex, properties);
                event.getPointerCoords(pointerIndex, pointerCoords);

                // Only stylus pointers count; finger and other tools are skipped.
                if (properties.toolType != MotionEvent.TOOL_TYPE_STYLUS)
                    continue;

                fInput = true;

                if (liveDrawing)
                    readings.add(pointerCoords.size);

                // fill in historicals

                if (penDown) {

                    history = event.getHistorySize();

                    StrokePoint lastPt = getLastPoint();

                    // Live mode needs an earlier point to interpolate from, while non-live mode
                    // uses lastPressure.
                    if (lastPt != null || !liveDrawing) {
                        float startPressure;
                        float dP = 0;

                        if (!liveDrawing)
                            startPressure = lastPressure;
                        else
                            startPressure = lastPt.pressure;

                        // Historical pressures are not read; pressure is spread evenly up to the
                        // current one. For example, going from 0.2 to 0.6 over 4 samples gives
                        // 0.3, 0.4, 0.5 and 0.6. With no history the loop never runs, so the
                        // quotient is not used.
                        dP = (pointerCoords.pressure - startPressure) / history;

                        for (pos = 0; pos < history; pos++) {
                            float newX = event.getHistoricalX(pointerIndex, pos);
                            float newY = event.getHistoricalY(pointerIndex, pos);
                            float newPressure = startPressure + dP;

                            if (!liveDrawing) {
                                continueStroke(lastX, lastY, newX, newY, newPressure);
                                lastX = newX;
                                lastY = newY;
                            } else
                                addPoint(newX, newY, newPressure);

                            startPressure = newPressure;
                        }
                    }
                } else {
                    // When no down was seen for this stroke, the first stylus move starts it.
                    penDown = true;

                    if (!liveDrawing)
                        startStroke(pointerCoords.x, pointerCoords.y, pointerCoords.pressure);
                }

                // After the historical samples, the current sample extends the stroke from the
                // last position.
                if (!liveDrawing) {
                    continueStroke(lastX, lastY, pointerCoords.x, pointerCoords.y, pointerCoords.pressure);
                    lastX = pointerCoords.x;
                    lastY = pointerCoords.y;
                    lastPressure = pointerCoords.pressure;
                } else
                    addPoint(pointerCoords.x, pointerCoords.y, pointerCoords.pressure);
                }

            // A move with no stylus pointer marks the gesture as finger input for the tap-count
            // prompt on up.
            if (!fInput)
                noPenInput = true;

        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();

            ((CalibrationStepListener) host).onStepDone();
            // Setting alpha to 0 hides the image at once, and a running FadeRunnable ends on its
            // next step once it sees alpha at or below 0.
            noPenInput = false;
            alpha = 0;

            for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                event.getPointerProperties(pointerIndex, properties);
                event.getPointerCoords(pointerIndex, pointerCoords);

                if (properties.toolType != MotionEvent.TOOL_TYPE_STYLUS)
                    continue;

                // Only the first stylus pointer starts the stroke, because the loop breaks after
                // it.
                penDown = true;

                if (liveDrawing) {
                    if (liveDrawing)
                        readings.add(pointerCoords.size);

                    addPoint(pointerCoords.x, pointerCoords.y, pointerCoords.pressure);
                }
                else {
                    startStroke(pointerCoords.x, pointerCoords.y, pointerCoords.pressure);
                }

                break;
            }

        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Ends the stroke for every pointer at once.
            penDown = false;
            clearOnNextPoint = true;

            // The third up following a move with no stylus calls onStepSkipped, and only once
            // while promptShown stays set.
            if (noPenInput && promptEnabled) {
                if (++tapCount >= 3 && !promptShown) {
                    ((CalibrationStepListener) host).onStepSkipped();
                    promptShown = true;
                }
            } else if (liveDrawing) {
                // strokeSamples is not cleared here; only the next startStroke resets it.
                if (warmupCount < 4)
                    warmupCount++;
                else if (readings.size() > 50) {
                    ((CalibrationStepListener) host).onStepReset();
                }
            } else if (strokeSamples > 10) {
                ((CalibrationStepListener) host).onStepReset();
            }
        }

        // Every event repaints, and returning true consumes the whole gesture so that move and up
        // events keep arriving.
        invalidate();

        return true;
    }
}
