/*
 * Draws one router's name label. setTitlePoint stores the point, and onDraw mirrors and rotates
 * the canvas about it, then paints a white rounded box with the name centered inside.
 * setTitlePoint must run before the first draw, since onDraw reads the point without a null check.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.reyeehome.utils.PixUtils;

public class RouterTitleView extends View {
    private Point routerTitlePoint;
    private Paint textPaint, rectPaint;
    private RectF rectF;

    public RouterTitleView(Context context) {
        super(context);
        initView(context);
    }

    public RouterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RouterTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * 初始化路由器标题相关画笔属性
     */
    private void initView(Context context) {
        textPaint = new Paint();
        textPaint.setTextSize(PixUtils.dp2px(12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#00A087"));

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.WHITE);

        rectF = new RectF();
    }

    /**
     * 设置路由器标题开始位置
     */
    public void setTitlePoint(Point routerTitlePoint) {
        this.routerTitlePoint = routerTitlePoint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Flipping both axes equals turning 180 degrees about the point; the flips are set before
        // the rotation, around the same pivot.
        if (routerTitlePoint.isHorizontal()
                && routerTitlePoint.isVertical()) {
            canvas.scale(-1, -1, routerTitlePoint.getX(), routerTitlePoint.getY());
        } else {
            if (routerTitlePoint.isHorizontal()) {
                //水平镜像
                canvas.scale(-1, 1, routerTitlePoint.getX(), routerTitlePoint.getY());
            }

            if (routerTitlePoint.isVertical()) {
                //垂直镜像
                canvas.scale(1, -1, routerTitlePoint.getX(), routerTitlePoint.getY());
            }
        }

        canvas.rotate(-routerTitlePoint.rotate, routerTitlePoint.getX(), routerTitlePoint.getY());

        String txt = routerTitlePoint.getAliasName();
        // The box is exactly as wide as the text and centered on the point, since right works out
        // to x + width / 2. It spans 20 dp to 35 dp below the point in the transformed canvas.
        rectF.left = routerTitlePoint.getX() - textPaint.measureText(txt) / 2;
        rectF.top = routerTitlePoint.getY() + PixUtils.dp2px(20);
        rectF.right = routerTitlePoint.getX() + textPaint.measureText(txt) - (textPaint.measureText(txt) / 2);
        rectF.bottom = routerTitlePoint.getY() + PixUtils.dp2px(35);
        canvas.drawRoundRect(rectF, 10, 10, rectPaint);

        canvas.drawText(txt, rectF.centerX(), getTextBaseline(), textPaint);

    }

    private float getTextBaseline() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Shifts the baseline so the text's vertical middle sits on the box's middle. With top -14
        // and bottom 4, dis is 18 / 2 - 4 = 5, so the glyphs span centerY - 9 to centerY + 9.
        float dis = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        return rectF.centerY() + dis;
    }

}
