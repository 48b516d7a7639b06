/*
 * Plain mutable holder for one position in px plus a device's serial, product class, alias name,
 * rotation, drag flag, orientation flags and image. x, y, rotate and isMove are public fields that
 * the accessors read and write directly, so a view that keeps a Point sees changes made through
 * either path. No setter validates its input.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.graphics.Bitmap;

/**
 * A device or a wall end point, in px.
 */
public class Point {

    /**
     * Coordinates in px. They are shared by the public field and getX/getY, so a drag that writes
     * x or y moves the object the caller passed in.
     */
    public float x;
    public float y;

    //设备旋转角度
    public int rotate;

    //设备是否正在被拖动
    public boolean isMove;

    private String sn;
    private String productClass;
    private String aliasName;
    private boolean horizontal;
    private boolean vertical;
    private Bitmap bitmap;

    /**
     * Leaves x and y at 0 and every reference field null.
     */
    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * There is no getter; callers read the public isMove field.
     */
    public void setMove(boolean move) {
        isMove = move;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getProductClass() {
        return productClass;
    }

    public void setProductClass(String productClass) {
        this.productClass = productClass;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
