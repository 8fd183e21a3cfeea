/*
 * Draws a horizontal stacked bar of storage use with a legend underneath. Each segment's width is
 * its share of the total size. Each segment also gets a colored dot, its name and its formatted
 * size, and a total line follows. setComponents stores the list, clears layoutPending, requests a
 * layout pass and posts a redraw. onMeasure sizes the view from the text size and the segment
 * count. onDraw rebuilds the geometry from the measured size before painting. Nothing is drawn
 * until a non-null list has been set.
 */
package me.pelvevio.johannes.customsoundboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.database.AppUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import me.pelvevio.johannes.customsoundboard.R;

public class StorageChartView extends View {
    private Context context;
    private AttributeSet attrs;

    /**
     * Assigned only through setComponents, which ignores null, so once set it stays non-null.
     */
    private ArrayList<StorageChartSegment> components;

    private Paint paint;
    private float chartHeight;
    private float barHeight;
    private float barWidth;
    private float topMargin;
    private float circleRadius;
    private float textSize;
    private int textColor;
    private float rowSpacing;

    private float cornerRadius;
    private boolean layoutPending;

    private RectF firstBarRect;
    private RectF lastBarRect;

    public StorageChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        initDefaults();
    }

    private void initDefaults() {
        textColor = AppUtils.resolveThemeColor(R.attr.colorOnSurfaceVariant, R.color.colorOnSurfaceVariant, context);
        // 14sp converted to pixels for this display; onMeasure also uses it for the minimum
        // height.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        // Pixel gap between the bar and the first legend row.
        topMargin = 50f;
    }

    private void applyPaint(StorageChartSegment segment) {
        // Resetting clears the text size left by the previous legend row before the segment color
        // is applied.
        paint.reset();
        paint.setColor(segment.getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void computeLayout() {
        paint = new Paint();

        cornerRadius = 20;
        barWidth = 30;

        // The bar is a tenth of the measured height, capped at 35px: a 200px view gets 20px and a
        // 600px view gets 35px.
        barHeight = Math.min(getMeasuredHeight() / 10f, 35f);

        // Dot radius is barHeight / 1.75, so a dot's diameter is slightly larger than the bar
        // height.
        circleRadius = barHeight / 1.75f;

        chartHeight = getMeasuredHeight() - barHeight - topMargin;
        // The space under the bar is split into one row per segment plus one row for the total;
        // with 3 segments and a 400px chart, each row is 100px.
        rowSpacing = chartHeight / (components.size() + 1);

        // Rounded caps at both ends of the bar
        firstBarRect = new RectF(0, 0, barWidth / 2 + cornerRadius, barHeight);
        // Each cap reaches cornerRadius past barWidth / 2, so the segment rectangles drawn later
        // cover the cap's inner corners and only the outer ends look rounded.
        lastBarRect = new RectF(getWidth() - (barWidth / 2) - cornerRadius, 0, getWidth(), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (components == null)
            return;

        if (!layoutPending)
            computeLayout();

        // The total is summed first because every segment's width is a share of it.
        long totalSize = 0;

        for (StorageChartSegment component : components)
            totalSize += component.getSize();

        float rowOffset = 0;

        if (components.size() > 0) {
            /*
              The available width for the segments is getWidth() minus barWidth.
              The width of a segment is then size / totalSize * (getWidth() - barWidth)
             */
            float availableWidth = getWidth() - barWidth;
            // Segments start after the left cap's half width and, because their shares add up to
            // 1, end barWidth / 2 before the right edge.
            float lastOffset = barWidth / 2;

            applyPaint(components.get(0));
            canvas.drawRoundRect(firstBarRect, cornerRadius, cornerRadius, paint);

            applyPaint(components.get(components.size() - 1));
            canvas.drawRoundRect(lastBarRect, cornerRadius, cornerRadius, paint);

            for (StorageChartSegment segment : components) {
                // With sizes 30 and 70 on a 430px-wide view, availableWidth is 400, so the
                // segments are 120px and 280px wide, running 15 to 135 and 135 to 415.
                float segmentFactor = segment.getSize() / (float) totalSize;
                float segmentWidth = segmentFactor * availableWidth;

                applyPaint(segment);

                canvas.drawRect(lastOffset, 0, lastOffset + segmentWidth, barHeight, paint);

                // The dot is placed in this segment's legend row, rowOffset pixels below the first
                // row under the bar.
                canvas.drawCircle(circleRadius, barHeight + circleRadius + topMargin + rowOffset,
                        circleRadius, paint);

                // The same paint switches to the text color after the bar and dot; applyPaint
                // resets it for the next segment.
                paint.setColor(textColor);
                paint.setTextSize(textSize);

                float textY = circleRadius * 1.7f + barHeight + topMargin + rowOffset;

                canvas.drawText(segment.getName(), circleRadius * 3, textY, paint);

                String size = StringUtils.formatSize(segment.getSize());

                // Right-aligns the size by subtracting its measured width from the view width.
                canvas.drawText(size, getWidth() - (paint.measureText(size)), textY, paint);

                lastOffset += segmentWidth;
                rowOffset += rowSpacing;
            }
        }

        // Clears whatever the last legend row left on the paint. By now rowOffset has grown by one
        // rowSpacing per segment, which puts the total in the extra row.
        paint.reset();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // With no segments no bar is drawn, so the bar height is left out and the total sits just
        // under the top margin.
        float totalY = circleRadius * 1.7f + (components.size() == 0 ? 0 : barHeight) + topMargin + rowOffset;

        canvas.drawText(context.getString(R.string.pref_storage_overview_total_occupied_storage), 0,
                totalY, paint);

        String size = StringUtils.formatSize(totalSize);

        canvas.drawText(size, getWidth() - (paint.measureText(size)), totalY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no segments only the total line is needed: the text height plus 25px.
        int minHeight = (int) (textSize) + 25;

        // Top margin, a 35px bar allowance, then one (textSize + 35)px row per segment plus the
        // total row; 2 segments with 42px text give 50 + 35 + 77 * 3 = 316px.
        if (components != null && components.size() > 0)
            minHeight = (int) topMargin + 35 + (((int) (textSize) + 35) * (components.size() + 1));

        int minWidth = 500;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // EXACTLY uses the parent's size, AT_MOST caps the default at the parent's limit, and
        // UNSPECIFIED uses the default; height below follows the same rule with minHeight.
        if (widthSpecMode == MeasureSpec.EXACTLY)
            width = widthSpecSize;
        else if (widthSpecMode == MeasureSpec.AT_MOST)
            width = Math.min(minWidth, widthSpecSize);
        else
            width = minWidth;

        if (heightSpecMode == MeasureSpec.EXACTLY)
            height = heightSpecSize;
        else if (heightSpecMode == MeasureSpec.AT_MOST)
            height = Math.min(minHeight, heightSpecSize);
        else
            height = minHeight;

        setMeasuredDimension(width, height);
    }

    public void setComponents(ArrayList<StorageChartSegment> components) {
        if (components == null)
            return;

        this.components = components;

        // Clearing the flag makes the next onDraw rebuild the geometry for the new list.
        layoutPending = false;

        // The minimum height depends on the segment count, so a new measure pass is needed; the
        // redraw is posted 50ms later.
        requestLayout();

        postInvalidateDelayed(50);
    }

    /**
     * One slice of the chart: name and size drive the legend text, size also sets the bar width
     * share, and color is used for the bar and the dot. The file list is stored here but not read
     * by the view.
     */
    public static class StorageChartSegment implements Serializable {
        private String name;
        private long size;
        private int color;
        private ArrayList<File> files;

        public int getColor() {
            return color;
        }

        public ArrayList<File> getFiles() {
            return files;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setFiles(ArrayList<File> files) {
            this.files = files;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
