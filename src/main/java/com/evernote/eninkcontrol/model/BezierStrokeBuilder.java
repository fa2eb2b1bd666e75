package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

import drawing.PathBuffer;

import logging.Logger2;

import numeric.FloatOps;

import java.util.List;

/**
 * Turns a list of StrokeCommands into a flat vertex array in a PathBuffer. Quadratic segments are
 * subdivided until neighbouring points sit about the distance from getDesiredPointsSquareDistance2
 * apart.
 */
public class BezierStrokeBuilder {

    //------------------------------------------------
    // Used to check bezier points distance.
    // Points within this fraction of the desired distance are discarded.
    public static float dpi4 = 0.8f*0.8f;

    //===========================================================================
    int mode;// 2: fast mode, 3: calligraphy pen

    public float strokeWidth = 1;

    // It is used by bezier stroke generators.
    public float scale = 1;

    PathBuffer buffer;

    //------------------------------------------------
    // Previous (then current) vector command we handled.
    private StrokeCommand lastCommand;
    private PUPointF currentPoint;
    private PUPointF previousPoint;
    private PUPointF controlPoint;
    private float currentWidth;
    private float previousWidth;

    private final PUPointF reflectedControl = new PUPointF();

    private PUPointF scratchPoint = new PUPointF();
    private PUPointF lastBezierPoint = null;
    // Subdivision stack of (x, y, t) triples.
    private float[] bezierBuffer = new float[384];

    void addPoint( float x, float y, float w )
    {
        // A point is skipped only when it equals the last added point exactly; the 0.0001 test
        // only filters before that check.
        if( lastBezierPoint!=null && Math.abs(x-lastBezierPoint.x)<0.0001 &&  Math.abs(y-lastBezierPoint.y)<0.0001 )
            if( x==lastBezierPoint.x && y==lastBezierPoint.y )
                return;

        buffer.appendVertex(x, y, w);
        scratchPoint.set(x,y);
        // lastBezierPoint refers to the reused scratchPoint, so it always holds the coordinates of
        // the newest vertex.
        lastBezierPoint = scratchPoint;
    }

