/*
 * Static helpers that build and immediately start property animations on a View: alpha, X/Y
 * translation, rotation and X/Y scale. Most entry points fill in defaults and delegate to
 * baseAlphaAnimation, baseTransAnimation or baseScaleAnimation. Each of these creates an
 * ObjectAnimator from the varargs keyframes, applies duration and start delay, and calls start. No
 * method returns its animator, so callers cannot cancel or chain what they started.
 */
package com.dradabex.baselibrary.control;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimUtils {
    /**
     * The 500 ms duration that startTipTransXAnimation uses for both its fade and its slide.
     */
    public static final long Guide_Base_Time=500;

    //引导层的位移动画
    public static void startTipTransXAnimation(long delayTime,View targetView, float ... transX){
        //入场渐显
        startAlphaAnimation(Guide_Base_Time,delayTime,targetView,0,1);
        // The fade from 0 to 1 and the slide share duration and delay, so they finish together.
        // transX values are TRANSLATION_X keyframes in pixels: (-200, 0) slides in from 200 px to
        // the left.
        startTransXAnimation(Guide_Base_Time,delayTime,targetView,transX);
    }

    /* 透明度效果 */
    public static void baseAlphaAnimation(int repeatCount,int repeatMode,long durationTime, long delayTime,
                                          ValueAnimator.AnimatorUpdateListener updateListener,View targetView, float ... alpha){
        // With a single alpha value, the animator starts from the view's current alpha. With
        // several, it passes through each in turn.
        ObjectAnimator cupAlphaAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, alpha) ;
        cupAlphaAnimator.setDuration(durationTime); //持续时间
        cupAlphaAnimator.setStartDelay(delayTime);
        cupAlphaAnimator.setInterpolator(new LinearInterpolator()); //设置插值器，匀速
        cupAlphaAnimator.setRepeatCount(repeatCount);//设置循环次数
        // Repeat mode is set only for positive counts. With ValueAnimator.INFINITE (-1),
        // repeatMode is ignored and the default RESTART applies. repeatCount 2 with REVERSE plays
        // forward, back, forward.
        if(repeatCount>0){
            cupAlphaAnimator.setRepeatMode(repeatMode);//设置重复循环的方式
        }
        if(updateListener!=null)cupAlphaAnimator.addUpdateListener(updateListener); //设置值发生改变时的监听
        cupAlphaAnimator.start(); //开始动画
    }
    public static void startAlphaAnimation(long durationTime, long delayTime,ValueAnimator.AnimatorUpdateListener updateListener,View targetView, float ... alpha){
        // Plays once with linear timing. This overload adds a per-frame update listener.
        baseAlphaAnimation(0,0,durationTime,delayTime,updateListener,targetView,alpha);
    }
    public static void startAlphaAnimation(long durationTime, long delayTime, View targetView, float ... alpha){
        baseAlphaAnimation(0,0,durationTime,delayTime,null,targetView,alpha);
    }

    /* 基础的平移效果 */
    public static void baseTransAnimation(Property propertyName ,TimeInterpolator interpolator,int repeatCount,int repeatMode,long durationTime,long delayTime,
                                          ValueAnimator.AnimatorUpdateListener updateListener,
                                          View targetView, float ... transX ){
        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(targetView, propertyName, transX) ;
        transXAnimator.setDuration(durationTime); //持续时间
        transXAnimator.setStartDelay(delayTime);
        transXAnimator.setRepeatCount(repeatCount);//设置循环次数
        if(repeatCount>0){
            transXAnimator.setRepeatMode(repeatMode);//设置重复循环的方式
        }
        if(updateListener!=null)transXAnimator.addUpdateListener(updateListener); //设置值发生改变时的监听
        transXAnimator.setInterpolator(interpolator==null?new LinearInterpolator():interpolator); //未指定插值器时匀速
        transXAnimator.start(); //开始动画
    }
    //xy平移效果
    public static void startTransXAnimation(long durationTime,long delayTime,View targetView, float ... transX ){
        // Moves along X only. startTransYAnimation is the Y counterpart.
        baseTransAnimation(View.TRANSLATION_X,null,0,0,durationTime,delayTime,null,targetView,transX);
    }
    public static void startTransYAnimation(long durationTime,long delayTime, View targetView,float ... transX ){
        // Reuses the parameter name transX, but the keyframes go to TRANSLATION_Y.
        baseTransAnimation(View.TRANSLATION_Y,null,0,0,durationTime,delayTime,null,targetView,transX);
    }
    public static void startTransYAnimation(long durationTime,long delayTime,
                                             ValueAnimator.AnimatorUpdateListener updateListener,View targetView, float ... transX ){
        baseTransAnimation(View.TRANSLATION_Y,null,0,0,durationTime,delayTime,updateListener,targetView,transX);
    }

    /* 旋转效果 */
    public static void startRotate(long durationTime,long delayTime,View targetView, float ... rotate){
        // Animates the "rotation" property by name, in degrees. It sets no interpolator, so the
        // default accelerate-decelerate curve applies instead of the linear one used for alpha and
        // translation.
        ObjectAnimator cupRotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation",rotate);
        cupRotateAnimator.setStartDelay(delayTime);
        cupRotateAnimator.setDuration(durationTime);
        cupRotateAnimator.start();
    }

    /* 缩放效果 */
    public static void baseScaleAnimation(Property property, View targetView, long durationTime, long delayTime,float ... values){
        // No interpolator is set here either, so scaling eases in and out.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(targetView, property , values);
        scaleAnimator.setDuration(durationTime);//持续时间
        scaleAnimator.setStartDelay(delayTime);
        scaleAnimator.start(); //开始动画
    }

    public static void startScaleXYAnimation(long durationTime,long delayTime, View targetView,float ... values ){
        // Two separate animators with identical values, duration and delay keep X and Y scale in
        // step. Values (1, 1.2f) grow the view 20% uniformly around its pivot.
        baseScaleAnimation(View.SCALE_X,targetView,durationTime,delayTime, values);
        baseScaleAnimation(View.SCALE_Y,targetView,durationTime,delayTime, values);
    }


}
