package cn.com.prirarix.reyeehome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.prirarix.reyeehome.view.houseview.HouseMapViewManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The example's house-map screen: JS creates the view through the app's HouseMapViewManager with
 * props, Android lays it out and draws it, and touches reach it as a finger's would.
 */
public class HouseMapExampleHost {
    private final ReactContext context;
    private View view;
    private long downTime;

    public HouseMapExampleHost(ReactContext context) {
        this.context = context;
    }

    /** Creates the view with these props, lays it out at width x height px, draws it and saves the PNG. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Bitmap show(Map<String, Object> props, int width, int height, String png) throws Exception {
        ReactApplicationContext appContext = (ReactApplicationContext) context;
        ViewManager manager = null;
        for (ViewManager each : ((ReactApplication) appContext.getApplicationContext()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers(appContext)) {
            if (each instanceof HouseMapViewManager) {
                manager = each;
            }
        }
        view = manager.createView(new ThemedReactContext(context, context));
        manager.updateProperties(view, props);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** action: down, move or up, at x, y px in the view. */
    public void touch(String action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        int code = MotionEvent.ACTION_MOVE;
        if (action.equals("down")) {
            code = MotionEvent.ACTION_DOWN;
            downTime = now;
        } else if (action.equals("up")) {
            code = MotionEvent.ACTION_UP;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, code, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