    /**
     * Adds the points of one quadratic segment from previousPoint through controlPoint to
     * currentPoint. Requires previousPoint and controlPoint to be set.
     */
    void generateCurvePoints()
    {
        // Calligraphy mode stores the end points and the control point with a tag (1, 2 or 3)
        // instead of sampling the curve.
        if( mode==3 ){// calligraphy pen
            buffer.appendPoint( previousPoint, previousWidth );
            buffer.appendPoint( currentPoint, currentWidth );
            PointF cP = controlPoint;
            float cx=cP.x, cy=cP.y;
            float sx=previousPoint.x, sy=previousPoint.y;
            float ex=currentPoint.x,  ey=currentPoint.y;
            float lx = ex-sx;
            float ly = ey-sy;
            float length = lx*lx + ly*ly;
            // Parameter of the control point projected onto the chord. For a zero-length chord
            // this divides by zero, and the equality test below then takes the start point.
            float dpl = ( ( cx-sx ) * ( lx ) + ( cy-sy ) * ( ly ) ) / length;
            float proj_x, proj_y;
            if( dpl<0 || (sx==ex && sy==ey) ) {
                proj_x = sx;
                proj_y = sy;
            } else if( dpl>1 ) {
                proj_x = ex;
                proj_y = ey;
            } else{
                proj_x = sx + dpl*lx;
                proj_y = sy + dpl*ly;
            }

            //difference between original point and its projection.
            float offset_x = cx - proj_x;
            float offset_y = cy - proj_y;
            float distSQ = offset_x*offset_x + offset_y*offset_y;
            // A control point within half a stroke width of the chord is tagged 1. Of the rest,
            // tag 2 means the control point lies close to the chord line compared with the longer
            // leg.
            if( distSQ <= strokeWidth*strokeWidth*0.25f ) {
                buffer.appendPoint(cP, 1);
            } else {
                float dx1 = cx-sx;
                float dy1 = cy-sy;
                float dx2 = ex-cx;
                float dy2 = ey-cy;
                // Cross product of chord and first leg, relative to the longer leg's squared length.
                double cross = Math.abs( ly * dx1 - lx * dy1 )
                        / Math.max( (double)( dy1*dy1 + dx1*dx1 ), (double)( dy2*dy2 + dx2*dx2 ) );
                if( cross < 0.1 ) {
                    buffer.appendPoint(cP, 2);
                } else {
                    buffer.appendPoint(cP, 3);
                }
            }
            return;
        }
        //==============================================================================

        PointF sPt = previousPoint;
        float sx=sPt.x, sy=sPt.y;

        PointF cPt = controlPoint;
        float cx=cPt.x, cy=cPt.y;

        PointF ePt = currentPoint;
        float ex=ePt.x, ey=ePt.y;

        float s,e;

        s = previousWidth*scale;
        e = currentWidth*scale;

        float ax = cx-sx;
        float ay = cy-sy;
        float bx = ex-cx;
        float by = ey-cy;

        // The spacing is computed from the scaled widths before fast mode widens them, so the
        // widening changes only the widths written out.
        float desiredPointsSquareDistance = getDesiredPointsSquareDistance2(s,e);
        if( mode==2 ){ // fast mode
            s=s+strokeWidth*2;
            e=e+strokeWidth*2;
        }

        // px/py: the point the distances are measured from (last point put into the buffer).
        float px, py;
        if( lastBezierPoint!=null ){
            px = lastBezierPoint.x;
            py = lastBezierPoint.y;
            float dx = px - sx;
            float dy = py - sy;
            // The start point is not added again when the last vertex already sits within 0.8 of
            // the spacing from it, which avoids a cluster where segments join.
            if( dx*dx+dy*dy < dpi4*desiredPointsSquareDistance ){
                //-------------------------------------
                // The starting point and the last added point are too close.
            } else {
                addPoint( sx, sy, s );
                px=sx; py=sy;
            }
        } else {
            addPoint( sx, sy, s );
            px=sx; py=sy;
        }

        //  Process the subdivision stack; it starts with the end point at t=1.
        int cur = 0;
        boolean isPreviousPointAdded = false;
        float pt = 0;// t of the last added point
        bezierBuffer[0] = ex;
        bezierBuffer[1] = ey;
        bezierBuffer[2] = 1;
        // The stack top is the next target. If it is close enough it is added and popped; if it is
        // too far, the midpoint in t between the last added t and the target's t is pushed.
        while( cur>=0 ) {
            float ox = bezierBuffer[cur];
            float oy = bezierBuffer[cur+1];
            float ot = bezierBuffer[cur+2];

            float dx = ox - px;
            float dy = oy - py;
            float lenSquare = dx*dx + dy*dy;
            if( lenSquare <=desiredPointsSquareDistance ) {
                if( isPreviousPointAdded ){
                    cur -= 3;
                    continue;
                }
                // Targets between 0.8 and 1.0 of the spacing are added. Closer targets are dropped
                // if they were just added, or otherwise moved further along.
                if( !( lenSquare < dpi4*desiredPointsSquareDistance ) ) {
                    addPoint( ox, oy, e*ot + (1-ot)*s );
                    cur -= 3;
                    isPreviousPointAdded = true;
                    px=ox; py=oy; pt=ot;
                    continue;
                }
                // The t=1 end point is already too close to the last point, so the segment adds
                // nothing more.
                if( cur == 0 )
                    return;
                // Too close: move the point to the middle of its parameter interval.
                float t = ( ot + bezierBuffer[cur-1] ) / 2;
                float qx = ax*t + sx;
                bezierBuffer[cur] = ( bx*t + cx - qx )*t + qx;
                float qy = ay*t + sy;
                bezierBuffer[cur+1] = ( by*t + cy - qy )*t + qy;
                bezierBuffer[cur+2] = t;
            } else {
                // When the stack would overflow, this logs and stops the segment.
                if( cur+5 >= bezierBuffer.length ) {
                    Logger2.log("============= generateBezierPoints(): cur+2>=_dih.length");
                    return;
                }
                // Too far: push the point in the middle of the parameter interval.
                float t = ( ot + pt ) / 2;
                float qx = ax*t + sx;
                float rx = bx*t + cx;
                // Point on the quadratic at t by de Casteljau: q = lerp(start, control), r =
                // lerp(control, end), and then lerp(q, r).
                bezierBuffer[cur+3] = FloatOps.mapValue( rx, qx, t, qx );
                float qy = ay*t + sy;
                bezierBuffer[cur+4] = FloatOps.mapValue( by*t + cy, qy, t, qy );
                bezierBuffer[cur+5] = t;
                cur += 3;
            }
            isPreviousPointAdded = false;
        }
    }

