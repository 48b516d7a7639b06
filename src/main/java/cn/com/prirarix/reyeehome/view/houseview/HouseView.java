/*
 * Draws a floor plan as outlines. setHouseViewData parses JSON text into an array of polylines,
 * each an array of objects with integer x and y in dp. onDraw joins consecutive points of each
 * polyline with straight lines after dp2px conversion. The first polyline is drawn thicker than
 * the rest unless setHouseStrokeWidth has set one width for all. Every setter calls invalidate, so
 * the next frame uses the new state.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.reyeehome.utils.PixUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 户型块状图
 */
public class HouseView extends View {

    private Paint mPaint;
    private Path mPath;

    private int strokeWidth = -1;

    public HouseView(Context context) {
        super(context);
        initView(context);
    }

    public HouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setHouseViewData(String data) {
        // The text must parse to a JSON array whose elements are arrays, or the casts here and in
        // onDraw fail.
        jsonHouseArray = (JSONArray) JSON.parse(data);
        invalidate();
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
    }

    public void setHouseStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    private JSONArray jsonHouseArray;

    public void setPaintColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as an
        // unknown color name.
        mPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (jsonHouseArray != null) {
            mPath.reset();

            for (int i = 0; i < jsonHouseArray.size(); i++) {
                JSONArray json = (JSONArray) jsonHouseArray.get(i);
                //判断是否是第一次画笔的固定比例值初始化
                if (i == 0 && strokeWidth == -1) {
                    mPaint.setStrokeWidth(10);
                } else if (i > 0 && strokeWidth == -1) {
                    mPaint.setStrokeWidth(5);
                } else {
                    mPaint.setStrokeWidth(strokeWidth);
                }

                // Stops one short of the end so each point pairs with the next; a polyline with
                // fewer than two points draws nothing.
                for (int j = 0; j < json.size() - 1; j++) {
                    JSONObject xy = json.getJSONObject(j);
                    JSONObject next = json.getJSONObject(j + 1);
                    canvas.drawLine(PixUtils.dp2px(xy.getInteger("x"))
                            , PixUtils.dp2px(xy.getInteger("y"))
                            , PixUtils.dp2px(next.getInteger("x"))
                            , PixUtils.dp2px(next.getInteger("y"))
                            , mPaint);
                }
            }

            canvas.drawPath(mPath, mPaint);
        }
    }

}
