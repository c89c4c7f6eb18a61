/*
 * Draws one slider and drives its input, either as a ring arc around a centre (mode 0) or as a
 * horizontal line with a knob (other modes), and animates the knob between the two shapes.
 * setBounds must run first to set the ring geometry and the line from minPos to maxPos at baseY.
 * setLabels must supply the label, enabled and colour arrays that draw reads by mode. The touch
 * methods update sweep or the line positions and report a 0 to 100 value to the listener on
 * channel 0 for the ring and 1 or 2 for the line. startDrag or beginSlide record the sweeps and
 * line distances that the percent-driven animation methods later scale; restoreSweep and saveSweep
 * reset those bases.
 */
package com.renrivik.blurone.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class CircularSlider {
    private RectF bounds;
    private Paint trackPaint;
    private Paint arcPaint;
    private Paint colorPaint;
    private Paint knobPaint;
    private Paint textPaint;

    private int startAngle;
    private int sweep;
    private boolean hasTitle = false;
    private boolean hasSubtitle = false;
    /**
     * Length in degrees of the background track arc; the constructor and reset set it to 330, the
     * full extent the ring's sweep can reach.
     */
    private int trailSweep;
    private int minPos;
    private int maxPos;
    private int baseY;
    /**
     * Distance from the line start to the knob, recorded by startDrag, beginSlide or restoreSweep;
     * the animations scale it by a percent to slide the knob in or out.
     */
    private float start;
    /**
     * Recorded line length that the animations scale to grow or shrink the track line.
     */
    private float span;
    private float knobX;
    private float knobY;
    private String title;
    private String subtitle;
    private float targetX = -1;
    public boolean changed = false;
    /**
     * Vector from the line start (minX, minY) to the ring point at angleOffset, set in startDrag
     * and beginSlide mode 0; the knob travels along it between line and ring.
     */
    private int offsetX;
    private int offsetY;
    private float minX;
    private float minY;
    private float lineStartX;
    private float lineY;
    private float lineEndX;
    int color;
    float dotRadius;
    float knobRadius;
    private int progress;
    /**
     * Degrees clockwise from 12 o'clock of the ring point used as the knob's meeting point with
     * the ring.
     */
    private int angleOffset = 15;
    private int radius;
    private Context context;
    /**
     * Sweep the ring animations scale from; savedSweep keeps a copy so restoreSweep can undo
     * changes.
     */
    private int baseSweep;
    private int savedSweep;
    private int savedTrailSweep;
    private int savedRadius;
    private int baseTrailSweep;

    private int currentX;
    private float endX;
    /**
     * Selects what draw renders: 0 is the ring, any other value the line. It also indexes labels,
     * enabled and colors.
     */
    public int mode = 0;

    private ControlView.ValueListener listener;

    /**
     * Per-mode arrays from setLabels; draw and the animations index them by mode without checks,
     * so they must be set and long enough first.
     */
    private String[] labels;
    private boolean[] enabled;
    private int[] colors;
    private int sliderIndex;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 4dp at density
     * 2.625 gives 10.5 + 0.5 = 11.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Uses sin(a + 90) = cos a and -cos(a + 90) = sin a, so the knob lands at canvas angle
     * startAngle + sweep, the end of the drawn arc. With startAngle 90 and sweep 0 it sits at
     * (centerX, centerY + radius), the bottom of the ring.
     */
    private void updateKnobPosition() {
        knobX = (float) (centerX + radius * Math.sin(Math.toRadians(startAngle + sweep + 90)));
        knobY = (float) (centerY + radius * (-Math.cos(Math.toRadians(startAngle + sweep + 90))));
    }

    public void setAngleOffset(int offset) {
        this.angleOffset = offset;
    }

    public void setBounds(int left, int top, int right, int bottom, int minPos, int maxPos, int baseY, int startAngle, int sweep) {
        this.bounds.set(left, top, right, bottom);
        this.startAngle = startAngle;
        this.sweep = sweep;

        // The radius comes from the width alone, so the ring is a circle with half the bounds'
        // width as its radius.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = (right - left) / 2;

        knobX = (float) (centerX + radius * Math.sin(Math.toRadians(startAngle + sweep + 90)));
        knobY = (float) (centerY + radius * (-Math.cos(Math.toRadians(startAngle + sweep + 90))));

        // The line knob, its fill end and both stored positions start at the left end, so the line
        // reads as 0 percent.
        this.minPos = minPos;
        this.targetX = minPos;
        this.currentX = minPos;

        this.maxPos = maxPos;
        this.baseY = baseY;

        // (minX, minY) is the anchor for the fill line and for the knob's path to the ring.
        minX = minPos;
        endX = minPos;
        minY = baseY;

        lineStartX = minPos;
        lineEndX = maxPos;
        lineY = baseY;
    }

    float centerX;
    float centerY;

    public void draw(Canvas canvas) {
        // Nothing is drawn, knob included, while the current mode is disabled.
        if (!enabled[mode])
            return;

        if (mode == 0) {
            if (trailSweep != 0) {
                // The trail arc is drawn first so the progress arc is painted over it.
                canvas.drawArc(bounds, startAngle, trailSweep, false, trackPaint);
            }
            if (sweep != 0) {
                canvas.drawArc(bounds, startAngle, sweep, false, arcPaint);
            }

            // The label is centred between the line ends, 15dp above the line in ring mode and
            // 20dp above it in line mode. The shadow alpha follows the text alpha the animations
            // set, so the shadow fades with the text.
            if (!TextUtils.isEmpty(labels[mode])) {
                textPaint.setShadowLayer(dpToPx(4), 0, dpToPx(1), Color.argb(textPaint.getAlpha() / 2, 0, 0, 0));
                canvas.drawText(labels[mode], (minPos + maxPos) / 2, baseY - dpToPx(15), textPaint);
            }
        } else {
            // The full track from lineStartX to lineEndX is drawn, then the filled part from minX
            // to targetX over it.
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, trackPaint);
            canvas.drawLine(minX, minY, targetX, minY, arcPaint);

            if (!TextUtils.isEmpty(labels[mode])) {
                textPaint.setShadowLayer(dpToPx(4), 0, dpToPx(1), Color.argb(textPaint.getAlpha() / 2, 0, 0, 0));
                canvas.drawText(labels[mode], (minPos + maxPos) / 2, baseY - dpToPx(20), textPaint);
            }
        }

        // The white knob is drawn first and the mode-coloured dot on top; a dot radius of 0 leaves
        // a plain white knob.
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
        colorPaint.setColor(colors[mode]);
        canvas.drawCircle(knobX, knobY, dotRadius, colorPaint);
    }

    public CircularSlider(Context context, int color, int index, Typeface typeface) {
        this.sliderIndex = index;
        this.context = context;

        sweep = 0;
        // The ring starts empty, with the background track at its full 330 degrees.
        trailSweep = 330;

        arcPaint = new Paint();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        arcPaint.setAntiAlias(true);
        trackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dpToPx(4));
        trackPaint.setColor(0x64ffffff);

        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dpToPx(4));
        arcPaint.setColor(Color.WHITE);

        bounds = new RectF();

        colorPaint = new Paint();
        knobPaint = new Paint();

        colorPaint.setAntiAlias(true);
        knobPaint.setAntiAlias(true);
        colorPaint.setStyle(Paint.Style.FILL);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.WHITE);

        knobPaint.setShadowLayer(dpToPx(2), 0, dpToPx(2), 0x55000000);

        this.color = color;
        colorPaint.setColor(color);

        // The coloured dot starts hidden; the animations grow it toward 4dp when the knob reaches
        // the line.
        dotRadius = 0f;
        knobRadius = dpToPx(8);

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(dpToPx(4), 0, dpToPx(1), 0x7d000000);
        textPaint.setTextSize(dpToPx(14));
        textPaint.setTypeface(typeface);
    }

    public int getSpan() {
        return (maxPos - minPos);
    }

    /**
     * Drives one frame of a transition from a 0 to 100 percent. dir selects the direction and mode
     * selects which part moves. Results are scaled with integer arithmetic, so radii and offsets
     * step in whole pixels.
     */
    public void applyProgress(int mode, int percent, int dir) {
        if (dir == 0) {
            if (mode == 0) {
                this.progress = percent;
                // The ring shrinks as percent rises; with baseSweep 165 and percent 40 the sweep
                // becomes 165 * 60 / 100 = 99.
                percent = 100 - percent;
                sweep = baseSweep * percent / 100;
                trailSweep = baseTrailSweep * percent / 100;
                updateKnobPosition();
                textPaint.setAlpha(255 * percent / 100);
            } else {
                if (mode == 1) {
                    // dir is 0 here, so this tests whether the ring is enabled. The knob keeps
                    // full size and moves from the ring point back to the line start. With offsetX
                    // 120 and percent 25 it sits at minX + 90.
                    if (enabled[dir]) {
                        // knob travels back from the ring toward the line start
                        int anim = 100 - percent;
                        dotRadius = dpToPx(4) * percent / 100;
                        knobRadius = dpToPx(8);
                        knobX = minX + offsetX * anim / 100;
                        knobY = minY + anim * offsetY / 100;
                        return;
                    }
                    // Without a ring the knob stays hidden for the first half, then grows at the
                    // line start over the second half.
                    if (percent < 50) {
                        dotRadius = 0f;
                        knobRadius = 0f;
                    } else {
                        int anim = percent - 50;
                        dotRadius = dpToPx(4) * anim / 50;
                        knobRadius = dpToPx(8) * anim / 50;

                        knobX = minPos;
                        knobY = baseY;
                    }
                    syncChanged(knobY);
                } else if (mode == 2) {
                    // The line grows from minX to its full span while the fill and knob grow
                    // toward the recorded knob distance.
                    this.mode = 1;
                    lineEndX = minX + span * percent / 100f;

                    targetX = minX + start * percent / 100f;
                    knobX = targetX;
                    syncChanged(knobY);
                } else if (mode == 3) {
                    this.mode = 1;
                    this.progress = percent;
                    textPaint.setAlpha(255 * percent / 100);
                }
            }
        } else {
            if (mode == 0) {
                // This reverses the line's entrance, shrinking the track, fill and label alpha
                // from full to nothing as percent rises.
                int delta = 100 - percent;
                lineEndX = minPos + span * delta / 100f;
                targetX = minPos + start * delta / 100f;
                knobX = targetX;
                this.progress = delta;
                textPaint.setAlpha(255 * delta / 100);
            } else if (mode == 1) {
                this.mode = 1;
                targetX = minPos;
                lineEndX = minPos;
                // The knob grows from 0 to 8dp only when the line's mode 2 is disabled; otherwise
                // it keeps its current radius.
                if (!enabled[2])
                    knobRadius = (dpToPx(8) * percent / 100);
                if (percent < 50) {
                    dotRadius = 0f;
                } else {
                    // The dot grows over the second half; at percent 75 with 4dp equal to 11px it
                    // gets 25 * 11 / 50 = 5px.
                    dotRadius = ((percent - 50) * dpToPx(4) / 50);
                    knobX = minPos;
                    knobY = baseY;
                }
                this.progress = percent;
                textPaint.setAlpha(0);
            } else if (mode == 2) {
                this.mode = 1;
                lineEndX = minPos + span * percent / 100f;
                // The knob slides from minPos out to endX, the last position stored by moveKnob
                // mode 1 or setCurrentX.
                targetX = minPos + (endX - minPos) * percent / 100f;
                knobX = targetX;
            } else if (mode == 3) {
                this.mode = 1;
                this.progress = percent;
                textPaint.setAlpha(255 * percent / 100);
            }
        }
    }

    public void setSweep(int sweep) {
        this.sweep = sweep;
        this.updateKnobPosition();
        if (this.listener != null) {
        }
    }

    public void setTitle(String title) {
        this.title = title;
        hasTitle = true;
    }

    public void setLabels(String[] labels, boolean[] enabled, int[] colors) {
        this.labels = labels;
        this.enabled = enabled;
        this.colors = colors;
    }

    public void setListener(ControlView.ValueListener listener) {
        this.listener = listener;
    }

    private void syncChanged(float value) {
        boolean changed = this.changed;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        hasSubtitle = true;
    }

    /**
     * Clamping keeps the knob on the line, so the reported percent stays within 0 to 100. For
     * example, with minPos 100 and maxPos 500, x 300 reports 200 * 100 / 400 = 50.
     */
    public void moveKnob(int x, int y, int mode) {
        // clamp x into [minPos, maxPos]
        if (x >= maxPos)
            x = maxPos;
        else if (x <= minPos)
            x = minPos;

        // Mode 1 stores the position in endX and reports on channel 1; other modes store it in
        // currentX and report on channel 2.
        if (mode == 1) {
            knobX = x;
            endX = x;
            targetX = x;
            if (listener != null) {
                listener.onValueChanged(sliderIndex, 1, (int) (knobX - minPos) * 100 / (maxPos - minPos));
            }
        } else {
            currentX = x;
            targetX = x;
            knobX = targetX;
            if (listener != null)
                listener.onValueChanged(sliderIndex, 2, (int) (knobX - minPos) * 100 / (maxPos - minPos));
        }
    }

    /**
     * Touch counts as a hit within 20dp of the knob centre; isNearKnob uses a tighter 15dp.
     */
    public boolean hitKnob(int x, int y) {
        int dist = (int) Math.sqrt((x - knobX) * (x - knobX) + (y - knobY) * (y - knobY));
        return dist < dpToPx(20);
    }

    public int getSweep() {
        return sweep;
    }

    /**
     * Records the ring sweeps and the line distances before an animation, so the later
     * percent-driven calls scale from fixed bases. In mode 0 it also computes the ring point the
     * knob travels toward.
     */
    public void startDrag(int mode) {
        if (mode == 0) {
            baseSweep = savedSweep = sweep;
            baseTrailSweep = savedTrailSweep = trailSweep;
            savedRadius = radius;
            start = endX - minX;
            span = maxPos - minPos;

            // sin and -cos measure angleOffset clockwise from 12 o'clock, unlike the canvas angles
            // used for the arc.
            offsetX = (int) (centerX + radius * Math.sin(Math.toRadians(angleOffset)) - minX);
            offsetY = (int) (centerY + radius * (-Math.cos(Math.toRadians(angleOffset))) - minY);
        } else {
            start = currentX - minX;
            span = maxPos - minPos;
        }
    }

    /**
     * Converts a touch into degrees clockwise from 12 o'clock, then into a sweep measured from the
     * arc's start.
     */
    public void updateAngleFromTouch(int x, int y) {
        double dist = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
        double angle;
        // Each quadrant uses acos of one component over the distance plus a quadrant base. With
        // centre (500, 500), a touch at (400, 500) takes the lower-left branch: 180 + 90 = 270.
        if (x > centerX) {
            if (y <= centerY) {
                angle = Math.acos((centerY - y) / dist) * 180 / Math.PI;
            } else {
                angle = Math.acos((x - centerX) / dist) * 180 / Math.PI + 90;
            }
        } else {
            if (y >= centerY) {
                angle = 180 + Math.acos((y - centerY) / dist) * 180 / Math.PI;
            } else {
                angle = Math.acos((centerX - x) / dist) * 180 / Math.PI + 270;
            }
        }

        // A clockwise angle from 12 o'clock equals the canvas angle plus 90, so this subtraction
        // measures from the arc start. Java's % keeps the sign, so results lie between -360 and
        // 360. With startAngle 105, the touch above gives 270 - 195 = 75.
        angle = (angle - (startAngle + 90)) % 360;
        // outside the 330 degree arc: snap to the nearer end
        if (angle <= 0) {
            // Angles off the arc snap to 0 or 330, choosing the end on the side of the current
            // sweep, so the knob cannot jump across the gap.
            if (sweep < 180)
                angle = 0;
            else
                angle = 330;
        } else if (angle > 330) {
            if (sweep < 180)
                angle = 0;
            else
                angle = 330;
        }

        sweep = (int) angle;
        updateKnobPosition();

        if (listener != null) {
            // Channel 0 reports the sweep as a share of 330; a sweep of 75 gives 7500 / 330 = 22.
            listener.onValueChanged(sliderIndex, 0, sweep * 100 / 330);
        }
    }

    /**
     * The reverse of applyProgress. Mode 0 collapses the line, mode 1 moves the knob from the line
     * start out to the ring point, and mode 2 regrows the ring from its recorded sweeps. flag 1
     * differs only in setting mode to 1 instead of 2 and in leaving the knob radius alone.
     */
    public void applyValueAnimation(int mode, int value, int flag) {
        if (flag != 1) {
            if (mode != 0) {
                if (mode == 1) {
                    this.mode = 2;
                    // Without a ring the knob and dot just shrink away as value rises.
                    if (!enabled[0]) {
                        dotRadius = dpToPx(4) * (100 - value) / 100;
                        knobRadius = dpToPx(8) * (100 - value) / 100;
                        this.progress = value;
                        textPaint.setAlpha(0);
                        return;
                    }
                    dotRadius = dpToPx(4) * (100 - value) / 100;
                    // Only when the ring is enabled and the line's mode 2 is not does the knob
                    // grow from 0 on its way to the ring.
                    if (!enabled[2] && enabled[0])
                        knobRadius = (dpToPx(8) * value / 100);
                    knobX = minX + offsetX * value / 100;
                    knobY = minY + offsetY * value / 100;
                    this.progress = value;
                    textPaint.setAlpha(0);
                } else if (mode == 2) {
                    // center ring
                    this.mode = 0;
                    // Switching mode to 0 makes draw show the ring, which grows from nothing to
                    // its recorded sweep.
                    sweep = baseSweep * value / 100;
                    trailSweep = baseTrailSweep * value / 100;
                    this.progress = value;
                    textPaint.setAlpha(value * 255 / 100);
                    updateKnobPosition();
                }
            } else {
                // The line collapses toward minPos as value rises, with progress and label alpha
                // counting down from 100.
                lineEndX = minPos + span * (100 - value) / 100f;
                targetX = minPos + start * (100 - value) / 100f;
                knobX = targetX;
                this.progress = (100 - value);
                textPaint.setAlpha((100 - value) * 255 / 100);
            }
        } else {

            if (mode != 0) {
                if (mode == 1) {
                    this.mode = 1;
                    if (!enabled[0]) {
                        dotRadius = dpToPx(4) * (100 - value) / 100;
                        knobRadius = dpToPx(8) * (100 - value) / 100;
                        this.progress = value;
                        textPaint.setAlpha(0);
                        return;
                    }
                    dotRadius = dpToPx(4) * (100 - value) / 100;
                    knobX = minX + offsetX * value / 100;
                    knobY = minY + offsetY * value / 100;
                    this.progress = value;
                    textPaint.setAlpha(0);
                } else if (mode == 2) {
                    // center ring
                    this.mode = 0;
                    sweep = baseSweep * value / 100;
                    trailSweep = baseTrailSweep * value / 100;
                    this.progress = value;
                    textPaint.setAlpha(value * 255 / 100);
                    updateKnobPosition();
                }
            } else {
                lineEndX = minPos + span * (100 - value) / 100f;
                targetX = minPos + start * (100 - value) / 100f;
                knobX = targetX;
                this.progress = (100 - value);
                textPaint.setAlpha((100 - value) * 255 / 100);
            }
        }
    }

    /**
     * A sweep of 165 gives 50; the 330-degree ring maps to 0 to 100.
     */
    public int getProgress() {
        return sweep * 100 / 330;
    }

    /**
     * Puts the fill end back on the stored knob position and records distances from the current
     * line geometry. It restores the ring bases from the saved copies so the next animation starts
     * from them.
     */
    public void restoreSweep(int mode) {
        if (mode == 1) {
            targetX = endX;
            start = endX - minX;
            span = lineEndX - lineStartX;
        } else {
            targetX = currentX;
            start = currentX - minX;
            span = lineEndX - lineStartX;
        }

        baseSweep = savedSweep;
        baseTrailSweep = savedTrailSweep;
    }

    /**
     * Sets the ring's animation bases and their saved copies together, so a later restoreSweep
     * keeps these values.
     */
    public void saveSweep(int sweep, int trailSweep) {
        baseSweep = savedSweep = sweep;
        baseTrailSweep = savedTrailSweep = trailSweep;
    }

    /**
     * Another set of transition frames. Some paths return early, and the others fall through to
     * set progress and label alpha from percent at the end.
     */
    public void applyProgressAlt(int mode, int percent, int dir) {
        if (dir != 0) {
            if (mode == 0) {
                syncChanged(knobY);
                this.mode = 1;
                // percent is inverted here, so the shared tail at the end sets progress and alpha
                // from 100 minus the original value.
                percent = 100 - percent;
                targetX = minPos + start * percent / 100f;
                lineEndX = minPos + span * percent / 100f;
                knobX = minPos + start * percent / 100f;
            } else if (mode == 1) {
                // The dot always shrinks; the knob shrinks too only when the line's mode 2 is
                // disabled.
                if (!enabled[2]) {
                    dotRadius = dpToPx(4) * (100 - percent) / 100;
                    knobRadius = dpToPx(8) * (100 - percent) / 100;
                } else {
                    dotRadius = dpToPx(4) * (100 - percent) / 100;
                }
                this.progress = percent;
                textPaint.setAlpha(0);
                return;
            } else if (mode == 2) {
                this.mode = 2;
                lineEndX = minPos + span * percent / 100f;
                // Integer maths moves the knob from minPos toward currentX, the position stored by
                // moveKnob in mode 2.
                targetX = (currentX - minPos) * percent / 100 + minPos;
                knobX = targetX;
            } else {
                return;
            }

        } else {
            if (mode == 0) {
                sweep = baseSweep * (100 - percent) / 100;
                trailSweep = baseTrailSweep * (100 - percent) / 100;
                this.progress = percent;
                textPaint.setAlpha((100 - percent) * 255 / 100);
                updateKnobPosition();
                return;
            }
            if (mode == 1) {
                // With both the ring and line mode 2 enabled, the knob keeps full size and travels
                // from the ring point back to the line start as the dot grows.
                if (enabled[0]) {
                    if (!enabled[2]) {
                        dotRadius = dpToPx(4) * (100 - percent) / 100;
                        knobRadius = dpToPx(8) * (100 - percent) / 100;
                        return;
                    }
                    dotRadius = dpToPx(4) * percent / 100;
                    knobRadius = dpToPx(8);
                    knobX = minX + (offsetX * (100 - percent) / 100);
                    knobY = minY + (offsetY * (100 - percent) / 100);
                } else {
                    dotRadius = dpToPx(4) * percent / 100;
                    knobRadius = dpToPx(8) * percent / 100;
                    knobX = minPos;
                    knobY = baseY;
                }
                return;
            } else if (mode == 2) {
                this.mode = 2;
                lineEndX = minX + span * percent / 100f;
                targetX = (currentX - minPos) * percent / 100 + minX;
                knobX = targetX;
                return;
            } else if (mode == 3) {
                // Only the label fades in here; the shared tail sets its alpha.
                this.mode = 2;
            } else {
                return;
            }
        }

        this.progress = percent;
        textPaint.setAlpha(255 * percent / 100);
    }

    /**
     * Reports the mode 1 knob position stored in endX as a percent of the line length.
     */
    public int getValuePercent() {
        return (int) (endX - minPos) * 100 / (maxPos - minPos);
    }

    /**
     * Same as startDrag, except that outside mode 0 it measures the knob distance from endX
     * instead of currentX.
     */
    public void beginSlide(int mode) {
        if (mode == 0) {
            baseSweep = savedSweep = sweep;
            baseTrailSweep = savedTrailSweep = trailSweep;
            savedRadius = radius;
            start = endX - minX;
            span = maxPos - minPos;

            offsetX = (int) (centerX + radius * Math.sin(Math.toRadians(angleOffset)) - minX);
            offsetY = (int) (centerY + radius * (-Math.cos(Math.toRadians(angleOffset))) - minY);
        } else {
            start = endX - minX;
            span = maxPos - minPos;
        }
    }

    /**
     * Both offsets are relative to minPos, so 0 puts a knob at the line's left end.
     */
    public void setCurrentX(int endOffset, int currentOffset) {
        this.endX = endOffset + minPos;
        this.currentX = minPos + currentOffset;
    }

    public boolean isNearKnob(int x, int y, int ignored) {
        return (int) Math.sqrt((x - knobX) * (x - knobX) + (y - knobY) * (y - knobY)) < dpToPx(15);
    }

    public int getCurrentPercent() {
        return (currentX - minPos) * 100 / (maxPos - minPos);
    }

    /**
     * The inverse of the percent getters; with minPos 100 and maxPos 500, 25 gives 100 + 400 * 25
     * / 100 = 200.
     */
    public int percentToX(int percent) {
        return minPos + (maxPos - minPos) * percent / 100;
    }

    /**
     * Returns to ring mode with an empty ring, a full trail, a full-size knob and a hidden dot,
     * moving the knob to the arc start.
     */
    public void reset() {
        mode = 0;
        sweep = 0;
        currentX = minPos;
        endX = minPos;
        targetX = minPos;
        trailSweep = 330;
        dotRadius = 0f;
        dotRadius = 0f;
        knobRadius = dpToPx(8);
        updateKnobPosition();
    }

    public void resetToMin() {
        currentX = minPos;

    }

    /**
     * Each level is 12 degrees, so level 10 gives 120. The sweep also becomes the animation base.
     * The knob moves only in ring mode, because other modes place it on the line.
     */
    public void setSweepFromLevel(int level) {
        sweep = level * 12;
        baseSweep = savedSweep = sweep;
        if (mode == 0) {
            updateKnobPosition();
        }
    }
}
