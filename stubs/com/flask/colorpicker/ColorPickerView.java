package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the QuadFlask colour picker (com.flask.colorpicker is not served here): a wheel of
 * colour cells, hue around and saturation outwards, with a lightness applied to all of them.
 * Tapping a cell selects its colour.
 */
public class ColorPickerView extends View {

    /**
     * Neither wheel type changes the drawing in this stub; every wheel is drawn as the same rings
     * of dots, unlike the library, which draws flower and circle wheels differently.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private float lightness = 1f;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        selectedColor = Color.HSVToColor(new float[]{hsv[0], hsv[1], lightness});
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The colour of the cell at a point, or 0 outside the wheel.
     */
    int colorAt(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        if (radius <= 0 || distance > radius) return 0;
        int rings = Math.max(1, density / 2);
        int ring = Math.min(rings - 1, (int) (distance / radius * rings));
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        int sector = (int) (angle / 360f * density);
        return Color.HSVToColor(new float[]{sector * 360f / density, (ring + 1f) / rings, lightness});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        int rings = Math.max(1, density / 2);
        float cell = radius / rings;
        for (int ring = 0; ring < rings; ring++) {
            for (int sector = 0; sector < density; sector++) {
                double angle = Math.toRadians((sector + 0.5) * 360.0 / density);
                float distance = (ring + 0.5f) * cell;
                paint.setColor(Color.HSVToColor(new float[]{sector * 360f / density, (ring + 1f) / rings, lightness}));
                canvas.drawCircle(getWidth() / 2f + (float) Math.cos(angle) * distance,
                        getHeight() / 2f + (float) Math.sin(angle) * distance, cell * 0.4f, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, cell * 0.3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int color = colorAt(event.getX(), event.getY());
            if (color != 0) setSelectedColor(color);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