    /**
     *
     * @param width
     * @param scale
     * @param buffWidth
     * @param buffHeight
     * @param mode 2: fast mode, 3: calligraphy pen
     */
    public BezierStrokeBuilder( float width, float scale, int buffWidth, int buffHeight, int mode )
    {
        this.mode = mode;
        this.strokeWidth = width;
        this.scale = scale;
        buffer = new PathBuffer( buffWidth, buffHeight );
    }

    /**
     * Converts the commands into buffer points.
     *
     * @param lstCmds
     * @param startCmdsIndexForBZPts   points are only generated for commands from this index on.
     * @param copyOldBZPointsToBuffer
     * @param closePath
     */
    public float[] proceedCommands(
            final List<StrokeCommand> lstCmds,
            int startCmdsIndexForBZPts,
            boolean copyOldBZPointsToBuffer,
            boolean closePath ){
        // Saved before the reset so that, with copyOldBZPointsToBuffer, spacing carries on from
        // the last point of the previous call.
        PUPointF oldBZPoint = null;
        if( lastBezierPoint!=null ){
            oldBZPoint = new PUPointF(lastBezierPoint);
        }
        buffer.clear();

        lastCommand = null;
        currentPoint = null;
        controlPoint = null;
        lastBezierPoint = null;

        if( copyOldBZPointsToBuffer && startCmdsIndexForBZPts<=0 )
            lastBezierPoint = oldBZPoint;

        for( StrokeCommand vc : lstCmds )
        {
            boolean forExport = false;
            if( startCmdsIndexForBZPts>=0 ){
                startCmdsIndexForBZPts--;
                // Restores the saved point just as output starts, so the first new points keep the
                // spacing from the earlier output.
                if( copyOldBZPointsToBuffer && startCmdsIndexForBZPts<0 )
                    lastBezierPoint = oldBZPoint;
            }
            if( startCmdsIndexForBZPts<0 )
                forExport = true;

            // Commands before the first move are ignored; after an unknown or misordered command,
            // lastCommand is null and commands are ignored until the next move.
            if( lastCommand!=null || vc.isMove() ){
                lastCommand = vc;
                // Widths are shifted on every command, including moves, so a segment uses the
                // width of the command before it.
                previousWidth = currentWidth;

                {
                    currentWidth = vc.width;
                    if( currentPoint!=null ) {
                        previousPoint = currentPoint;
                    }

                    switch( vc.op ){
                        case 1: // move
                            lastBezierPoint = null;// Each MOVETO starts a new stroke.
                            currentPoint=vc.pt1;
                            controlPoint = null;


                            break;
                        case 2: // line
                            currentPoint=vc.pt1;
                            controlPoint = null;

                            if( forExport ) {
                                if( mode == 3 ){// calligraphy pen

                                    buffer.appendPoint( previousPoint, previousWidth );
                                    buffer.appendPoint( currentPoint, currentWidth );
                                    // The midpoint is written with width 0, which in calligraphy
                                    // mode marks a straight segment.
                                    buffer.appendVertex( ( previousPoint.x+currentPoint.x ) / 2, ( previousPoint.y+currentPoint.y ) / 2, 0 );

                                } else {

                                    float wstart = previousWidth;
                                    float wend = currentWidth;

                                    float desiredPointsSquareDistance = getDesiredPointsSquareDistance2(wstart,wend);
                                    float desiredPointsDistance = (float)Math.sqrt( desiredPointsSquareDistance );
                                    if( mode==2 ){// fast mode
                                        wstart = wstart+2*strokeWidth;
                                        wend = wend+2*strokeWidth;
                                    }

                                    float endPointX = currentPoint.x;
                                    float endPointY = currentPoint.y;
                                    float startPointX = previousPoint.x;
                                    float startPointY = previousPoint.y;

                                    float lineX = endPointX - startPointX;
                                    float lineY = endPointY - startPointY;
                                    float lineDeltaWidth = wend - wstart;

                                    float distanceBetweenTwoPoints = (float)Math.hypot( lineX, lineY );
                                    // Equal spacing along the line. The endpoints are always
                                    // added; e.g. a length of 10 with spacing 3 gives interior
                                    // points at t = 1/3.33, 2/3.33 and 3/3.33.
                                    float numberOfExpectedPointsOnSegment = distanceBetweenTwoPoints / desiredPointsDistance;
                                    float endtFixedStep = 1/numberOfExpectedPointsOnSegment;

                                    addPoint( startPointX, startPointY, wstart );
                                    for(int i=1;i<numberOfExpectedPointsOnSegment;i++)
                                    {
                                        float t = i*endtFixedStep;
                                        addPoint( startPointX + t*lineX, startPointY + t*lineY, wstart + t*lineDeltaWidth );
                                    }

                                    addPoint( endPointX, endPointY, wend );
                                } // end if( mode==3 ) else

                            } // end if(forExport)
                            break;
                        case 3:// (x1 y1 x2 y2 x y)+ Draws a curve from the current point to point (x, y) using (x1, y1) as the control point at the beginning of the curve and (x2, y2) as the control point at the end of the curve.
                            currentPoint=vc.pt1;
                            controlPoint = vc.pt2;
                            if( forExport ) { generateCurvePoints(); }
                            break;
                        case 4:
                            // The control point is the reflection of the previous control point on the current point.
                            if( controlPoint == null ){
                                Logger2.log( "============= setLastProceedCommand(): COMMAND_CURVETO_REFLECTED   Wrong Order!!!!!" ); lastCommand = null; break;
                            }

                            // Reflects the previous control point through the current point, e.g.
                            // control (2, 0) at current (3, 1) gives (4, 2).
                            reflectedControl.x = 2*currentPoint.x - controlPoint.x;
                            reflectedControl.y = 2*currentPoint.y - controlPoint.y;
                            currentPoint=vc.pt1;
                            // Points at the shared reflectedControl object, which the next op 4
                            // overwrites after it has been read.
                            controlPoint = reflectedControl;
                            if( forExport ) { generateCurvePoints(); }
                            break;
                        default:
                            Logger2.log("============= setLastProceedCommand(): unknown vector command!!!!!");
                            lastCommand = null;
                            break;
                    }
                }
            }
        }//for each vector command.

        if( closePath && lastCommand!=null && currentPoint!=null && lastBezierPoint!=null ){
            Math.hypot( currentPoint.x-lastBezierPoint.x, currentPoint.y-lastBezierPoint.y );
        }

        // A run that writes no points returns null rather than an empty array.
        if( buffer.getCount()==0 )
            return null;

        // The result is copied out before the buffer is cleared for the next call.
        float[] ret = buffer.toArray(0, -1);

        buffer.clear();
        return ret;
    }

