/*
 * A Toolbar that inflates its own general_head layout and runs a back button, a title, three
 * right-hand text buttons and a ViewStub slot through setters, bypassing Toolbar's built-in title.
 * Both constructors call init after super, so any setter that touches a child view needs init to
 * have run. setTitle(CharSequence) is the one exception, since Toolbar's constructor may call it
 * early. The setRight overloads funnel into three private helpers that set text, a compound
 * drawable through Define and an optional listener, then make the button visible. slideToHide and
 * slideToShow move the bar by its height plus the status bar height.
 */
package com.dradabex.baselibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.dradabex.baselibrary.R;
import com.dradabex.baselibrary.control.AnimUtils;
import com.dradabex.baselibrary.control.Define;

/**
 * 普通页面的ToolBar
 */

public class GeneralHeadLayout extends Toolbar implements View.OnClickListener{

    /**
     * The child views are looked up only in init, so they are still null while Toolbar's
     * constructor runs.
     */
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_text1;
    private TextView tv_text2;
    private TextView tv_text3;
    private ViewStub vs;
    // A title from XML, which Toolbar's constructor sets before init() has found tv_title.
    private CharSequence xmlTitle;



    public GeneralHeadLayout(Context context) {
        super(context);
        init();
    }


    public GeneralHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates general_head with this view as parent, so its views become children of the Toolbar,
     * and then finds them by id.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.general_head, this);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_text3 = (TextView) findViewById(R.id.tv_text3);
        tv_text2 = (TextView) findViewById(R.id.tv_text2);
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        vs = (ViewStub) findViewById(R.id.vs);
        // xmlTitle has no field initializer, so a title stored by setTitle during super() survives
        // until this point; an initializer would reset it to null after super() returns and the
        // XML title would be lost.
        if (xmlTitle != null) {
            tv_title.setText(xmlTitle);
        }
        // Until setBackButton installs another listener, a tap on back goes to onClick, whose back
        // branch is empty.
        tv_back.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setPadding(0, 0, 0, 0);
        }
        // The default background is colorPrimary; setHeadBackGround replaces it.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when getIdentifier finds nothing. The slide animations add this to the head height so the
     * bar travels fully out of view.
     */
    private int getStatusbarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.tv_back){
        }
    }


    /**
     * 设置返回键的可见性，GONE时不占空间，INVISIBLE时占空间
     */
    public void setBackVisibility(int visibility) {
        tv_back.setVisibility(visibility);
    }

    public void setBackButton(OnClickListener onClickListener) {
        // Passing -1 tells the two-argument version to keep the current back icon.
        setBackButton(-1,onClickListener);
    }
    /**
     * A resId of -1 keeps the icon and a null listener keeps the current one. The back view is
     * made visible either way, so this call also undoes setBackVisibility(GONE).
     */
    public void setBackButton(@DrawableRes int resId,OnClickListener onClickListener) {
        if(resId != -1){
            Define.setCompoundDrawables(getContext(),tv_back, resId, Define.CompoundDrawablesDirection.Left);
        }
        if (onClickListener != null) {
            tv_back.setOnClickListener(onClickListener);
        }
        tv_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title){
        // Toolbar's constructor calls this when the XML has a title, which is before init has set
        // tv_title, so the text is held for init to apply. super is never called, so Toolbar's own
        // title view stays unused.
        if (tv_title == null) {
            xmlTitle = title;
            return;
        }
        tv_title.setText(title);
    }
    public void setTitleOnClickListener(OnClickListener l){
        tv_title.setOnClickListener(l);
    }
    public void setTitleAlpha(@FloatRange(from = 0, to = 1) float alpha){
         tv_title.setAlpha(alpha);
    }

    /**
     * Unlike the CharSequence overload, this has no null guard, so it needs init to have run
     * first.
     */
    @Override
    public void setTitle(@StringRes int title){
        tv_title.setText(title);
    }

    /**
     * Returns a String, so any styling spans on the title text are dropped.
     */
    @Override
    public String getTitle() {
      return String.valueOf(tv_title.getText());
    }

    /**向上滑动消失*/
    public void slideToHide() {
        // A bar that is already INVISIBLE is left alone. The end offset is minus (head height +
        // status bar height); for example, a 56 px head and a 24 px status bar give -80 px.
        if (getVisibility() != View.INVISIBLE) {
            final float height = getResources().getDimension(R.dimen.general_head_height);
            AnimUtils.startTransYAnimation(300, 0, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Runs on every frame and hides the bar only when equals matches, which needs
                    // the animated value to be a Float exactly equal to the end offset.
                    if (animation.getAnimatedValue().equals(-height-getStatusbarHeight())) {
                        setVisibility(View.INVISIBLE);
                    }
                }
            }, this, 0, -height-getStatusbarHeight());
        }
    }
    /**向下滑动显示*/
    public void slideToShow() {
        // The bar is made VISIBLE before animating so it can be seen sliding from the negative
        // offset back to 0.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            float  height = getResources().getDimension(R.dimen.general_head_height);
            AnimUtils.startTransYAnimation(300, 0, this, -height-getStatusbarHeight(), 0);
        }
    }
    public void setTitleVisibility(int visibility){
        tv_title.setVisibility(visibility);
    }

    /**
     * 设置ViewStub的layout id
     */
    public View initViewStub(@LayoutRes int id) {
        // A ViewStub inflates only once because inflation removes it from its parent, so a second
        // call throws IllegalStateException.
        vs.setLayoutResource(id);
        return vs.inflate();
    }

    public void setViewStubsetVisibility(int visibility) {
        // Before inflation, VISIBLE or INVISIBLE inflates the stub with its current layout; after
        // inflation ViewStub passes the visibility on to the inflated view.
        vs.setVisibility(visibility);
    }

    /**
     * 更改背景颜色
     */
    public void setHeadBackGround(@ColorRes int colorId){
        setBackgroundColor(ContextCompat.getColor(getContext(),colorId));
    }

    public void setTitleColor(@ColorRes int colorId){
         tv_title.setTextColor(ContextCompat.getColor(getContext(),colorId));
    }


    /**
     * -----------
     *   右侧设置
     */

    public void setRight1(@DrawableRes int picId, OnClickListener onClickListener) {
        // Icon-only: textId 0 leaves any existing text. For example, setRight1(icon, l) shows
        // tv_text1 with the icon on its left and l as its listener.
        setRight( tv_text1, 0 ,picId, onClickListener);
    }

    public void setRight1(@DrawableRes int picId, Define.CompoundDrawablesDirection direction, OnClickListener onClickListener) {
        setRight( tv_text1, 0 ,picId, direction, onClickListener);
    }

    public void setRight1(@StringRes int textId, @DrawableRes int picId, OnClickListener onClickListener) {
        setRight( tv_text1, textId ,picId, onClickListener);
    }

    public void setRight1(String text, OnClickListener onClickListener) {
        // The String overloads pass picId 0, so they clear any drawable already on the button.
        setRight( tv_text1, text ,0, onClickListener);
    }

    public void setRight2(@DrawableRes int picId, Define.CompoundDrawablesDirection direction, OnClickListener onClickListener) {
        setRight( tv_text2, 0 ,picId, direction, onClickListener);
    }

    public void setRight2(@DrawableRes int picId, OnClickListener onClickListener) {
        setRight( tv_text2,0 ,picId, onClickListener);
    }

    public void setRight3(@DrawableRes int picId, OnClickListener onClickListener) {
        setRight( tv_text3,0 ,picId, onClickListener);
    }

    public void setRight2(@StringRes int textId, @DrawableRes int picId, OnClickListener onClickListener) {
        setRight( tv_text2, textId ,picId, onClickListener);
    }

    public void setRight2(String text, OnClickListener onClickListener) {
        setRight( tv_text2, text ,0, onClickListener);
    }

    public void setRight3(String text, OnClickListener onClickListener) {
        setRight( tv_text3, text ,0, onClickListener);
    }


    public void  setRight3(@DrawableRes int picId,Define.CompoundDrawablesDirection direction, OnClickListener onClickListener) {
        setRight( tv_text3,0, picId,direction, onClickListener);
    }

    public void setRight3(@StringRes int textId, @DrawableRes int picId, OnClickListener onClickListener) {
        setRight( tv_text3, textId ,picId, onClickListener);
    }
    /**
     * Helper for the int-text overloads. Text changes only when textId is not 0. A non-zero picId
     * goes on the left, while 0 clears every compound drawable. A null listener keeps the old one,
     * and the button is always made visible.
     */
    private void setRight(TextView tv,@StringRes int textId, @DrawableRes int picId, OnClickListener onClickListener) {
        if(textId!=0)
        tv.setText(textId);
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv, picId, Define.CompoundDrawablesDirection.Left);
        } else{
            Define.setCompoundDrawables(getContext(),tv, 0, Define.CompoundDrawablesDirection.None);
        }

        if (onClickListener != null) {
            tv.setOnClickListener(onClickListener);
        }

        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the helper above, but it puts the picture on the given side.
     */
    private void setRight(TextView tv,@StringRes int textId, @DrawableRes int picId, Define.CompoundDrawablesDirection direction,  OnClickListener onClickListener) {
        if(textId!=0)
            tv.setText(textId);
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv, picId, direction);
        } else{
            Define.setCompoundDrawables(getContext(),tv, 0, Define.CompoundDrawablesDirection.None);
        }

        if (onClickListener != null) {
            tv.setOnClickListener(onClickListener);
        }

        tv.setVisibility(View.VISIBLE);
    }


    /**
     * An empty or null title keeps the current text, and a picture goes on the right side, unlike
     * the left side used by the int-text helper.
     */
    private void setRight(TextView tv,String title, @DrawableRes int picId, OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        }
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv, picId, Define.CompoundDrawablesDirection.Right);
        } else {
            Define.setCompoundDrawables(getContext(),tv, 0, Define.CompoundDrawablesDirection.None);
        }
        if (onClickListener != null) {
            tv.setOnClickListener(onClickListener);
        }

        tv.setVisibility(View.VISIBLE);
    }

    public void setRight1Visibility(int visibility) {
        tv_text1.setVisibility(visibility);
    }

    public void setRight2Visibility(int visibility) {
        tv_text2.setVisibility(visibility);
    }

    public void setRight3Visibility(int visibility) {
        tv_text3.setVisibility(visibility);
    }

    /**
     * Defaults to the right side, and it changes only the drawable, not the text, the listener or
     * the visibility.
     */
    public void setRight1Pic( @DrawableRes int picId) {
         setRight1Pic( picId,Define.CompoundDrawablesDirection.Right);
    }

    /**
     * A picId of 0 clears every compound drawable on tv_text1, whatever direction is passed.
     */
    public void setRight1Pic( @DrawableRes int picId, Define.CompoundDrawablesDirection direction) {
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv_text1, picId, direction);
        } else {
            Define.setCompoundDrawables(getContext(),tv_text1,0, Define.CompoundDrawablesDirection.None);
        }
    }
    public void setRight2Pic( @DrawableRes int picId) {
         setRight2Pic( picId,Define.CompoundDrawablesDirection.Right);
    }


    public void setRight2Pic(@DrawableRes int picId, Define.CompoundDrawablesDirection direction) {
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv_text2, picId, direction);
        } else {
            Define.setCompoundDrawables(getContext(),tv_text2, 0, Define.CompoundDrawablesDirection.None);
        }
    }

    public void setRight3Pic( @DrawableRes int picId) {
         setRight3Pic( picId,Define.CompoundDrawablesDirection.Right);
    }

    public void setRight3Pic( @DrawableRes int picId, Define.CompoundDrawablesDirection direction) {
        if (picId != 0) {
            Define.setCompoundDrawables(getContext(),tv_text3, picId, direction);
        } else {
            Define.setCompoundDrawables(getContext(),tv_text3, 0, Define.CompoundDrawablesDirection.None);
        }
    }

    /**
     * The text and color setters leave visibility alone, so a hidden button stays hidden.
     */
    public void setRight1Text(String text) {
        tv_text1.setText(text);
    }

    public void setRight2Text(String text) {
        tv_text2.setText(text);
    }
    public void setRight3Text(String text) {
        tv_text3.setText(text);
    }

    public void setRight1Color(@ColorInt int color) {
        tv_text1.setTextColor(color);
    }

    public void setRight2Color(@ColorInt int color) {
        tv_text2.setTextColor(color);
    }
    public void setRight3Color(@ColorInt int color) {
        tv_text3.setTextColor(color);
    }

    public  TextView getTv_text1() {
        return tv_text1;
    }


    public  TextView getTv_text2() {
        return tv_text2;
    }
}
