/*
 * A SeekBar whose touch handling can be switched off with setTouch, while its drawing stays
 * unchanged.
 */
package com.mellenor.volumebooster.weidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class MyProgressBar extends SeekBar {

    public boolean touchEnabled;//是否可触摸

    public  MyProgressBar(Context context,AttributeSet attrs) {
        super(context,attrs, 0);
        this.touchEnabled = true;//默认为可触摸的
    }

    @Override
    public synchronized void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;//是否拦截事件
        // When touch is off, the event is neither passed to SeekBar nor consumed: returning false
        // leaves it to the parent, and the thumb does not move.
        if (touchEnabled) {//可触摸时，继续执行onTouchEvent方法(事件被父类消耗)，否则事件被拦截
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

//设置是否可以触摸（拖动）
    public void setTouch(boolean touch) {
        this.touchEnabled = touch;
    }
}
