/*
 * Draws page dots for a ViewPager: setViewPager registers this view as the pager's listener, and
 * onPageSelected records the new page and redraws. Measuring and drawing both derive sizes from
 * the adapter's count and a 4 dp radius, giving each dot a cell four radii wide, with the row
 * centred horizontally.
 */
package com.wl.usrapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.config.ThemeColors;

/**
 * A row of dots under an image pager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any previous pager first, so an old pager can no longer move the filled
        // dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages, so nothing is drawn and the width is
        // padding only.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = 4 * getResources().getDisplayMetrics().density;
        // For 3 pages at density 2 the radius is 8 px and the width 3*8*4 = 96 px plus padding;
        // the height is two radii plus padding plus 2 px.
        int width = (int) (getPageCount() * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        // Centre of the first dot: in a 200 px view with 3 pages and radius 8 it is (200-96)/2+16
        // = 68, and the next dots sit at 100 and 132.
        float start = (getWidth() - count * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? ThemeColors.primaryColor : Color.GRAY);
            canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
