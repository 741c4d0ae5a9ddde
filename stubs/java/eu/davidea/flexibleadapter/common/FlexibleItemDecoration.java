// Stand-in for eu.davidea:flexible-adapter's FlexibleItemDecoration (not served in the form the
// app needs): a drawable divider under every row but the last of a vertical list.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reserves the divider's intrinsic height below each row except the last adapter position and
 * draws the divider there, under the rows by default or over them after withDrawOver(true); with
 * no divider set it reserves and draws nothing.
 */
public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {

    private final Context mContext;
    private Drawable mDivider;
    private boolean mDrawOver;

    public FlexibleItemDecoration(Context context) {
        mContext = context;
    }

    public FlexibleItemDecoration withDivider(int resId) {
        mDivider = ContextCompat.getDrawable(mContext, resId);
        return this;
    }

    public FlexibleItemDecoration withDrawOver(boolean drawOver) {
        mDrawOver = drawOver;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider != null && !isLast(view, parent, state)) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!mDrawOver) {
            drawDividers(c, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawOver) {
            drawDividers(c, parent, state);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
    }

    private void drawDividers(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
