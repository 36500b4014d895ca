/*
 * Draws a round direction pad and reports which part of it is pressed. The pad is a centre circle
 * plus four ring sectors, below, left, above and right of the centre. onMeasure fixes the square
 * size, the centre and both radii. onDraw paints in layers, and its circle, separator and
 * highlight steps share one Paint, each setting the attributes it uses. On a press, judgeArea maps
 * the touch to 0 for the centre or 1 to 4 for bottom, left, top and right; the view then redraws
 * that part highlighted and the listener hears the area on press and again on release.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sonsii.intelligent.R;

public class DiscControlView extends View {

    private final static String TAG = "DiscControlView";

    /**
     * Number of ring sectors. judgeArea is written for exactly four, and imgList[mCount] is the
     * centre icon, so imgList needs mCount + 1 entries.
     */
    private int mCount = 4;

    private float centerX, centerY;//圆心

    private float outerCircleRadius, innerCircleRadius;//外圆半径，内圆半径

    private float circleWidth = 2.0f;//线宽

    private int circleColor = 0XFFF0F0F0, bgColor=0XFFF0F0F0,clickColor = 0X32A6D2FF;//圆，分割线的颜色,背景颜色，点击颜色

    private float preAngle;// 每个块之间的夹角

    private float lineOffsetAngle;// 第一条分割线到x轴正方向夹角

    private float offsetAngle;// 第二个区域相对第一个区域的偏移量(第一个区域的中心到x轴正方向的角度)


    /**
     * Holds -1 while nothing is pressed. A press sets it from judgeArea, it is reset after the
     * release callback, and onDraw reads it to choose the highlight.
     */
    private int mArea = -1; // 触摸区域

    private Paint mPaint;


    public DiscControlView(Context context) {
        super(context);
        init();
    }

    public DiscControlView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public DiscControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // The index order must match the sector order. Bitmap i is drawn at angle offsetAngle + i
        // * preAngle, area k highlights the sector of bitmap k - 1, and the fifth entry is the
        // centre icon.
        imgList = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.mipmap.device_live_disc_bottom),//下
                BitmapFactory.decodeResource(getResources(), R.mipmap.device_live_disc_left),//左
                BitmapFactory.decodeResource(getResources(), R.mipmap.device_live_disc_top),//上
                BitmapFactory.decodeResource(getResources(), R.mipmap.device_live_disc_right),//右
                BitmapFactory.decodeResource(getResources(), R.mipmap.device_live_disc_zreset)//图标
        };

        mPaint = new Paint();

        mCount = 4;
        // Angles are canvas degrees, clockwise from the positive x axis with y pointing down. With
        // four parts, preAngle is 90, separators sit at 45, 135, 225 and 315, and offsetAngle is
        // 90, so bitmaps land at 90 (down), 180 (left), 270 (up) and 360 (right).
        preAngle = (float) (360d / mCount);//每一档的角度
        lineOffsetAngle = preAngle / 2;
        offsetAngle = 2 * lineOffsetAngle;
    }


    /**
     * Outlines take bgColor, and circleWidth 0 makes drawCircle and drawLine skip their strokes.
     * The radii keep the circleWidth they were measured with until the next measure pass.
     */
    public void setRenderStyle(int[] waterColors, int bgColor, int clickColor){
        this.bgColor = bgColor;
        this.circleColor = bgColor;
        this.clickColor = clickColor;
        this.circleWidth = 0;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.i(TAG, String.valueOf(widthSize) + ":" + String.valueOf(widthSize));

        // Takes the smaller spec size minus 100, never below 300, and ignores the spec mode. For
        // example, 1080 by 1920 gives min(980, 1820) = 980: centre 490, outer radius 488 with
        // stroke 2, inner radius about 163.3.
        int width = Math.max(300, Math.min(widthSize - 100, heightSize - 100));
        // Integer division, so an odd width drops half a pixel.
        centerX = centerY = width / 2;

        // Insetting by the stroke width keeps the outer outline inside the view bounds.
        outerCircleRadius = centerX - circleWidth;
        innerCircleRadius = centerX / 3;

        setMeasuredDimension(width, width);
    }

    public void setChangeStateListener(ChangeStateListener changeStateListener) {
        mChangeStateListener = changeStateListener;
    }

    /**
     * currentArea is 0 to 4 as from judgeArea. isDown is true on press and false on release or
     * cancel, and both calls carry the area chosen at the press.
     */
    public interface ChangeStateListener {
        void onChangeState(int currentArea, boolean isDown);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        // The call order is the layering: background disc, outlines, separators, bitmaps, and the
        // press highlight last so it lies over them.
        drawCircle(canvas);
        drawLine(canvas);
        drawImageView(canvas);
        drawImageViewCenter(canvas);
        drawOnClickColor(canvas,mArea);
    }

    /**
     * 画圆 (若圆颜色要与界面背景北京颜色一致，可以只画最外面的圆和中心扇形即可)
     */
    private void drawCircle(Canvas canvas) {

        mPaint.setColor(bgColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The filled outer disc is the background of the whole pad; with circleWidth 0 nothing
        // else is drawn here.
        canvas.drawCircle(centerX, centerY, outerCircleRadius, mPaint);

        if(circleWidth > 0) {
            canvas.drawCircle(centerX, centerY, innerCircleRadius, mPaint);
        }

        if(circleWidth > 0) {
            mPaint.setColor(circleColor);
            mPaint.setStrokeWidth(circleWidth);
            mPaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(centerX, centerY, outerCircleRadius, mPaint);//外圆
            canvas.drawCircle(centerX, centerY, innerCircleRadius, mPaint);//内圆
        }
    }

    /**
     * 画分割线
     */
    private void drawLine(Canvas canvas) {

        if(circleWidth > 0) {
            mPaint.setColor(circleColor);
            mPaint.setStrokeWidth(circleWidth);

            // 每份之间的分割线
            for (int i = 0; i < mCount; i++) {
                // Each separator is half a sector away from the bitmap angles, so it falls between
                // icons, and runs from the inner to the outer radius.
                float angle = i * preAngle + lineOffsetAngle;
                double radianValue = angle * Math.PI / 180;
                float cosValue = (float) Math.cos(radianValue);
                float sinValue = (float) Math.sin(radianValue);
                canvas.drawLine(centerX + innerCircleRadius * cosValue, centerY + innerCircleRadius * sinValue, centerX + outerCircleRadius * cosValue, centerY + outerCircleRadius * sinValue, mPaint);//分割线
            }
        }
    }


    /**
     * 画文字
     */
    private void drawText(Canvas canvas) {
        //         画方向文字
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(50);
        paint.setColor(circleColor);
        paint.setTextAlign(Paint.Align.CENTER); //Paint.Align.CENTER 文字的起点是中心

        for (int i = 0; i < mCount; i++) {
            float r = innerCircleRadius + (outerCircleRadius - innerCircleRadius) / 2;// 字的位置   半径  (中点位置)
            double radianValue = (i * preAngle + offsetAngle) * Math.PI / 180; // 弧度
            float cosValue = (float) Math.cos(radianValue);
            float sinValue = (float) Math.sin(radianValue);
            float x = centerX + r * cosValue;
            float y = centerY + r * sinValue;
            canvas.drawText(String.valueOf(i), x + 25 / 2f, y + 25 / 2f, paint);
        }
    }


    // 四个方向图片和中心图片
    private Bitmap[] imgList;

    private void drawImageView(Canvas canvas) {
        //        画图片
        Paint paint = new Paint();
        paint.setAntiAlias(true);


        for (int i = 0; i < mCount; i++) {
            Bitmap mBitmap = imgList[i];

            float width = mBitmap.getWidth();
            float height = mBitmap.getHeight();
            float bmWidth,bmHeight;
            // Scales the shorter side to a quarter of the ring thickness and keeps the aspect
            // ratio. For example, a 60 by 40 bitmap on a 198-pixel ring gets height 49.5 and width
            // 74.25.
            if (width > height) {
                bmHeight = (outerCircleRadius - innerCircleRadius) / 4;
                bmWidth = width * bmHeight / height;
            } else {
                bmWidth = (outerCircleRadius - innerCircleRadius) / 4;
                bmHeight = height * bmWidth / width;
            }

            // Centred on the mid-ring radius, at the angle of the sector that judgeArea reports as
            // area i + 1.
            float r = innerCircleRadius + (outerCircleRadius - innerCircleRadius) / 2;// 图片的位置   半径  (中点位置)
            double radianValue = (i * preAngle + offsetAngle) * Math.PI / 180; // 弧度
            float cosValue = (float) Math.cos(radianValue);
            float sinValue = (float) Math.sin(radianValue);
            float x = centerX + r * cosValue;
            float y = centerY + r * sinValue;

            canvas.drawBitmap(mBitmap, null, new RectF(x - bmWidth / 2, y - bmHeight / 2, x + bmWidth / 2, y + bmHeight / 2), paint);
        }
    }

    /** 中心的图片 **/
    private void drawImageViewCenter(Canvas canvas) {
        //        画图片
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The centre icon is stretched into a square of side innerCircleRadius, without keeping
        // its aspect ratio.
        Bitmap mBitmap = imgList[mCount];
        float bmWidth = innerCircleRadius / 2;
        float bmHeight = innerCircleRadius / 2;
        canvas.drawBitmap(mBitmap, null, new RectF(centerX - bmWidth, centerY - bmHeight, centerX + bmWidth, centerY + bmHeight), paint);
    }



    /**
     * 点击图标
     */

    private void drawOnClickColor(Canvas canvas, int currentArea) {
        if(currentArea == -1){
            return;
        }

        mPaint.setColor(clickColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke as thick as the ring, drawn on an arc of radius ring thickness plus
        // circleWidth, covers the ring. With centre 300, stroke 2, radii 100 and 298, the arc
        // radius is 200 and the 198-pixel stroke spans radii 101 to 299.
        mPaint.setStrokeWidth(outerCircleRadius-innerCircleRadius);
        if(currentArea>0) {
                RectF rectF = new RectF(centerX - (outerCircleRadius - innerCircleRadius) - circleWidth, centerY - (outerCircleRadius - innerCircleRadius) - circleWidth, centerX + (outerCircleRadius - innerCircleRadius)+ circleWidth, centerY + (outerCircleRadius - innerCircleRadius)+ circleWidth);
            // With four parts, area k starts at 45 + (k - 1) * 90 degrees, so area 1 sweeps 45 to
            // 135, the bottom sector, matching judgeArea.
            float start = lineOffsetAngle + (currentArea - 1) * preAngle;
                canvas.drawArc(rectF, start, preAngle, false, mPaint);
        }else {
            // Area 0 fills the inner circle instead. This leaves the shared Paint in fill style,
            // which drawCircle resets on the next frame.
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, innerCircleRadius, mPaint);//中心图标圆
        }
    }


    ChangeStateListener mChangeStateListener = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel are handled, so a move never changes the area chosen at press
        // time. A cancel (a parent took the gesture) releases the press like an up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the press lands outside the outer circle, judgeArea returns -1 and neither
                // the press nor the release is reported.
                mArea = judgeArea(event.getX(), event.getY());
                Log.i(TAG, "mDown==" + mArea);
                invalidate();

                if (mChangeStateListener != null && mArea>=0) {
                    mChangeStateListener.onChangeState(mArea, true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "mUp==" + mArea);
                invalidate();
                if (mChangeStateListener != null && mArea>=0) {
                    mChangeStateListener.onChangeState(mArea, false);
                }
                // Reset only after the callback, so the listener still receives the pressed area
                // and the next draw shows no highlight.
                mArea = -1;
                break;
        }
        // Returning true for every event, including presses outside the disc, keeps the rest of
        // the gesture coming to this view.
        return true;
    }


    /**
     * 判断手势落点位置
     *
     * @param x
     * @param y
     * @return 判断 中心0 下1 左2 上3 右4，圆外-1
     */
    public int judgeArea(float x, float y) {
        // Compares squared distances to avoid a square root. In the ring, the sector comes from
        // which of |dx| and |dy| is larger and that one's sign. For example, centre (300, 300)
        // with radii 100 and 298: a touch at (320, 450) gives dx 20, dy 150 and distance squared
        // 22900, which lies between 10000 and 88804; dy/dx = 7.5 > 1 with dy positive, so area 1.
        int currentArea = -1;
        float offsetX = x - centerX;
        float offsetY = y - centerY;
        float squrX = offsetX * offsetX;
        float squrY = offsetY * offsetY;

        if (squrX + squrY <= outerCircleRadius * outerCircleRadius) {
            if (squrX + squrY <= innerCircleRadius * innerCircleRadius) {
                currentArea = 0;
            } else if ((offsetX >= 0 && offsetY > 0 && (offsetY / offsetX) > 1) || (offsetX < 0 && offsetY > 0 && (offsetY / -offsetX) > 1)) {
                currentArea = 1;
            } else if ((offsetX < 0 && offsetY >= 0 && (offsetY / -offsetX) < 1) || (offsetX < 0 && offsetY < 0 && (-offsetY / -offsetX) < 1)) {
                currentArea = 2;
            } else if ((offsetX < 0 && offsetY < 0 && (-offsetY / -offsetX) > 1) || (offsetX >= 0 && offsetY < 0 && (-offsetY / offsetX) > 1)) {
                currentArea = 3;
            } else if ((offsetX > 0 && offsetY < 0 && (-offsetY / offsetX) < 1) || (offsetX > 0 && offsetY >= 0 && (offsetY / offsetX) < 1)) {
                currentArea = 4;
            }
        }
        return currentArea;
    }

}
