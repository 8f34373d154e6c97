// Stand-in for MPAndroidChart v2.2's XAxisRendererBarChart (not served by the registries): draws the x labels of a
// bar chart, each centred under its group of bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRendererBarChart {

    public BarChart mChart;
    public int mMinX;
    public int mMaxX;
    public XAxis mXAxis;
    public Transformer mTrans;
    public ViewPortHandler mViewPortHandler;
    public Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRendererBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mChart = chart;
        mAxisLabelPaint.setColor(Color.DKGRAY);
        mAxisLabelPaint.setTextSize(24f);
    }

    public void drawLabels(Canvas c, float pos, PointF anchor) {
        int sets = mChart.getData().getDataSetCount();
        float space = mChart.getData().getGroupSpace();
        float[] position = new float[2];
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            position[0] = i * sets + i * space + space / 2f + (sets - 1) / 2f;
            mTrans.pointValuesToPixel(position);
            if (mViewPortHandler.isInBoundsX(position[0])) {
                drawLabel(c, mXAxis.getValues().get(i), i, position[0], pos, anchor, mXAxis.getLabelRotationAngle());
            }
        }
    }

    /** Draws the label at (x, y), shifted by the anchor's share of its width; the angle is not applied. */
    public void drawLabel(Canvas c, String label, int xIndex, float x, float y, PointF anchor, float angleDegrees) {
        c.drawText(label, x - Utils.calcTextWidth(mAxisLabelPaint, label) * anchor.x, y, mAxisLabelPaint);
    }
}