    /**
     * What we want is best average amount of points that forms a ring(horizontal direction) => easily fill your area without gap.
     *
     * @param w1
     * @param w2 calculate desired points amount for w1..w2
     * @return maxDistance square that if exceeded, bezier curve will be divided recursively until distance<maxDistance.
     */
    float getDesiredPointsSquareDistance2(
            float w1,
            float w2
    ){
        // Uses chord lengths of a circle with radius r1 (half the thinner width): the chord at
        // depth r is 2*sqrt(r1^2-(r1-r)^2). Fast mode uses that chord; other modes add the chord
        // at depth strokeWidth and divide by 5.2.
        float r = strokeWidth/4;
        float r1 = Math.min( w1, w2 ) / 2;
        float maxDist2;

        {
            float r1sq = r1*r1;
            float t1 = ( r1sq-(r1-r)*(r1-r) )*4;
            float t2 = Math.max( 0f, ( r1sq-(r1-strokeWidth)*(r1-strokeWidth) )*4 );
            if( mode == 2 )
                maxDist2= (float) ( Math.sqrt(t1) )/1f;
            else
                maxDist2= (float) ( Math.sqrt(t1)+Math.sqrt(t2) )/5.2f;
        }
        // When r1 is smaller than strokeWidth, the second term is clamped to zero; any NaN
        // result is only logged, and NaN is returned.
        if( Float.isNaN(maxDist2) )
            Logger2.log("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        maxDist2 = 1*maxDist2;
        maxDist2*= maxDist2;
        if( Float.isNaN(maxDist2) )
            Logger2.log("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        return maxDist2 ;
    }

}
