/*
 * Custom view that draws device images over a floor plan and lets the user drag one device at a
 * time inside the wall outline. setRouterData stores the caller's Point list, gives each point a
 * 100x100 px image and redraws. setHouseWallData turns dp corner points into a path and a hit
 * region. A touch-down selects the device within 90 px. Moves follow the finger while
 * setRouterMove(true) is on and the finger stays in the region. Touch-up reports the released
 * device's sn, or a blank-area click if nothing was hit, and then every device's position in dp.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.com.prirarix.reyeehome.utils.DeviceTypeImgSelManager;
import cn.com.prirarix.reyeehome.utils.PixUtils;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.HouseAttr;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterHint;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterIndex;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterOnClickListener;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterViewOnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class RouterView extends View {

    private Context mContext;

    private Paint mPaint;

    /**
     * Held by reference, not copied: Points get their bitmap and coordinates written in place, and
     * RouterIndex receives this same list.
     */
    private List<Point> routerList;

    private RouterOnClickListener onClickListener;

    private HouseAttr houseAttr;

    //墙示数据
    private JSONArray houseDataJson;

    private Paint wallPaint;

    private Path wallPath;

    /**
     * Filled area of wallPath in px. It stays null until setHouseWallData runs, and isInPath reads
     * it.
     */
    private Region region;

    private RouterHint routerHint;

    private RouterIndex routerIndex;

    /**
     * Drag gate set by setRouterMove. While it is false, touch-down still selects devices but
     * moves never shift them.
     */
    private boolean isMove = false;

    //视图点击事件监听器
    private RouterViewOnClickListener routerViewOnClickListener;

    /**
     * True unless the latest touch-down hit a device. ACTION_UP reads it to decide whether to
     * report a blank-area click, then resets it.
     */
    private boolean onRouterViewClick = true;

    public RouterView(Context context) {
        super(context);
        initView(context);
    }

    public RouterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RouterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setRouterHint(RouterHint routerHint){
        this.routerHint = routerHint;
    }

    private void initView(Context context) {
        mContext = context;
        mPaint = new Paint();
        wallPaint = new Paint();
        wallPath = new Path();
    }

    /**
     * 设置视图点击事件监听器（未点中任何路由器时触发）
     * @param routerViewOnClickListener
     */
    public void setRouterViewOnClickListener(RouterViewOnClickListener routerViewOnClickListener){
        this.routerViewOnClickListener = routerViewOnClickListener;
    }

    //设置路由器移动事件监听器
    public void setOnClickListener(RouterOnClickListener listener){
        this.onClickListener = listener;

    }

    //设置通知事件监听器
    public void setHouseAttr(HouseAttr houseAttr){
        this.houseAttr = houseAttr;
    }

    //设置路由器移动过程中事件监听器
    public void setRouterIndex(RouterIndex routerIndex){
        this.routerIndex = routerIndex;
    }

    /**
     * Each point needs its product class set, because its image is looked up from it. invalidate
     * makes onDraw pick up the new points.
     */
    public void setRouterData(List<Point> list){
        routerList = list;

        // Each image is mirrored and rotated by convert first, then squeezed to 100x100 px, so a
        // rotation that widens the bounds shrinks the visible device.
        for(int i = 0;i < list.size();i++){
            //判断图片是否需要反转
            Bitmap deviceImg = Bitmap.createScaledBitmap(
                    this.convert(drawableToBitmap(ContextCompat.getDrawable(mContext, DeviceTypeImgSelManager.getInstance().getRouterImg(list.get(i).getProductClass()))),list.get(i).isVertical(),list.get(i).isHorizontal(),list.get(i).getRotate()),
                    100, 100, true);
            list.get(i).setBitmap(deviceImg);
        }

        invalidate();
    }

    /**
     * Mirroring is applied before rotation. An unmirrored or two-axis-mirrored image turns by
     * -rotate, and a single-axis mirror turns by +rotate. With Android's clockwise-positive
     * angles, rotate 90 turns a plain image counterclockwise but a vertically flipped one
     * clockwise. The result takes the transformed bounds, so 90 on an 80x60 image gives 60x80.
     */
    public Bitmap convert(Bitmap b, boolean vertical, boolean horizontal, int rotate) {
        int w = b.getWidth();
        int h = b.getHeight();

        Matrix matrix = new Matrix();
        if(vertical && horizontal){
            matrix.preScale(-1, -1); //两个轴翻转 --图像逆时针旋转的角度
            matrix.postRotate(rotate * -1);
        }else if(vertical){
            matrix.preScale(1, -1); //垂直翻转 --图像逆时针旋转的角度
            matrix.postRotate(rotate);
        }else if(horizontal){
            matrix.preScale(-1, 1); //水平翻转 --图像逆时针旋转的角度
            matrix.postRotate(rotate);
        }else{
            matrix.postRotate(rotate * -1);
        }

        return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
    }

    /**
     * Expects a JSON array at the top level. It rebuilds the path and region right away but does
     * not invalidate, since onDraw does not draw the walls.
     */
    public void setHouseWallData(String dataJSON){
        houseDataJson = (JSONArray) JSON.parse(dataJSON);
        initHouseWallData();
    }

    /**
     * 判断点击区域是否在墙示区域
     * @param x
     * @param y
     * @return
     */
    public boolean isInPath(int x, int y) {

        // x and y are view pixels, the same space as the dp-to-px converted path.
        return region.contains(x, y);

    }

    private void initHouseWallData(){
        // Resetting lets a later setHouseWallData call replace the old outline instead of
        // appending to it.
        wallPaint.reset();
        wallPath.reset();
        region = new Region();
        RectF rectF = new RectF();

        // Only the first outline is used, and each entry needs integer x and y in dp. Points
        // (0,0), (100,0), (100,80) give a triangle: the path is left open, but Region.setPath
        // fills it as if closed.
        JSONArray jsonArray = (JSONArray) houseDataJson.get(0);
        for(int i = 0;i < jsonArray.size();i++){
            JSONObject json = jsonArray.getJSONObject(i);
            if(i == 0){
                wallPath.moveTo(PixUtils.dp2px(json.getInteger("x")), PixUtils.dp2px(json.getInteger("y")));
            }else {
                wallPath.lineTo(PixUtils.dp2px(json.getInteger("x")), PixUtils.dp2px(json.getInteger("y")));
            }
        }

        // Clipping to the path's own bounding box makes the region exactly the filled outline. An
        // empty outline gives an empty region, where no move is accepted.
        wallPath.computeBounds(rectF, true);

        // 设置感应区域范围
        region.setPath(wallPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

    }

    /**
     * 设置路由器是否可移动
     * @param move
     */
    public void setRouterMove(boolean move){
        this.isMove = move;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true here and below claims the whole gesture so MOVE and UP events keep
        // arriving. With no data the touch is simply swallowed.
        if(routerList == null){
            return true;
        }else {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("TAG","点击");
                    // Every device is tested. Each hit enables itself and disables all earlier
                    // ones, so among overlapping hits the highest index stays selected. Devices
                    // after it keep their flag, which ACTION_UP has already set to false.
                    for(int i = 0;i < routerList.size();i++){
                        if(whichCircle(event.getX(),event.getY(),routerList.get(i).getX(),routerList.get(i).getY())){
                            Log.e("TAG","点中路由器");
                            this.onRouterViewClick = false;
                            if(i == 0){
                                routerList.get(i).setMove(true);
                            }else {
                                //关闭之前所有设备的可移动属性（保证每次只能移动一个设备）
                                routerList.get(i).setMove(true);
                                for(int j = 0;j < i;j++){
                                    routerList.get(j).setMove(false);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //设置路由器移动
                    if(isMove){
                        if(routerHint != null){
                            routerHint.routerHint();
                        }
                        for(int i = 0;i < routerList.size();i++){
                            if(routerList.get(i).isMove){
                                // A move outside the wall region is ignored, so the device stays
                                // at its last inside position rather than following the finger
                                // out.
                                if(isInPath((int) event.getX(),(int) event.getY())){
                                    Log.e("TAG","移动");
                                    // Stored in px. setRouterAttr converts these back to dp.
                                    routerList.get(i).setX(event.getX());
                                    routerList.get(i).setY(event.getY());
                                    if(routerIndex != null){
                                        routerIndex.routerIndexListener(routerList);
                                    }
                                    invalidate();
                                }
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Each selected device is released and reported by sn to the
                    // RouterOnClickListener.
                    for(int i = 0;i < routerList.size();i++){
                        //判断是否需要更新设备坐标
                        if(routerList.get(i).isMove){
                            Log.e("TAG","放开");
                            routerList.get(i).setMove(false);
                            if(onClickListener != null){
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("sn",routerList.get(i).getSn());
                                onClickListener.onClick(writableMap);
                            }
                        }
                    }
                    if(onRouterViewClick){
                        if(routerViewOnClickListener != null){
                            routerViewOnClickListener.onClickListener();
                        }
                    }
                    //还原点击状态
                    onRouterViewClick = true;
                    // All positions are sent on every release, blank-area taps included.
                    setRouterAttr();
                    break;
            }
            return true;
        }


    }

    /**
     * 设置路由器位置信息到js端
     */
    public void setRouterAttr(){
        // Builds {router: [{sn, horizontal, vertical, productClass, rotate, position: {x, y}}]},
        // with positions converted from px back to integer dp. It reads routerList, so data must
        // be set first.
        WritableMap map = Arguments.createMap();
        WritableArray arry = Arguments.createArray();
        for(int i = 0; i < routerList.size();i++){
            WritableMap rou = Arguments.createMap();
            rou.putString("sn",routerList.get(i).getSn());
            rou.putBoolean("horizontal",routerList.get(i).isHorizontal());
            rou.putBoolean("vertical",routerList.get(i).isVertical());
            rou.putString("productClass",routerList.get(i).getProductClass());
            rou.putInt("rotate",routerList.get(i).getRotate());
            WritableMap position = Arguments.createMap();
            position.putInt("x", PixUtils.px2dip(routerList.get(i).getX()));
            position.putInt("y", PixUtils.px2dip(routerList.get(i).getY()));
            rou.putMap("position",position);
            arry.pushMap(rou);
        }
        map.putArray("router",arry);
        if(houseAttr != null){
            // Sent under HouseMapViewManager's EVENT_INDEX event name.
            houseAttr.dispatchHouseAttr(HouseMapViewManager.HouseMapViewEvent.EVENT_INDEX.toString(),map);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(routerList == null){
            return;
        }else {
            //至少有一个设备时才绘制
            if(routerList.size() < 1){
                return;
            }
            // 绘制设备点击区域以及设备图片
            for(int i = 0;i < routerList.size();i++){
                // Alpha 0 draws the 90 px hit circle invisibly. Alpha goes back to 255 before the
                // bitmap, so the device image is drawn opaque.
                mPaint.setAlpha(0);
                canvas.drawCircle(routerList.get(i).getX(), routerList.get(i).getY(),90, mPaint);

                mPaint.setAlpha(255);
                // Offsetting by half the bitmap size centres the image on the point, which is 50
                // px each way for the 100x100 images.
                canvas.drawBitmap(routerList.get(i).getBitmap(),routerList.get(i).getX() - routerList.get(i).getBitmap().getWidth() / 2,routerList.get(i).getY() - routerList.get(i).getBitmap().getHeight() / 2,mPaint);

            }
        }

    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is. Other drawables are rendered once at
        // their intrinsic size into a new ARGB_8888 bitmap.
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable) drawable).getBitmap();
        }else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            drawable.setBounds(0,0,width,height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    //判断当前点击点是否在设备点上（90px）
    private boolean whichCircle(float touchX, float touchY, float deviceX, float deviceY) {
        // For a touch at (100,100) and a device at (160,180): 60² + 80² = 10000 > 8100, so it is a
        // miss. The edge counts as a hit.
        return (touchX - deviceX) * (touchX - deviceX) + (touchY - deviceY) * (touchY - deviceY) <= 90 * 90;
    }

}
