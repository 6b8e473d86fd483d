/*
 * Animates a demonstration pen stroke on a white canvas, optionally under a cross or tick mark
 * with a "Bad Example" or "Good Example" label. attach must be called first, because it stores the
 * activity and decodes the pen and mark bitmaps that onDraw and the drawing loop use.
 * startAnimation resets the state and starts a DrawLoop thread, which traces a figure-eight path,
 * stores the newest points with the current pressure and asks the UI thread to redraw. onDraw runs
 * on the UI thread and reads the same public points, pointCount and animating fields. The loop
 * ends once animating is set to false.
 */
package com.brarorix.calibrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import base.AppActivity;

public class DemoDrawView extends View {

    /**
     * One sampled stroke position in view pixels; pressure is a copy of progress at the moment of
     * sampling and scales the stroke width in onDraw.
     */
    public final class StrokePoint {
        public float x, y;
        public float pressure;
    }

    /**
     * Background loop that adds one point roughly every 10 ms for as long as animating stays true;
     * another thread ends it by clearing that flag.
     */
    public final class DrawLoop implements Runnable {
        /**
         * Counts points since the last redraw request, so invalidate is posted once per 10 points,
         * about every 100 ms plus computation time.
         */
        public int frameCounter = 0;

        public final void run() {
            while (DemoDrawView.this.animating) {
                // Points are only produced once the view has been measured, because the path is
                // computed from its width and height.
                if (!(DemoDrawView.this.getWidth() == 0 || DemoDrawView.this.getHeight() == 0)) {
                    StrokePoint newPoint;
                    // The pen follows a circle of radius width / 6 around a centre above or below
                    // the middle of the view, depending on the direction, with a small random jitter.
                    float r = DemoDrawView.this.getWidth() / 6.0f;
                    double centerX = DemoDrawView.this.getWidth() / 2;
                    double offsetX = r * Math.cos(DemoDrawView.this.angle % 360 * Math.PI / 180.0d);
                    // Math.random() * 4 - 2 adds a jitter between -2 and just under +2 pixels.
                    float nx = (float) ((Math.random() * 4.0d) + (offsetX + centerX) - 2.0d);
                    // When clockwise the centre sits r above the middle, otherwise r below it, so
                    // the two circles touch at the middle of the view. Example: width 600 and
                    // height 800 give r 100 and centres at y 300 and y 500.
                    double centerY = DemoDrawView.this.getHeight() / 2 - r * (DemoDrawView.this.clockwise ? 1 : -1);
                    double offsetY = r * Math.sin(DemoDrawView.this.angle % 360 * Math.PI / 180.0d);
                    float ny = (float) ((Math.random() * 4.0d) + (offsetY + centerY) - 2.0d);
                    
                    // Once 100 points are held, every point shifts down one slot to drop the
                    // oldest, so the array stays ordered oldest first and keeps only the newest
                    // 100.
                    if(DemoDrawView.this.pointCount >= 100) {
                        for(int k = 0; k < 99; k++) {
                            DemoDrawView.this.points[k] = DemoDrawView.this.points[k + 1];
                        }
                        DemoDrawView.this.pointCount--;
                    }
                    newPoint = new StrokePoint();
                    newPoint.x = nx;
                    newPoint.y = ny;
                    // The point records progress before this frame's update below, so its width
                    // trails the pressure change by one point.
                    newPoint.pressure = DemoDrawView.this.progress;
                    DemoDrawView.this.points[DemoDrawView.this.pointCount] = newPoint;
                    if(DemoDrawView.this.pointCount < 100) {
                        DemoDrawView.this.pointCount++;
                    }

                    // Stage 1 keeps the pressure fixed at its start value. Otherwise phase picks
                    // the motion: 1 rises by 0.005 per point, -1 falls by 0.005 and 0 holds.
                    // Example for stage 0 from the start value 0.3: it falls to 0.02 in about 56
                    // points, rises to 0.45 in about 86, then falls again.
                    if (DemoDrawView.this.stage != 1) {
                        if (DemoDrawView.this.phase == 1) {
                            DemoDrawView.this.progress += 0.005f;
                            if (DemoDrawView.this.progress >= 0.45d) {
                                // In stage 2 a peak jumps to full pressure 1.0: holdFrames counts
                                // down over four points, the fifth resets to 0.45 and falling, so
                                // about five points carry 1.0. Other stages turn straight round at
                                // 0.45.
                                if (DemoDrawView.this.stage == 2) {
                                    DemoDrawView.this.progress = 1.0f;
                                    DemoDrawView.this.holdFrames = 4;
                                    DemoDrawView.this.phase = 0;
                                } else {
                                    DemoDrawView.this.phase = -1;
                                }
                            }
                        } else if (DemoDrawView.this.phase != 0) {
                            DemoDrawView.this.progress -= 0.005f;
                            if (DemoDrawView.this.progress <= 0.02d) {
                                DemoDrawView.this.phase = 1;
                            }
                        } else if (DemoDrawView.this.holdFrames > 0) {
                            DemoDrawView.this.holdFrames--;
                        } else {
                            DemoDrawView.this.progress = 0.45f;
                            DemoDrawView.this.phase = -1;
                        }
                    }
                    // The angle moves in 5-degree steps and wraps within 0 to 355. Reaching 90
                    // while clockwise switches to 275 on the lower circle with the direction
                    // reversed, and reaching 275 while counter-clockwise switches back to 90. The
                    // pen therefore crosses between circles near the middle and draws a figure
                    // eight. The equality checks rely on angle staying a multiple of 5, which
                    // holds because startAnimation sets it to 0.
                    if (DemoDrawView.this.clockwise) {
                        DemoDrawView.this.angle += 5;
                        if (DemoDrawView.this.angle >= 360) {
                            DemoDrawView.this.angle -= 360;
                        }
                        if (DemoDrawView.this.angle == 90) {
                            DemoDrawView.this.angle = 275;
                            DemoDrawView.this.clockwise = false;
                        }
                    } else {
                        DemoDrawView.this.angle -= 5;
                        if (DemoDrawView.this.angle < 0) {
                            DemoDrawView.this.angle += 360;
                        }
                        if (DemoDrawView.this.angle == 275) {
                            DemoDrawView.this.angle = 90;
                            DemoDrawView.this.clockwise = true;
                        }
                    }
                    try {
                        // Paces the points; an interrupt is ignored and the loop carries on.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                    this.frameCounter++;
                    if (this.frameCounter >= 10) {
                        this.frameCounter = 0;
                        // invalidate must run on the UI thread, so the request is posted through
                        // the activity given to attach.
                        DemoDrawView.this.activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                DemoDrawView.this.invalidate();
                            }
                        });
                    }

                    
                }
            }
        }
    }

    public AppActivity activity;
    public int angle = 0;
    public boolean animating;
    public boolean clockwise;
    /**
     * 0 draws the cross with the red label, any positive value the tick with the green label, and
     * a negative value draws neither.
     */
    public int exampleKind = 0;
    public int holdFrames = 0;
    public Bitmap markBitmap = null;
    public Bitmap penBitmap = null;
    public float penHeight = 0.0f;
    public float penWidth = 0.0f;
    /**
     * 1 while pressure rises, -1 while it falls, 0 while a stage 2 peak is held.
     */
    public int phase = 0;
    /**
     * Newest stroke points, oldest at index 0; only the first pointCount entries are valid.
     */
    public StrokePoint [] points = new StrokePoint[100];
    public int pointCount  = 0;
    /**
     * Pressure given to new points; the steps in DrawLoop keep it between about 0.02 and 0.45, or
     * at 1.0 during a stage 2 peak.
     */
    public float progress = 0.0f;
    public int stage = 0;

    public DemoDrawView(Context context) {
        super(context);
    }

    public DemoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when no point has been recorded yet.
     */
    private StrokePoint getLastPoint()
    {
        if(this.pointCount > 0)
            return this.points[this.pointCount - 1];
        else
            return null;
    }

    /**
     * Must run before startAnimation and the first draw. The pen is scaled to a tenth of the
     * screen width with its aspect ratio kept; for example, a 1080-pixel-wide screen and a 200 by
     * 400 bitmap give penWidth 108 and penHeight 216. exampleType 0 loads the cross, any other
     * value the tick.
     */
    public final void attach(AppActivity parent, int initialStage, int exampleType) {
        this.stage = initialStage;
        this.activity = parent;
        this.penBitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.sonarpen);
        this.penWidth = parent.getResources().getDisplayMetrics().widthPixels / 10.0f;
        this.penHeight = this.penBitmap.getHeight() * this.penWidth / this.penBitmap.getWidth();
        this.exampleKind = exampleType;
        this.markBitmap = BitmapFactory.decodeResource(parent.getResources(), exampleType == 0 ? R.drawable.cross : R.drawable.tick);
    }

    /**
     * Restarts the path at angle 0 on the upper circle with no points. Stage 1 starts at pressure
     * 0.02, other stages at 0.3 and falling. Each call starts another loop thread.
     */
    public final void startAnimation() {
        this.angle = 0;
        this.pointCount = 0;
        this.clockwise = true;
        this.progress = this.stage == 1 ? 0.02f : 0.3f;
        this.phase = -1;
        this.animating = true;
        new Thread(new DrawLoop()).start();
    }

    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float density = getResources().getDisplayMetrics().density;
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), p);

        if (this.exampleKind >= 0) {
            p = new Paint();
            p.setAntiAlias(true);
            
            // The mark is scaled into a penWidth square at the top-left corner, and the label's
            // baseline sits at half that height, just right of the mark.
            canvas.drawBitmap(this.markBitmap, new Rect(0, 0, this.markBitmap.getWidth(), this.markBitmap.getHeight()), new RectF(0.0f, 0.0f, this.penWidth, this.penWidth), p);

            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextSize(density * 14.0f);
            if (this.exampleKind == 0) {
                p.setColor(Color.RED);
                canvas.drawText("Bad Example", this.penWidth + (2.0f * density), this.penWidth / 2.0f, p);
            } else {
                p.setColor(Color.GREEN);
                canvas.drawText("Good Example", this.penWidth + (2.0f * density), this.penWidth / 2.0f, p);
            }
        }

        if (pointCount > 0) {
            
            float lastX;
            float lastY;

            p = new Paint();
            p.setAntiAlias(true);
            p.setColor(getResources().getColor(R.color.colorPrimary));
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            lastX = this.points[0].x;
            lastY = this.points[0].y;
            // The first point is a dot whose radius, density * 50 * pressure, is half the stroke
            // width used for segments, so it matches their round ends. Example: density 2 and
            // pressure 0.45 give radius 45 and width 90 pixels.
            canvas.drawCircle(lastX, lastY, getResources().getDisplayMetrics().density * 50.f * this.points[0].pressure, p);

            for(int i = 1; i < this.pointCount; i++) {

                lastX = this.points[i].x;
                lastY = this.points[i].y;

                p = new Paint();
                p.setAntiAlias(true);
                p.setColor(getResources().getColor(R.color.colorPrimary));
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
                // Each segment takes the pressure of its newer point.
                p.setStrokeWidth(getResources().getDisplayMetrics().density * 100.f * this.points[i].pressure);

                canvas.drawLine(this.points[i].x, this.points[i].y, this.points[i - 1].x, this.points[i - 1].y, p);
            }

            // While animating, the pen image is drawn with its bottom-left corner on the newest
            // point, so it sits above and to the right of the stroke's end.
            if(this.animating) {
                p = new Paint();
                p.setAntiAlias(true);
                canvas.drawBitmap(this.penBitmap, new Rect(0, 0, this.penBitmap.getWidth(), this.penBitmap.getHeight()), new RectF(lastX, lastY - this.penHeight, lastX + this.penWidth, lastY), p);
            }
        }
    }
}
