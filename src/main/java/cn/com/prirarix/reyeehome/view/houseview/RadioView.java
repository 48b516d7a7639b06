/*
 * Paints a coverage heat map over a floor plan. setHouseData turns JSON polylines of dp points
 * into two things: a filled Region from the first polyline, and a list of wall segments from all
 * of them. Routers, a power value and a house area come from the other setters. onDraw samples the
 * view on a 10-pixel grid and skips samples outside the region; for each router it combines the
 * distance with the number of walls crossed by the straight line to the sample. The lowest score
 * over all routers sets the alpha of a teal dot.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.reyeehome.utils.PixUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioView extends View {
    private Paint mPaint;
    private Path mPath;
    private Region region;
    private JSONArray houseDataJson;
    /**
     * Router positions are used as given, without dp2px, so they must be in the same pixel space
     * as the converted wall points.
     */
    private List<Point> routerList;
    /**
     * Each entry is a two-point wall segment, start then end, in pixels.
     */
    private List<Point[]> houseDataList = new ArrayList<>();
    private int routerSize = 0;//发射功率
    private int houseSize = 0;//房屋面积

    private int width, height;

    List<Float> colorSumList;

    public RadioView(Context context) {
        super(context);
        initView(context);
    }

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(10);
        mPath = new Path();
        region = new Region();
        colorSumList = new ArrayList<>();
    }

    public void setRouterSize(int routerSize) {
        this.routerSize = routerSize;
        invalidate();
    }

    public void setHouseSize(int houseSize) {
        this.houseSize = houseSize;
        invalidate();
    }

    public void setHouseData(String data) {
        // Both builders read houseDataJson, so it is assigned first; an empty array makes get(0)
        // throw before anything is built.
        houseDataJson = (JSONArray) JSON.parse(data);
        //根据外墙数据确定户型边界
        initHouseWallData();
        //初始化所有墙对象数据
        initHouseAllData();
        invalidate();
    }

    public void setRouterRadioData(List<Point> routerList) {
        this.routerList = routerList;
        invalidate();
    }

    private void initHouseAllData() {
        // Cleared first so repeated setHouseData calls replace the walls instead of adding to
        // them.
        houseDataList.clear();
        JSONArray jsonStart = (JSONArray) houseDataJson.get(0);

        // Adjacent points become one segment, and no segment joins the last point back to the
        // first unless the data repeats that point. So [(0,0),(10,0),(10,10)] yields two walls.
        for (int i = 0; i < jsonStart.size() - 1; i++) {
            Point p = new Point();
            Point pe = new Point();
            Point[] points = new Point[2];
            p.setX(PixUtils.dp2px(jsonStart.getJSONObject(i).getInteger("x")));
            p.setY(PixUtils.dp2px(jsonStart.getJSONObject(i).getInteger("y")));
            points[0] = p;

            pe.setX(PixUtils.dp2px(jsonStart.getJSONObject(i + 1).getInteger("x")));
            pe.setY(PixUtils.dp2px(jsonStart.getJSONObject(i + 1).getInteger("y")));
            points[1] = pe;
            houseDataList.add(points);
        }

        // The remaining polylines, from index 1, become walls the same way but do not shape the
        // boundary.
        for (int i = 1; i < houseDataJson.size(); i++) {
            JSONArray jsonArray = houseDataJson.getJSONArray(i);

            for (int j = 0; j < jsonArray.size() - 1; j++) {
                Point p = new Point();
                Point pe = new Point();
                Point[] points = new Point[2];
                p.setX(PixUtils.dp2px(jsonArray.getJSONObject(j).getInteger("x")));
                p.setY(PixUtils.dp2px(jsonArray.getJSONObject(j).getInteger("y")));
                points[0] = p;

                pe.setX(PixUtils.dp2px(jsonArray.getJSONObject(j + 1).getInteger("x")));
                pe.setY(PixUtils.dp2px(jsonArray.getJSONObject(j + 1).getInteger("y")));
                points[1] = pe;
                houseDataList.add(points);
            }
        }

    }

    /**
     * 确定户型边界对象
     */
    private void initHouseWallData() {
        mPath.reset();
        region = new Region();

        RectF rectF = new RectF();
        JSONArray jsonArray = (JSONArray) houseDataJson.get(0);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            //判断是否是第一次初始化点位置
            if (i == 0)
                mPath.moveTo(PixUtils.dp2px(json.getInteger("x"))
                        , PixUtils.dp2px(json.getInteger("y")));
            else
                mPath.lineTo(PixUtils.dp2px(json.getInteger("x"))
                        , PixUtils.dp2px(json.getInteger("y")));
        }

        // Filling the path treats the outline as closed; the clip is the path bounds truncated to
        // ints, so the region stays inside them.
        mPath.computeBounds(rectF, true);
        region.setPath(mPath, new Region((int) rectF.left
                , (int) rectF.top
                , (int) rectF.right
                , (int) rectF.bottom));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the sampling grid and the diagonal in onDraw; both stay 0 until the first
        // measure.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * 判断当前像素点是否在户型边界内
     */
    public boolean isInPath(int x, int y) {
        // Before setHouseData the region is empty, so every sample counts as outside and gets
        // alpha 0.
        return region.contains(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is painted until at least one router is set and both sizes are positive, which
        // also keeps the divisor in the score formula from being zero.
        if (routerList != null && !routerList.isEmpty() && houseDataList != null && houseSize > 0 && routerSize > 0) {

            //使用像素点查找法，每隔10像素遍历整个视图
            for (int y = 0; y <= height; y += 10) {
                for (int x = 0; x <= width; x += 10) {

                    //计算当前像素点 alpha 值
                    float alpha;
                    if (!isInPath(x, y)) {
                        alpha = 0;
                    } else {
                        // The check above keeps at least one router here, because Collections.min
                        // throws NoSuchElementException on an empty list.
                        colorSumList.clear();

                        //多个路由器时需要遍历路由器集合列表
                        for (int i = 0; i < routerList.size(); i++) {
                            Point point = routerList.get(i);
                            //计算当前路由器到 像素点的距离
                            float distance = dist((int) point.getX(), x, (int) point.getY(), y);
                            //判断当前像素点到路由器之间经过多少堵墙
                            int wallSum = searchWall(x, y, point);
                            //视图对角线长度的一半
                            float halfDiagonal = (float) (Math.sqrt(width * width + height * height) / 2.0);
                            //当前路由器对应的色彩值
                            float color = distance / (halfDiagonal / (float) Math.sqrt(houseSize / 3.14) * routerSize) + (float) (wallSum * 0.25);

                            colorSumList.add(color);
                        }

                        //获取合集中最小的色彩值
                        float color = Collections.min(colorSumList);
                        // The minimum picks the best-covered router. Scores are never negative,
                        // and capping at 1 keeps alpha within 0 to 255; a score of 0.5 gives alpha
                        // 127 after the int cast.
                        if (color > 1) color = 1;

                        alpha = 255 * (1 - color);
                    }

                    //绘制当前像素点
                    mPaint.setColor(Color.argb((int) alpha, 0, 160, 135));
                    // Each dot uses the 10-pixel stroke width from initView, the same as the grid
                    // step, so neighboring dots cover the plan.
                    canvas.drawPoint(x, y, mPaint);
                }
            }
        }
    }

    /**
     * 当前像素点与对应的路由器规划，查找两点相交墙数量
     */
    public int searchWall(int x, int y, Point routerPoint) {
        // Every wall segment, outer or inner, is tested against the line from router to sample.
        // Endpoints count, so a line through a corner shared by two segments counts both.
        int wallSum = 0;

        for (int i = 0; i < houseDataList.size(); i++) {
            if (intersection((int) routerPoint.getX(), (int) routerPoint.getY()
                    , x, y
                    , (int) houseDataList.get(i)[0].getX(), (int) houseDataList.get(i)[0].getY()
                    , (int) houseDataList.get(i)[1].getX(), (int) houseDataList.get(i)[1].getY())) {
                wallSum++;//累加相交墙数量
            }
        }
        return wallSum;
    }

    /**
     * 返回路由器定位点到视图四角的最远距离
     */
    public float getLongIndexResult(Point point) {
        //计算每个路由器定位点 到四周距离空间对象
        float a = dist((int) point.getX(), width, (int) point.getY(), height);
        // Arguments follow dist's x1, x2, y1, y2 order. The four values are the distances to the
        // view's corners, and the largest is returned, never below 0 since max starts there.
        float d = dist((int) point.getX(), 0, (int) point.getY(), 0);
        float b = dist((int) point.getX(), width, (int) point.getY(), 0);
        float c = dist((int) point.getX(), 0, (int) point.getY(), height);

        List<Float> list = new ArrayList<>();
        list.add(a);
        list.add(c);
        list.add(d);
        list.add(b);

        //获取合集中 距离远的对象
        float max = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) > max) max = list.get(i);
        }
        return max;
    }

    /**
     * The distance from (x1, y1) to (x2, y2), given as x1, x2, y1, y2. The ints are multiplied
     * before widening, so very large coordinates overflow.
     */
    public float dist(int x1, int x2, int y1, int y2) {
        // dist(0, 3, 0, 4) sums 3*3 + 4*4 = 25 and returns 5.
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public boolean intersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        Point A = new Point(x1, y1);
        Point B = new Point(x2, y2);
        Point C = new Point(x3, y3);
        Point D = new Point(x4, y4);
        // The crossing of the two infinite lines is found first; the checks below keep it only if
        // it lies within both segments' bounding boxes, which turns this into a segment test.
        Point I = lineLineIntersection(A, B, C, D);

        if (I.x == Double.MAX_VALUE && I.y == Double.MAX_VALUE) {
            System.out.println("The given lines AB and CD are parallel.");
            return false;
        }

        float AB_max_x = Math.max(A.x, B.x);
        float AB_min_x = Math.min(A.x, B.x);
        float AB_max_y = Math.max(A.y, B.y);
        float AB_min_y = Math.min(A.y, B.y);

        float CD_max_x = Math.max(C.x, D.x);
        float CD_min_x = Math.min(C.x, D.x);
        float CD_max_y = Math.max(C.y, D.y);
        float CD_min_y = Math.min(C.y, D.y);

        // Bounds are inclusive, so touching at an endpoint counts. Parallel or collinear pairs
        // come back with infinite coordinates, which fail these tests and count as no crossing.
        return (AB_min_x <= I.x && I.x <= AB_max_x) &&
                (AB_min_y <= I.y && I.y <= AB_max_y) &&
                (CD_min_x <= I.x && I.x <= CD_max_x) &&
                (CD_min_y <= I.y && I.y <= CD_max_y);
    }

    /**
     * 当前传入参数的墙对象，使用克莱姆法则求出LineAB和LineCD的交点
     */
    public Point lineLineIntersection(Point A, Point B, Point C, Point D) {
        // Line AB represented as a1x + b1y = c1
        double a1 = B.y - A.y;
        double b1 = A.x - B.x;
        double c1 = a1 * A.x + b1 * A.y;

        // Line CD represented as a2x + b2y = c2
        double a2 = D.y - C.y;
        double b2 = C.x - D.x;
        double c2 = a2 * C.x + b2 * C.y;

        double determinant = a1 * b2 - a2 * b1;

        if (determinant == 0) {
            // The lines are parallel, returning a pair of positive infinity
            return new Point(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        } else {
            // For A(0,0), B(10,10), C(0,10), D(10,0): a1 = 10, b1 = -10, c1 = 0, a2 = -10, b2 =
            // -10 and c2 = -100. The determinant is -200, and x = y = -1000 / -200 = 5.
            double x = (b2 * c1 - b1 * c2) / determinant;
            double y = (a1 * c2 - a2 * c1) / determinant;
            return new Point((float) x, (float) y);
        }
    }

    public void setRouterList(List<Point> routerList) {
        // Same effect as setRouterRadioData; the list is kept by reference, so later changes to it
        // show on the next draw.
        this.routerList = routerList;
        invalidate();
    }

}
