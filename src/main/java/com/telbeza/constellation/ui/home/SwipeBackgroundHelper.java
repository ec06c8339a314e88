/*
 * Paints what appears behind a list row while it is dragged sideways by dX pixels: a filled
 * rectangle over the uncovered strip with an icon drawn on top of it. paintDrawCommandToStart
 * first builds a DrawCommand holding a white-tinted copy of the icon and a background color picked
 * from the swipe distance, then paints the background before the icon. The color is red once the
 * row has moved at least its width divided by 2.5, and light grey before that. The geometry
 * assumes dX is zero or negative.
 */
package com.telbeza.constellation.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telbeza.constellation.R;

public class SwipeBackgroundHelper {

    /**
     * Divisor for the trigger distance; a 1000 px wide row turns red once |dX| reaches 400 px.
     */
    private static final double THRESHOLD = 2.5;
    /**
     * Horizontal gap in pixels between the edge of the uncovered strip and the icon.
     */
    private static final int OFFSET_PX = 20;

    public static void paintDrawCommandToStart(Canvas c, View viewItem, int drawableRes, float dX) {
        DrawCommand drawCommand = createDrawCommand(viewItem, dX, drawableRes);
        paintDrawCommand(drawCommand, c, dX, viewItem);
    }

    private static DrawCommand createDrawCommand(View viewItem, float dX, int drawableRes) {
        Context context = viewItem.getContext();
        // mutate() gives this drawable its own state, so the white color filter is not applied to
        // other drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.White), PorterDuff.Mode.SRC_IN));
        int backgroundColor = getBackgroundColor(R.color.Red, R.color.LightGrey, dX, viewItem);
        return new DrawCommand(drawable, backgroundColor);
    }

    private static int getBackgroundColor(int backgroundColorTrue, int backgroundColorFalse, float dX, View viewItem) {
        boolean isActionTriggered = willActionBeTriggered(dX, viewItem.getWidth());
        if (isActionTriggered) {
            return ContextCompat.getColor(viewItem.getContext(), backgroundColorTrue);
        } else {
            return ContextCompat.getColor(viewItem.getContext(), backgroundColorFalse);

        }
    }

    private static void paintDrawCommand(DrawCommand drawCommand, Canvas c, float dX, View viewItem) {
        // The background is painted first so that the icon lands on top of it.
        drawBackground(c, viewItem, dX, drawCommand.backgroundColor);
        drawIcon(c, viewItem, dX, drawCommand.icon);
    }

    private static void drawIcon(Canvas c, View viewItem, float dX, Drawable icon) {
        int topMargin = calculateTopMargin(icon, viewItem);
        icon.setBounds(getStartContainerRectangle(viewItem, icon.getIntrinsicWidth(), topMargin, OFFSET_PX, dX));
        icon.draw(c);
    }

    private static Rect getStartContainerRectangle(View viewItem, int iconWidth, int topMargin, int offsetPx, float dX) {
        // The values called left and right are passed to Rect in swapped order, so the icon spans
        // dX + right + offset to that plus the icon width; with right 1000, dX -300 and a 48 px
        // icon that is x 720 to 768, 20 px inside the red strip's left edge.
        int left = (int) dX + viewItem.getRight() + iconWidth + offsetPx;
        int top = viewItem.getTop() + topMargin;
        int bottom = viewItem.getBottom() - topMargin;
        int right = (int) dX + viewItem.getRight() + offsetPx;
        return new Rect(right, top, left, bottom);
    }

    /**
     * Centres the icon vertically: a 100 px row and a 48 px icon give a 26 px margin top and
     * bottom; an icon taller than the row gives a negative margin.
     */
    private static int calculateTopMargin(Drawable icon, View viewItem) {
        int heightDifference = viewItem.getHeight() - icon.getIntrinsicHeight();
        return heightDifference / 2;
    }

    private static void drawBackground(Canvas c, View viewItem, float dX, int backgroundColor) {
        // A new Paint is created on every draw call.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        RectF backgroundContainer = getBackGroundRectangle(viewItem, dX);
        c.drawRect(backgroundContainer, paint);
    }

    private static RectF getBackGroundRectangle(View viewItem, float dX) {
        // With a negative dX this spans from the row's moved-away edge (right + dX) to its
        // original right edge, which is the strip the swipe uncovers.
        return new RectF(viewItem.getRight() + dX, viewItem.getTop(),
                viewItem.getRight(), viewItem.getBottom());
    }

    private static boolean willActionBeTriggered(float dX, int viewWidth) {
        double v = viewWidth / THRESHOLD;
        // abs makes the test ignore the direction of the swipe; the division is in double because
        // THRESHOLD is a double.
        return Math.abs(dX) >= v;
    }

    /**
     * Pairs the tinted icon with the chosen background color between building and painting.
     */
    private static class DrawCommand {

        Drawable icon;
        int backgroundColor;

        DrawCommand(Drawable icon, int backgroundColor) {
            this.icon = icon;
            this.backgroundColor = backgroundColor;
        }
    }

}
