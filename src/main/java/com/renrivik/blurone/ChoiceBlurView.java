/*
 * Draws a ring-shaped dial and lets the user set it by touching or dragging inside the circle. The
 * touch becomes an angle measured clockwise from twelve o'clock, from 0 to 360, and onDraw sweeps
 * that angle as a brighter arc over a faint full ring. The angle divided by 14 gives a whole
 * level, and the listener hears blurradiochange only when that level differs from the last one
 * recorded. The three-argument constructor and setsize compute the geometry from a width and
 * height; the other constructors leave centre, radius and oval bounds at zero until setsize runs.
 */
package com.renrivik.blurone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChoiceBlurView extends View{

    private float angle = 0;//圆圈开始末角度
    private float oldx  = -1;//存上一个手指位置
    private double point_x;//圆心
    private double point_y;
    private float outradius;//外圆半径
    private float screenwidth;//屏幕的宽高
    private float screenheight;
    private float biankuang = 20;//边框宽度
    /**
     * Level from the latest angle, angle/14 truncated: 90 degrees gives 6, and a full 360 gives
     * 25.
     */
    private int newblurradio = 0;
    /**
     * Last level reported or recorded; it is compared with newblurradio so the listener fires only
     * on a change.
     */
    private int oldblurradio = 0;//对当前模糊半径计数
    // 画圆所在的距形区域
    float left,top,right,bottom;
    private Paint paint = new Paint();//画笔

    /**
     * Stays null until SetBlurControl is called; every callback site checks it.
     */
    private BlurRadioChangeListener blurradiolistener;


    public ChoiceBlurView(Context context) {
        super(context);
        this.setBackgroundColor(Color.argb(0, 0, 0,0));
    }

    public ChoiceBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.argb(0, 0, 0,0));
    }
    public ChoiceBlurView(Context context,float width,float height) {
        super(context);
        screenheight = height;
        screenwidth = width;
        // The border is a thirtieth of the width and the outer radius is two fifths of the shorter
        // side, so 1080 by 1920 gives a border of 36 and a radius of 432.
        biankuang = width/30;
        point_x  = (width/2);
        point_y = (height/2);
        if(screenwidth > screenheight)
            outradius = screenheight * 2/5;
        else
            outradius = screenwidth*2/5;

        // The oval is inset by half the border so the stroke, which is centred on the oval edge,
        // stays within outradius: with the numbers above, left is 540 - 432 + 18 = 126 and right
        // is 954.
        left = screenwidth/2.f - outradius + biankuang/2.f;
        top = screenheight/2.f - outradius + biankuang/2.f;
        right = screenwidth/2.f + outradius - biankuang/2.f;
        bottom = screenheight/2.f + outradius - biankuang/2.f;


        this.setBackgroundColor(Color.argb(0, 0, 0,0));
    }
    public void setsize(float width,float height){
        screenheight = height;
        screenwidth = width;
        biankuang = width/30;
        point_x  = (width/2);
        point_y = (height/2);
        if(screenwidth > screenheight)
            outradius = screenheight * 2/5;
        else
            outradius = screenwidth*2/5;

        left =screenwidth/2.f-outradius+biankuang/2.f;
        top = screenheight/2.f-outradius +biankuang/2.f;
        right = screenwidth/2.f+outradius -biankuang/2.f;
        bottom = screenheight/2.f+outradius -biankuang/2.f;
        invalidate();
    }
    /**
     * Sets the sweep in degrees from code and redraws, without calling the listener or touching
     * oldblurradio.
     */
    public void setangle(int angle){

        this.angle = angle;
        invalidate();
    }
    public BlurRadioChangeListener getblurlistener(){
        return blurradiolistener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);   //设置为镂空

        // 画圆所在的距形区域
        RectF oval=new RectF(left,top,right,bottom);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(biankuang-2);
        paint.setARGB(0x26,255,255,255);
        // Canvas angles run clockwise from three o'clock, so a start of -90 puts both arcs at
        // twelve o'clock; the full ring is drawn first at low alpha, then the arc of angle degrees
        // over it at higher alpha.
        canvas.drawArc(oval,-90,360,false,paint);
        paint.setARGB(0xb2,255,255,255);
        canvas.drawArc(oval,-90,angle,false,paint);
        paint.setStyle(Paint.Style.FILL);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = (int) event.getY();

        // A touch exactly at the centre makes this 0, so acos gets 0/0, and the int cast turns the
        // resulting NaN into an angle of 0.
        double radius = Math.sqrt((x-point_x)*(x-point_x) + (y-point_y)*(y-point_y));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Touches outside the circle leave the angle unchanged.
                if(isinscope(x,y)) {
                    if(x > point_x){
                        // On the right half the angle is 180 - acos((y - cy)/r) in degrees:
                        // straight above gives 0, level with the centre gives 90, and straight
                        // below gives 180.
                        angle = (int) (((180 * ((Math.PI - Math.acos((y - point_y) / radius))) / Math.PI)));

                    }
                    else{

                        // On the left half the angle is 180 + acos(...), so below gives 180, level
                        // gives 270 and straight above gives 360, which closes the circle
                        // clockwise.
                        angle = (int) ((180 * ((Math.PI + Math.acos((y - point_y) / radius))) / Math.PI));

                    }
                }
                // Release stores the level as last seen when a listener exists, then returns
                // before the shared check, so a level first reached on release is not sent to
                // blurradiochange.
                newblurradio = (int)(angle/14);
                if(blurradiolistener != null)
                    oldblurradio = newblurradio;
                invalidate();
                return true;
            case MotionEvent.ACTION_DOWN:
                // oldx takes each new touch; after that it holds the last in-circle move position.
                oldx = x;
                if(isinscope(x,y)) {
                    if(x > point_x){
                        angle = (int) (((180 * ((Math.PI - Math.acos((y - point_y) / radius))) / Math.PI)));
                    }
                    else{
                        angle = (int) ((180 * ((Math.PI + Math.acos((y - point_y) / radius))) / Math.PI));
                    }
                }
                // Down falls through to the shared change check, so a single tap can report a new
                // level.
                break;
            case  MotionEvent.ACTION_MOVE:
                if(isinscope(x,y)) {
                    if(x > point_x){
                        // In the upper half, a move from the left side onto the right is dropped
                        // and oldx is kept, so the arc cannot jump from near 360 to near 0; the
                        // finger has to come round through the lower half.
                        if(y < point_y) {
                            if(oldx<=point_x)
                                return true;
                            angle = (int) (((180 * ((Math.PI - Math.acos((y - point_y) / radius))) / Math.PI)));
                        }
                        else
                            angle = (int) (((180 * ((Math.PI - Math.acos((y - point_y) / radius))) / Math.PI)));

                    }
                    else {
                        // This is the mirror case: entering the upper left from the right side is
                        // dropped, so the arc cannot jump from near 0 to near 360.
                        if(y < point_y) {
                            if(oldx>=point_x)
                                return true;
                            angle = (int) ((180 * ((Math.PI + Math.acos((y - point_y) / radius))) / Math.PI));
                        }
                        else
                            angle = (int) ((180 * ((Math.PI + Math.acos((y - point_y) / radius))) / Math.PI));

                    }
                    oldx = x;
                }
        }
        // This tail is shared by down, move and any other action. For example, a drag from 84 to
        // 98 degrees moves the level from 6 to 7 and calls blurradiochange(7) once.
        newblurradio = (int)(angle/14);
        if(oldblurradio != newblurradio) {
            if (blurradiolistener != null) {
                blurradiolistener.blurradiochange(newblurradio);
                oldblurradio = newblurradio;

            }
        }

        invalidate();
        return true;
    }
    private boolean isinscope(float mtouchx,float mtouchy){
        boolean tempyon;

        // Squared distances are compared, and points on the circle itself count as inside.
        if((mtouchx-point_x)*(mtouchx-point_x) + (mtouchy-point_y)*(mtouchy-point_y) > outradius*outradius)
            tempyon = false;
        else
            tempyon = true;
        return tempyon;
    }
    /**
     * 设置回调接口
     * @param blurradionchangerlistener
     */
    public void SetBlurControl(BlurRadioChangeListener blurradionchangerlistener){
        this.blurradiolistener= blurradionchangerlistener;
    }
    /**
     * From touch angles of 0 to 360, blurradiochange receives levels 0 to 25.
     */
    public interface BlurRadioChangeListener {
        public void blurradiochange(int radio);
        public void blurrelabitmap(int radio);
    }
}
