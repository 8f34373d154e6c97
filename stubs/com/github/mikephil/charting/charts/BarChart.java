// Stand-in for MPAndroidChart v2.2's BarChart (com.github.PhilJay:MPAndroidChart, not served by the registries):
// a View that draws one bar per entry of each data set, grouped by x index, and the x labels through its renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.XAxisRendererBarChart;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain View, unlike MPAndroidChart's BarChart, which is a ViewGroup that also draws y-axes,
 * grid lines, a legend and a description; this one draws only the bars, scaled from zero to the
 * largest value, and every n-th x label.
 */
public class BarChart extends View {

    protected BarData mData;
    protected XAxis mXAxis;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer;
    protected XAxisRendererBarChart mXAxisRenderer;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mXAxis = new XAxis();
        mViewPortHandler = new ViewPortHandler();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRendererBarChart(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        // A null data throws here, where the library logs the null and returns.
        mXAxis.mValues = data.getXVals();
        mXAxisRenderer.mMinX = 0;
        mXAxisRenderer.mMaxX = data.getXVals().size() - 1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // room under the bars for the x labels
        mViewPortHandler.setContentRect(0, 0, w, h - 2 * mXAxisRenderer.mAxisLabelPaint.getTextSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, where the library draws its no-data text.
        if (mData == null || mData.getXVals().isEmpty()) {
            return;
        }
        int sets = mData.getDataSetCount();
        float yMax = 0;
        for (int d = 0; d < sets; d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                yMax = Math.max(yMax, set.getEntryForIndex(i).getVal());
            }
        }
        int count = mData.getXVals().size();
        mLeftAxisTransformer.prepare(count * sets + count * mData.getGroupSpace(), yMax > 0 ? yMax : 1);
        float[] corners = new float[4];
        for (int d = 0; d < sets; d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = entry.getXIndex() * sets + d + entry.getXIndex() * mData.getGroupSpace() + mData.getGroupSpace() / 2f;
                corners[0] = x + 0.1f;
                corners[1] = entry.getVal();
                corners[2] = x + 0.9f;
                corners[3] = 0;
                mLeftAxisTransformer.pointValuesToPixel(corners);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(corners[0], corners[1], corners[2], corners[3], mBarPaint);
            }
        }
        // every n-th label, so that the labels don't overlap
        float widest = 0;
        for (String label : mData.getXVals()) {
            widest = Math.max(widest, Utils.calcTextWidth(mXAxisRenderer.mAxisLabelPaint, label));
        }
        float contentWidth = mViewPortHandler.contentRight() - mViewPortHandler.contentLeft();
        mXAxis.mAxisLabelModulus = Math.max(1, (int) Math.ceil(count * widest * 1.5f / contentWidth));
        mXAxisRenderer.drawLabels(canvas, mViewPortHandler.contentBottom() + mXAxisRenderer.mAxisLabelPaint.getTextSize(),
                new PointF(0.5f, 0f));
    }
}
