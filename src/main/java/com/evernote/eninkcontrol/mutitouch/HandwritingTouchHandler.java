/*
 * Keeps an ordered list of recent handwriting strokes and, as each stroke finishes, uses timing,
 * gap and size to decide whether it joins the list, is dropped, or displaces the previous stroke.
 * handleTouch makes these changes through addTouch, removeTouch and removeTouchWithNeighbours,
 * which rebuild touchSnapshot, the array copy that the other methods and the delayed task read.
 * scheduleTap posts a DelayedTapTask 500 ms ahead on the Handler. When the task runs and its
 * stroke is still the newest, it feeds the stroke's points to the page's shape recognizer and
 * stores the result. cancelAndCommit can then snap that shape to nearby content and swap it into
 * the group, while cancelPendingTap discards the task.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.evernote.eninkcontrol.model.AbstractBlock;
import com.evernote.eninkcontrol.model.CeCommandExecutor;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.AttachmentGroup;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

import java.util.ArrayList;

public class HandwritingTouchHandler extends ActivityTrace {
    /**
     * Accepted strokes in arrival order; removeTouchesBefore scans from index 0 and stops at the
     * first stroke that ends after its cutoff.
     */
    ArrayList<TouchPoint> touchList = new ArrayList();
    /**
     * Array copy of touchList, or null when the list is empty; comparing its last element with a
     * task's touch tells whether that stroke is still the newest.
     */
    TouchPoint[] touchSnapshot = null;
    /**
     * Scratch point handed to gapTo so each comparison reuses one object.
     */
    PUPointF tempPoint = new PUPointF();
    /**
     * Two-element buffer that hitTestPoint shares to map one point between coordinate spaces.
     */
    float[] pointBuffer = new float[]{0.0F, 0.0F};
    float[] rectBuffer = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * The constructor replaces these defaults with density-scaled values; with density 2, for
     * example, nearDistance becomes 30 and farDistance 80.
     */
    private float nearDistance = 20.0F;
    private float farDistance = 35.0F;
    private float smallSize = 10.0F;
    private float sizeThreshold = 8.0F;
    private float maxLength = 20.0F;
    private float minSpeed = 25.0F;
    /**
     * When false, scheduling does nothing, and cancelPendingTap and cancelAndCommit return false.
     */
    private boolean enabled = false;
    /**
     * At most one delayed task at a time; run() checks that it is still this field, so clearing
     * the field also stops a task that has already been dequeued.
     */
    private HandwritingTouchHandler.DelayedTapTask pendingTask = null;
    /**
     * A no-argument Handler binds to the looper of the thread that runs the constructor, so tasks
     * run on that thread.
     */
    private Handler handler;

    public HandwritingTouchHandler(TouchContext context) {
        super(context, ActivityTrace.Type.TypeHandwriting);
        this.enabled = true;
        // farDistance ends at 40 per density unit rather than its initializer's 35, and
        // nearDistance at 15 rather than 20.
        this.nearDistance = 15.0F * TouchConfig.density;
        this.smallSize = 10.0F * TouchConfig.density;
        this.sizeThreshold = 8.0F * TouchConfig.density;
        this.maxLength = 20.0F * TouchConfig.density;
        this.minSpeed = 25.0F * TouchConfig.density;
        this.farDistance = 40.0F * TouchConfig.density;
        this.handler = new Handler();
    }

    /**
     * immediate is stored on the task, and a task created with it set shows no shape hint.
     */
    private void scheduleTap(boolean immediate) {
        if(this.enabled) {
            if(this.touchSnapshot != null) {
                int length = this.touchSnapshot.length;
                if(length > 0) {
                    TouchPoint touch;
                    // Example: if the previous stroke ended at 1000 ms and the newest began at
                    // 1400 ms, the pause of 400 is at most 500, so any pending task is cancelled
                    // and nothing new is posted.
                    if(length >= 2 && this.touchSnapshot[length - 1].startTime - this.touchSnapshot[length - 2].endTime <= 500L) {
                        this.cancelPendingTap();
                    } else {
                        touch = this.touchSnapshot[length - 1];
                        // A repeat call for the touch that already has a task keeps the first
                        // timer rather than restarting it, and touches handled as clicks get no
                        // task.
                        if(this.enabled && (this.pendingTask == null || this.pendingTask.touch != touch) && !touch.isHandledBy(Type.TypeClick)) {
                            this.cancelPendingTap();
                            this.pendingTask = this.new DelayedTapTask(touch, immediate);
                            this.handler.postDelayed(this.pendingTask, 500L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the touch's action code. Code 2 decides whether a finished stroke joins the
     * list. Code 4 schedules recognition when this trace's touch is the newest. Code 5 drops a
     * touch that another trace has taken over. All other codes are ignored.
     */
    @Override
    void handleTouch(TouchPoint touch) {
        TouchPoint lastTouch;
        switch(touch.action) {
            case 1:
            case 3:
            default:
                break;
            case 2:
                lastTouch = null;
                // The last entry is read under the lock, but the decisions below work on that one
                // reference.
                synchronized(this) {
                    if(this.touchList.size() > 0) {
                        lastTouch = (TouchPoint)this.touchList.get(this.touchList.size() - 1);
                    }
                }

                if(lastTouch == null) {
                    this.addTouch(touch);
                    break;
                }

                // Taps are always added. A tap that ends within 2000 ms of a non-tap stroke's end
                // removes that stroke and its small neighbours; for example, a stroke ending at
                // 5000 and a tap ending at 6500 give 1500 < 2000.
                if(touch.isTap()) {
                    this.addTouch(touch);
                    if(!lastTouch.isTap() && touch.endTime - lastTouch.endTime < 2000L) {
                        this.removeTouchWithNeighbours(lastTouch);
                    }
                    break;
                }

                // A non-tap stroke that ends within 2000 ms of a tap is not added at all.
                if(lastTouch.isTap() && touch.endTime - lastTouch.endTime < 2000L) {
                    break;
                }

                // Pause in milliseconds between the previous stroke's end and this stroke's start,
                // truncated to int.
                int distance = (int)(touch.startTime - lastTouch.endTime);
                // A stroke not near the previous one is appended without further tests.
                if(!touch.isNear(lastTouch)) {
                    this.addTouch(touch);
                    break;
                }

                // Only the sign and size of this gapTo result steer the branches below: a positive
                // value lets the new stroke replace the previous one.
                float d = lastTouch.gapTo(touch, this.tempPoint);
                if(lastTouch.active) {
                    // For a follow-up under 50 ms, with context.config.gapThreshold 10 and d = 6:
                    // 6 > 5, so a positive d replaces the previous stroke, while d = -6 drops the
                    // new one. Either way processing stops.
                    if(distance < 50) {
                        float midSize = this.context.config.gapThreshold;
                        if((double)Math.abs(d) > (double)midSize / 2.0D) {
                            if(d > 0.0F) {
                                this.addTouch(touch);
                                this.removeTouchWithNeighbours(lastTouch);
                            }
                            break;
                        }
                    }

                    // The stroke lies beyond half of farDistance from the anchor and the gap
                    // exceeds the static TouchConfig.gapThreshold. A negative gap drops the new
                    // stroke. A positive gap replaces the previous stroke only if its bounding-box
                    // diagonal is below sizeThreshold; otherwise control falls through and the
                    // stroke is appended.
                    if(lastTouch.distanceTo(touch.anchorPoint) > this.farDistance / 2.0F && (double)Math.abs(d) > (double)TouchConfig.gapThreshold) {
                        if(!(d > 0.0F)) {
                            break;
                        }
                        float lastTouchDist = (float)Math.hypot(lastTouch.bounds.width(), lastTouch.bounds.height());
                        if(lastTouchDist < this.sizeThreshold) {
                            this.addTouch(touch);
                            this.removeTouchWithNeighbours(lastTouch);
                            break;
                        }
                    }

                    this.cancelPendingTap();
                    this.addTouch(touch);
                } else if(d > 0.0F) {
                    float lastDist = (float)Math.hypot(lastTouch.bounds.width(), lastTouch.bounds.height());
                    if(lastDist < this.maxLength && (d > this.minSpeed || lastDist < this.sizeThreshold)) {
                        this.addTouch(touch);
                        // Past farDistance the previous stroke goes with its small neighbours;
                        // otherwise only the previous stroke itself is removed.
                        if(lastTouch.distanceTo(touch.anchorPoint) > this.farDistance) {
                            this.removeTouchWithNeighbours(lastTouch);
                        } else {
                            this.removeTouch(lastTouch);
                        }
                    }
                }
                break;
            case 4:
                if(touch.isHandledBy(this.type)) {
                    if(!this.enabled) {
                        break;
                    }

                    if(this.touchSnapshot == null) {
                        break;
                    }

                    if(this.touchSnapshot.length > 0 && this.touchSnapshot[this.touchSnapshot.length - 1] == touch) {
                        // immediate is false here, so the task will show a shape hint once it
                        // recognizes a shape.
                        this.scheduleTap(false);
                    }
                }
                break;
            case 5:
                if(touch.isHandledBy(this.type)) {
                    // Ownership has moved to another trace. A zoom owner also cancels the pending
                    // task, and the touch is dropped here. scheduleTap(true) then reconsiders the
                    // new newest stroke without a hint.
                    if(touch.owner != this) {
                        if(touch.owner.type == Type.TypeZoom) {
                            this.cancelPendingTap();
                        }

                        this.removeTouch(touch);
                        this.scheduleTap(true);
                    }
                }
        }

    }

    /**
     * Clears pendingTask before removing its callback, so a run already dequeued finds it is no
     * longer pending and does nothing. Returns true whenever a task was pending, whether or not it
     * had run; showShapeHint is called with type 0 only when the task had recognized something.
     */
    public boolean cancelPendingTap() {
        if(!this.enabled) {
            return false;
        } else {
            HandwritingTouchHandler.DelayedTapTask _pendingTask = this.pendingTask;
            this.pendingTask = null;
            if(_pendingTask != null) {
                this.handler.removeCallbacks(_pendingTask);
                if(_pendingTask.type != 0) {
                    this.context.pageView.showShapeHint(0, null, null);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same teardown as cancelPendingTap, but a task with a recognized type is committed and
     * commitGesture's result is returned. Returns false when nothing was pending or the task's
     * type is still 0.
     */
    public boolean cancelAndCommit() {
        if(!this.enabled) {
            return false;
        } else {
            HandwritingTouchHandler.DelayedTapTask _pendingTask = this.pendingTask;
            this.pendingTask = null;
            if(_pendingTask != null) {
                this.handler.removeCallbacks(_pendingTask);
                if(_pendingTask.type != 0) {
                    this.context.pageView.showShapeHint(0, null, null);
                    return _pendingTask.commitGesture();
                }
            }

            return false;
        }
    }

    /**
     * Removes strokes from the front of the list while their endTime is at or before time,
     * committing active ones and releasing each one. A time of zero or less becomes
     * Long.MAX_VALUE, so the whole list is flushed.
     */
    synchronized void removeTouchesBefore(long time) {
        if(time <= 0L) {
            time = 9223372036854775807L;
        }

        while(this.touchList.size() > 0) {
            TouchPoint touch = (TouchPoint)this.touchList.get(0);
            if(touch.endTime > time) {
                break;
            }

            this.touchList.remove(touch);
            if(touch.active) {
                touch.commit();
            }

            touch.release();
        }

        // Runs even when nothing was removed, so an empty list still triggers a full invalidate.
        this.refreshSnapshot(true);
    }

    /**
     * Counts snapshot entries that belong to group and are still active; returns 0 when there is
     * no snapshot.
     */
    public int countActiveOn(AttachmentGroup group) {
        int count = 0;
        if(this.touchSnapshot != null) {
            for(TouchPoint touch : this.touchSnapshot) {
                if(touch.group == group && touch.active) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Returns 0 both with no task and with a task that has not yet recognized a shape.
     */
    public int getPendingType() {
        return this.pendingTask != null?this.pendingTask.type:0;
    }

    /**
     * Appends and rebuilds the snapshot without invalidating, then marks the touch as handled by
     * this trace's type.
     */
    void addTouch(TouchPoint touch) {
        synchronized(this) {
            if(!this.touchList.isEmpty()) {
                ;
            }

            this.touchList.add(touch);
            this.refreshSnapshot(false);
            touch.setHandledBy(this.type._typevalue, true);
        }
    }

    /**
     * The snapshot is rebuilt only if the list held the touch, but the handled flag is cleared and
     * the touch released in every case.
     */
    void removeTouch(TouchPoint touch) {
        if(this.touchList.remove(touch)) {
            this.refreshSnapshot(true);
        }

        touch.setHandledBy(this.type._typevalue, false);
        touch.release();
        if(!this.touchList.isEmpty()) {
            ;
        }

    }

    /**
     * Searches from the newest entry; if the touch is not in the list, nothing is changed or
     * released. With density 1 (nearDistance 15, smallSize 10), a 5×5 dot (diagonal about 7.07) 12
     * units from the removed stroke is removed as well.
     */
    void removeTouchWithNeighbours(TouchPoint touch) {
        int idx;
        for(idx = this.touchList.size() - 1; idx >= 0; --idx) {
            if(this.touchList.get(idx) == touch) {
                this.touchList.remove(idx);
                touch.setHandledBy(this.type._typevalue, false);
                touch.release();
                TouchPoint nextTouch = touch;

                // walk back over small strokes lying close to the last removed one
                for(int idx2 = idx - 1; idx2 >= 0 && !(nextTouch = (TouchPoint)this.touchList.get(idx2)).isTap() && nextTouch.distanceToXY(touch.anchorPoint.x, touch.anchorPoint.y) <= this.nearDistance && Math.hypot((double)nextTouch.bounds.width(), (double)nextTouch.bounds.height()) < (double)this.smallSize; --idx2) {
                    this.touchList.remove(idx2);
                    nextTouch.setHandledBy(this.type._typevalue, false);
                    nextTouch.release();
                    // The next candidate is measured from this stroke, so a chain of dots can
                    // reach well past nearDistance from the first one removed.
                    touch = nextTouch;
                }

                this.refreshSnapshot(true);
                break;
            }
        }

        if(!this.touchList.isEmpty()) {
            ;
        }

    }

    /**
     * An empty list nulls the snapshot and, when hasChanges is set, invalidates the page view with
     * a null rect. A non-empty list is only copied, with no invalidation.
     */
    synchronized void refreshSnapshot(boolean hasChanges) {
        if(this.touchList.isEmpty()) {
            this.touchSnapshot = null;
            if(hasChanges) {
                this.context.pageView.invalidateArea((PURectF)null);
            }
        } else {
            this.touchSnapshot = (TouchPoint[])this.touchList.toArray(new TouchPoint[this.touchList.size()]);
        }

    }

    /**
     * run() fills type, hitResult and the two matrices from recognition of its touch;
     * commitGesture later reads them. type stays 0 until a shape is recognized.
     */
    class DelayedTapTask implements Runnable {
        int type = 0;
        boolean immediate = false;
        /**
         * Holds the matrix run() applied to the stroke points to bring them into the recognizer's
         * range; fromPageMatrix is its inverse.
         */
        Matrix toPageMatrix = null;
        Matrix fromPageMatrix = null;
        /**
         * Recognizer output: a shape code at index 0, a sub-code at index 1, then integer
         * coordinates that commitGesture adjusts in place.
         */
        int[] hitResult = null;
        TouchPoint touch;

        public DelayedTapTask(TouchPoint touch, boolean immediate) {
            this.touch = touch;
            this.immediate = immediate;
        }

        /**
         * Maps (x, y) with fromPageMatrix before hit-testing the group content. On a hit, maps
         * hit[0..1] back with toPageMatrix. Returns hitTest's result, where 0 means no hit.
         */
        private int hitTestPoint(float x, float y, float hitRadius, int mask, float[] hit) {
            HandwritingTouchHandler.this.pointBuffer[0] = x;
            HandwritingTouchHandler.this.pointBuffer[1] = y;
            this.fromPageMatrix.mapPoints(HandwritingTouchHandler.this.pointBuffer);
            int result = this.touch.group.content.hitTest(HandwritingTouchHandler.this.pointBuffer[0], HandwritingTouchHandler.this.pointBuffer[1], hitRadius, mask, hit);
            if(result != 0) {
                HandwritingTouchHandler.this.pointBuffer[0] = hit[0];
                HandwritingTouchHandler.this.pointBuffer[1] = hit[1];
                this.toPageMatrix.mapPoints(HandwritingTouchHandler.this.pointBuffer);
                hit[0] = HandwritingTouchHandler.this.pointBuffer[0];
                hit[1] = HandwritingTouchHandler.this.pointBuffer[1];
            }

            return result;
        }

        /**
         * Works only while its touch is the newest. Flushes every stroke through
         * removeTouchesBefore(-1), which commits the active ones, then snaps the recognized
         * coordinates on a copy of the touch's block and applies the shape. When applying or
         * replacing fails, the group content is rolled back and false is returned.
         */
        public boolean commitGesture() {
            if(HandwritingTouchHandler.this.touchSnapshot == null) {
                return false;
            } else {
                int tempBuffer;
                if(HandwritingTouchHandler.this.touchSnapshot != null && HandwritingTouchHandler.this.touchSnapshot.length > 0 && HandwritingTouchHandler.this.touchSnapshot[HandwritingTouchHandler.this.touchSnapshot.length - 1] == this.touch) {
                    HandwritingTouchHandler.this.removeTouchesBefore(-1L);
                    if(this.hitResult != null) {
                        AbstractBlock origBlockFactory = this.touch.block;
                        AbstractBlock r = (AbstractBlock)CeCommandExecutor.copy(origBlockFactory);
                        if(this.hitResult != null && this.hitResult.length >= 3) {
                            tempBuffer = this.hitResult[0];
                            switch(tempBuffer) {
                                case 2:
                                    // Code 2 with sub-code 10 snaps the midpoint of the points at
                                    // indices 2–3 and 6–7, with its y held in hitRadius. For
                                    // (100,40) and (140,60) the midpoint is (120,50); a hit at
                                    // (123,48) shifts all five points in indices 2–11 by +3, -2.
                                    if(this.hitResult[1] == 10) {
                                        float[] titleCreator = new float[]{0.0F, 0.0F, 0.0F};
                                        float xx = ((float)this.hitResult[2] + (float)this.hitResult[6]) / 2.0F;
                                        float hitRadius = ((float)this.hitResult[3] + (float)this.hitResult[7]) / 2.0F;
                                        if(this.hitTestPoint(xx, hitRadius, (float)(context.pageView.settings.snapRadius * 2), 255, titleCreator) != 0) {
                                            float dx = titleCreator[0] - xx;
                                            float dy = titleCreator[1] - hitRadius;
                                            this.hitResult[2] = (int)((float)this.hitResult[2] + dx);
                                            this.hitResult[4] = (int)((float)this.hitResult[4] + dx);
                                            this.hitResult[6] = (int)((float)this.hitResult[6] + dx);
                                            this.hitResult[8] = (int)((float)this.hitResult[8] + dx);
                                            this.hitResult[10] = (int)((float)this.hitResult[10] + dx);
                                            this.hitResult[3] = (int)((float)this.hitResult[3] + dy);
                                            this.hitResult[5] = (int)((float)this.hitResult[5] + dy);
                                            this.hitResult[7] = (int)((float)this.hitResult[7] + dy);
                                            this.hitResult[9] = (int)((float)this.hitResult[9] + dy);
                                            this.hitResult[11] = (int)((float)this.hitResult[11] + dy);
                                        }
                                    }
                                    break;
                                case 3: {
                                    // Code 3 snaps only the point at indices 2–3, moving it by the
                                    // offset to the hit.
                                    float px = (float)this.hitResult[2];
                                    float py = (float)this.hitResult[3];
                                    float[] hit = new float[]{0.0F, 0.0F, 0.0F};
                                    if(this.hitTestPoint(px, py, (float)(context.pageView.settings.snapRadius * 2), 255, hit) != 0) {
                                        float dx = hit[0] - px;
                                        float dy = hit[1] - py;
                                        this.hitResult[2] = (int)((float)this.hitResult[2] + dx);
                                        this.hitResult[3] = (int)((float)this.hitResult[3] + dy);
                                    }
                                    break;
                                }
                                case 4:
                                case 6:
                                    // Codes 4 and 6 with sub-code at least 4 snap the points at
                                    // indices 2–3 and 4–5 independently, rounding to the nearest
                                    // integer. Here the radius is first passed through the touch's
                                    // viewMatrix.
                                    if(this.hitResult[1] >= 4) {
                                        float[] hit = new float[]{0.0F, 0.0F, 0.0F};
                                        float hitRadius = (float)(context.pageView.settings.snapRadius * 2);
                                        float mappedRadius = this.touch.viewMatrix.mapRadius(hitRadius);
                                        if(this.hitTestPoint((float)this.hitResult[2], (float)this.hitResult[3], mappedRadius, 255, hit) != 0) {
                                            this.hitResult[2] = (int)(hit[0] + 0.5F);
                                            this.hitResult[3] = (int)(hit[1] + 0.5F);
                                        }

                                        if(this.hitTestPoint((float)this.hitResult[4], (float)this.hitResult[5], mappedRadius, 255, hit) != 0) {
                                            this.hitResult[4] = (int)(hit[0] + 0.5F);
                                            this.hitResult[5] = (int)(hit[1] + 0.5F);
                                        }
                                    }
                            }
                        }

                        // fromPageMatrix lets applyShape bring the recognizer coordinates back
                        // into block space.
                        if(r.applyShape(this.hitResult, this.fromPageMatrix)) {
                            AttachmentGroup group = this.touch.group;
                            boolean replaced;
                            // swap the original block for the adjusted copy while the group is locked
                            group.lock();
                            // unlock sits in finally, so the group is released even if an update
                            // step throws; a failed replace rolls back inside the lock.
                            try {
                                group.content.beginUpdate();
                                group.content.clearPending();
                                if(!group.content.replaceBlock(origBlockFactory, r)) {
                                    group.content.rollback();
                                    replaced = false;
                                } else {
                                    group.markModified(0L);
                                    group.refresh();
                                    replaced = true;
                                }
                            } finally {
                                group.unlock();
                            }

                            if(replaced) {
                                // Redraws the union of the new and old bounds. Insetting by the
                                // negative stroke width grows each side by that width, so a width
                                // of 3 adds 3 on every edge. The rect is then mapped to page space
                                // with the group matrix.
                                PURectF invalidRect = new PURectF(r.getBounds());
                                invalidRect.union(origBlockFactory.getBounds());
                                float inset = -r.getStrokeWidth();
                                invalidRect.inset(inset, inset);
                                this.touch.group.refresh();
                                this.touch.group.invalidate(invalidRect);
                                invalidRect.transform(HandwritingTouchHandler.this.context.pageView.getGroupMatrix(this.touch.group), HandwritingTouchHandler.this.rectBuffer);
                                HandwritingTouchHandler.this.context.pageView.invalidateArea(invalidRect);
                                HandwritingTouchHandler.this.context.pageView.host.onShapeCommitted(this.hitResult[0]);
                                return true;
                            }
                        }

                        // Reached when applyShape returns false or the block replacement fails.
                        this.touch.group.content.rollback();
                    }
                }

                return false;
            }
        }

        /**
         * Does nothing unless this task is still pendingTask and its touch is still last in the
         * snapshot. Touches for which isWithin(3.0F) holds are skipped as well.
         */
        @Override
        public void run() {
            if(this == HandwritingTouchHandler.this.pendingTask) {
                if(HandwritingTouchHandler.this.touchSnapshot != null) {
                    int length = HandwritingTouchHandler.this.touchSnapshot.length;
                    if(length > 0) {
                        if(HandwritingTouchHandler.this.touchSnapshot[length - 1] == this.touch) {
                            if(!this.touch.isWithin(3.0F)) {
                                StrokeBuilder stroke = this.touch.stroke;
                                AbstractBlock block2 = null;
                                if(stroke != null) {
                                    // Finishing the stroke builder produces the block whose points
                                    // are recognized; without a block or points the task leaves
                                    // type at 0.
                                    stroke.finish();
                                    block2 = stroke.getBlock();
                                }

                                if(block2 == null) {
                                    return;
                                }

                                float[] points = block2.getPoints();
                                if(points == null) {
                                    return;
                                }

                                // scale the stroke into the recognizer's coordinate range
                                Matrix matrix = new Matrix();
                                // preTranslate moves the bounds' top-left to (256,256) before the
                                // scale, so scaling also moves that corner. For a stroke 700 wide,
                                // 700 > 600 gives half scale, the corner lands at (128,128) and
                                // the extent becomes 350. Sizes above 1200 get a quarter scale,
                                // below 100 double, and otherwise none.
                                RectF bounds = block2.getBounds();
                                matrix.preTranslate(256.0F - bounds.left, 256.0F - bounds.top);
                                float size = Math.max(bounds.width(), bounds.height());
                                if(size > 1200.0F) {
                                    matrix.postScale(0.25F, 0.25F);
                                } else if(size > 600.0F) {
                                    matrix.postScale(0.5F, 0.5F);
                                } else if(size < 100.0F) {
                                    matrix.postScale(2.0F, 2.0F);
                                }

                                // The matrix is the identity only when the stroke already starts
                                // at (256,256) and its larger side is between 100 and 600.
                                if(!matrix.isIdentity()) {
                                    matrix.mapPoints(points);
                                }

                                // Holds the coordinates rounded to the nearest integer (for
                                // non-negative values), followed by a pair of -1 values.
                                int[] pdf = new int[points.length + 2];

                                for(int i = 0; i < points.length; ++i) {
                                    pdf[i] = (int)(points[i] + 0.5F);
                                }

                                pdf[pdf.length - 2] = -1;
                                pdf[pdf.length - 1] = -1;
                                // The recognizer is reset before each call so earlier input does
                                // not carry over.
                                HandwritingTouchHandler.this.context.pageView.shapeRecognizer.reset();
                                int[] recognized = HandwritingTouchHandler.this.context.pageView.shapeRecognizer.recognize(pdf);
                                // Maps recognizer codes to task types: 1→6, 2→1, 3→2 when its
                                // sub-code is 3 and otherwise 3, 4 and 5→4, 6→5, anything else→0.
                                // A null result leaves the task untouched.
                                if(recognized != null) {
                                    this.type = 0;
                                    switch(recognized[0]) {
                                        case 1:
                                            this.type = 6;
                                            break;
                                        case 2:
                                            this.type = 1;
                                            break;
                                        case 3:
                                            if(recognized[1] == 3) {
                                                this.type = 2;
                                            } else {
                                                this.type = 3;
                                            }
                                            break;
                                        case 4:
                                        case 5:
                                            this.type = 4;
                                            break;
                                        case 6:
                                            this.type = 5;
                                    }

                                    this.hitResult = recognized;
                                    this.toPageMatrix = matrix;
                                    this.fromPageMatrix = new Matrix();
                                    this.toPageMatrix.invert(this.fromPageMatrix);
                                    // A task scheduled with immediate shows no hint but can still
                                    // be committed.
                                    if(!this.immediate) {
                                        HandwritingTouchHandler.this.context.pageView.showShapeHint(this.type, this.touch.bounds, this.touch.lastPoint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
