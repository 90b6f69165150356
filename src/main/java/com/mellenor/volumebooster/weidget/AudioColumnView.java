/*
 * Draws fifteen rounded bars that rise from the bottom edge to random heights, giving an
 * equalizer-like animation. onMeasure derives the bar width and the number of height steps from
 * the view size. onDraw places and paints the bars and, while animating is true, starts a one-shot
 * Timer. After 300 ms that Timer picks new random levels on its own thread and posts a message to
 * refreshHandler. The handler invalidates the view on its looper's thread, which brings the next
 * onDraw and so the next timer, and the cycle repeats until animating is set to false.
 */
package com.mellenor.volumebooster.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AudioColumnView extends View {

    public int barCount = 15;
    public boolean animating = true;
    public Random random = new Random();//random numbers.

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view; this is what moves the redraw from the Timer thread back to that
     * thread.
     */
    public Handler refreshHandler = new Handler(){//for refresh bars.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0x1234){
                invalidate();
            }
        }
    };

    public Paint paint;

    public RectF barRect0;
    public RectF barRect1;
    public RectF barRect2;
    public RectF barRect3;
    public RectF barRect4;
    public RectF barRect5;
    public RectF barRect6;
    public RectF barRect7;
    public RectF barRect8;
    public RectF barRect9;
    public RectF barRect10;
    public RectF barRect11;
    public RectF barRect12;
    public RectF barRect13;
    public RectF barRect14;

    /**
     * Each level counts 5 px steps down from the top: bar i's top edge sits at level * 5, so a
     * higher level gives a shorter bar, and all levels start at 0, which is full height.
     */
    public int barLevel0;
    public int barLevel1;
    public int barLevel2;
    public int barLevel3;
    public int barLevel4;
    public int barLevel5;
    public int barLevel6;
    public int barLevel7;
    public int barLevel8;
    public int barLevel9;
    public int barLevel10;
    public int barLevel11;
    public int barLevel12;
    public int barLevel13;
    public int barLevel14;

    public int viewWidth;
    public int viewHeight;
    public double barWidth;
    public int levelCount;

    public AudioColumnView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        paint = new Paint();
        paint.setColor(0xFF29241D);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        barRect0 = new RectF();
        barRect1 = new RectF();
        barRect2 = new RectF();
        barRect3 = new RectF();
        barRect4 = new RectF();
        barRect5 = new RectF();
        barRect6 = new RectF();
        barRect7 = new RectF();
        barRect8 = new RectF();
        barRect9 = new RectF();
        barRect10 = new RectF();
        barRect11 = new RectF();
        barRect12 = new RectF();
        barRect13 = new RectF();
        barRect14 = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(animating){//if is animating.  设置定时器，它可以安排任意长度的延迟后运行定时任务
            // A new Timer is made on every draw while animating; the task cancels it after its
            // single run, so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {//设置bar的高度
                    // random.nextInt needs levelCount above zero, which onMeasure gives only when
                    // the view is at least 5 px tall; with viewHeight 200 the levels range over 0
                    // to 39, putting each top between 0 and 195 px.
                    barLevel0 = random.nextInt(levelCount);
                    barLevel1 = random.nextInt(levelCount);
                    barLevel2 = random.nextInt(levelCount);
                    barLevel3 = random.nextInt(levelCount);
                    barLevel4 = random.nextInt(levelCount);
                    barLevel5 = random.nextInt(levelCount);
                    barLevel6 = random.nextInt(levelCount);
                    barLevel7 = random.nextInt(levelCount);
                    barLevel8 = random.nextInt(levelCount);
                    barLevel9 = random.nextInt(levelCount);
                    barLevel10 = random.nextInt(levelCount);
                    barLevel11 = random.nextInt(levelCount);
                    barLevel12 = random.nextInt(levelCount);
                    barLevel13 = random.nextInt(levelCount);
                    barLevel14 = random.nextInt(levelCount);
                    refreshHandler.sendEmptyMessage(0x1234);
                    timer.cancel();
                }
            }, 300);
        }

        // Bar i spans x from barWidth*(2i+1) to barWidth*(2i+2), with a one-bar gap before it;
        // with barWidth 10, bar 0 covers 10 to 20 and bar 14 covers 290 to 300, and every bar ends
        // at viewHeight, so each is at least 5 px tall.
        barRect0.set((float) (barWidth * 1), barLevel0 * 5, (float) (barWidth * 2), viewHeight);
        barRect1.set((float) (barWidth * 3), barLevel1 * 5, (float) (barWidth * 4), viewHeight);
        barRect2.set((float) (barWidth * 5), barLevel2 * 5, (float) (barWidth * 6), viewHeight);
        barRect3.set((float) (barWidth * 7), barLevel3 * 5, (float) (barWidth * 8), viewHeight);
        barRect4.set((float) (barWidth * 9), barLevel4 * 5, (float) (barWidth * 10), viewHeight);
        barRect5.set((float) (barWidth * 11), barLevel5 * 5, (float) (barWidth * 12), viewHeight);
        barRect6.set((float) (barWidth * 13), barLevel6 * 5, (float) (barWidth * 14), viewHeight);
        barRect7.set((float) (barWidth * 15), barLevel7 * 5, (float) (barWidth * 16), viewHeight);
        barRect8.set((float) (barWidth * 17), barLevel8 * 5, (float) (barWidth * 18), viewHeight);
        barRect9.set((float) (barWidth * 19), barLevel9 * 5, (float) (barWidth * 20), viewHeight);
        barRect10.set((float) (barWidth * 21), barLevel10 * 5, (float) (barWidth * 22), viewHeight);
        barRect11.set((float) (barWidth * 23), barLevel11 * 5, (float) (barWidth * 24), viewHeight);
        barRect12.set((float) (barWidth * 25), barLevel12 * 5, (float) (barWidth * 26), viewHeight);
        barRect13.set((float) (barWidth * 27), barLevel13 * 5, (float) (barWidth * 28), viewHeight);
        barRect14.set((float) (barWidth * 29), barLevel14 * 5, (float) (barWidth * 30), viewHeight);

        canvas.drawRoundRect( barRect0,12,12,paint);
        canvas.drawRoundRect( barRect1,12,12,paint);
        canvas.drawRoundRect( barRect2,12,12,paint);
        canvas.drawRoundRect( barRect3,12,12,paint);
        canvas.drawRoundRect( barRect4,12,12,paint);
        canvas.drawRoundRect( barRect5,12,12,paint);
        canvas.drawRoundRect( barRect6,12,12,paint);
        canvas.drawRoundRect( barRect7,12,12,paint);
        canvas.drawRoundRect( barRect8,12,12,paint);
        canvas.drawRoundRect( barRect9,12,12,paint);
        canvas.drawRoundRect( barRect10,12,12,paint);
        canvas.drawRoundRect( barRect11,12,12,paint);
        canvas.drawRoundRect( barRect12,12,12,paint);
        canvas.drawRoundRect( barRect13,12,12,paint);
        canvas.drawRoundRect( barRect14,12,12,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Both operands are ints, so the division truncates before the result is stored in the
        // double: 31 slots (15 bars and 16 gaps) in a 320 px view give 10, leaving 10 px unused on
        // the right.
        barWidth = viewWidth / (barCount * 2 + 1);
        // The number of whole 5 px steps that fit in the height, matching the * 5 used for each
        // bar's top.
        levelCount = viewHeight/5;
    }
}
