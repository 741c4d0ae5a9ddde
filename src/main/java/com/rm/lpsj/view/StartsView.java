/*
 * Compound view that shows a row of five star images for a rating from 1 to 5. The attribute
 * constructor inflates view_stars and binds the stars. The three-argument constructor and
 * setStarts then call rushView, which hides the row for ratings of zero or less. Otherwise
 * rushView picks a background by toType and colours stars yellow up to the rating and gray after
 * it. setToType only stores the type, so setStarts or rushView must follow for it to show.
 */
package com.rm.lpsj.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rm.lpsj.R;

public class StartsView extends LinearLayout {
    private LinearLayout layoutStars;
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    /**
     * 0 gives the drawable background and 1 gives the stars_bg colour; other values leave the
     * background unchanged.
     */
    private int toType = 0;
    private int starts = 0;
    /**
     * Kept from the constructor for the colour lookup in rushView.
     */
    private Context context;

    /**
     * @param toType  背景样式类型
     * @param starts  星级 1-5
     */
    public StartsView(Context context, int toType, int starts) {
        // Delegates to the attribute constructor so the stars are inflated and bound before the
        // values are applied.
        this(context, null);
        this.toType = toType;
        this.starts = starts;
        rushView();
    }

    public StartsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates into this view, so the findViewById calls below find the stars as its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_stars, this);
        ivStar1 = (ImageView) findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) findViewById(R.id.ivStar3);
        ivStar4 = (ImageView) findViewById(R.id.ivStar4);
        ivStar5 = (ImageView) findViewById(R.id.ivStar5);
        layoutStars = (LinearLayout) findViewById(R.id.layoutStars);
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public void setStarts(int starts) {
        this.starts = starts;
        rushView();
    }

    public void rushView() {
        // Example: starts 0 or -2 hides the row; starts 3 shows it with three yellow stars.
        if (starts <= 0) {
            layoutStars.setVisibility(GONE);
        } else {
            layoutStars.setVisibility(VISIBLE);
            // Applied on every refresh, so a changed toType takes effect on the next setStarts.
            switch (toType) {
                case 0:
                    layoutStars.setBackgroundResource(R.drawable.shape_star_bg_repair_shop);
                    break;
                case 1:
                    layoutStars.setBackgroundColor(ContextCompat.getColor(context, R.color.stars_bg));
                    break;
            }
            int resIdYellow = R.drawable.xiulidian_star_yellow;
            int resIdGray = R.drawable.xiulidian_star_gray;
            rushStars(resIdYellow, resIdGray);
        }
    }

    private void rushStars(int resIdYellow, int resIdGray) {
        if (resIdYellow == 0 || resIdGray == 0)
            return;
        // Ratings above 5 match no case and leave the images as they were. Each handled case sets
        // all five images, so moving from 4 to 2 turns stars three and four gray.
        switch (starts) {
            case 0:
                break;
            case 1:
                ivStar1.setImageResource(resIdYellow);
                ivStar2.setImageResource(resIdGray);
                ivStar3.setImageResource(resIdGray);
                ivStar4.setImageResource(resIdGray);
                ivStar5.setImageResource(resIdGray);
                break;
            case 2:
                ivStar1.setImageResource(resIdYellow);
                ivStar2.setImageResource(resIdYellow);
                ivStar3.setImageResource(resIdGray);
                ivStar4.setImageResource(resIdGray);
                ivStar5.setImageResource(resIdGray);
                break;
            case 3:
                ivStar1.setImageResource(resIdYellow);
                ivStar2.setImageResource(resIdYellow);
                ivStar3.setImageResource(resIdYellow);
                ivStar4.setImageResource(resIdGray);
                ivStar5.setImageResource(resIdGray);
                break;
            case 4:
                ivStar1.setImageResource(resIdYellow);
                ivStar2.setImageResource(resIdYellow);
                ivStar3.setImageResource(resIdYellow);
                ivStar4.setImageResource(resIdYellow);
                ivStar5.setImageResource(resIdGray);
                break;
            case 5:
                ivStar1.setImageResource(resIdYellow);
                ivStar2.setImageResource(resIdYellow);
                ivStar3.setImageResource(resIdYellow);
                ivStar4.setImageResource(resIdYellow);
                ivStar5.setImageResource(resIdYellow);
                break;
        }

    }

}
