package com.fenvozo.smartlink.ui.consumption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.XAxisRendererBarChart;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Custom BarChart offering the possibility to skip a number of x labels before the first one
 * that is drawn.
 */
public class CustomBarChart extends BarChart {

    /**
     * CustomXAxisRenderer adapted from XAxisRendererBarChart, in order to be able to apply
     * an offset on the index of the first label.
     */
    public static class CustomXAxisRenderer extends XAxisRendererBarChart {
        public int labelOffset = 0;

        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
            super(viewPortHandler, xAxis, trans, chart);
        }

        /**
         * Draws the x labels like {@link XAxisRendererBarChart#drawLabels(Canvas, float, PointF)},
         * starting {@link #labelOffset} labels after the first one.
         */
        @Override
        public void drawLabels(Canvas c, float pos, PointF anchor) {

            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();

            float[] positions = new float[2];

            BarData barData = mChart.getData();

            int dataSetCount = barData.getDataSetCount();

            // Starts labelOffset labels after mMinX and then steps by the label modulus, so
            // skipped labels also shift every later label in the step. Example: mMinX 0, offset 2,
            // modulus 3 draws 2, 5, 8.
            for (int i = mMinX + labelOffset; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

                // Each group takes one slot per data set plus the group space. Example: 2 data
                // sets, space 0.5, i 3 gives 6 + 1.5 = 7.5.
                float x = (i * dataSetCount) + (i * barData.getGroupSpace());

                x += (barData.getGroupSpace() / 2f);
                if (dataSetCount > 1) {
                    // With several data sets the label is centred under the group. Example: 3 sets
                    // add 1.
                    x += ((float) (dataSetCount - 1) / 2f);
                }

                positions[0] = x;

                mTrans.pointValuesToPixel(positions);

                if (mViewPortHandler.isInBoundsX(positions[0])) {

                    // The offset can push i past the label list, so out of range indices are
                    // skipped, not read.
                    if (i >= 0 && i < mXAxis.getValues().size()) {
                        String label = mXAxis.getValues().get(i);

                        if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                            if (i == mXAxis.getValues().size() - 1) {
                                float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                                if (positions[0] + width / 2 > mViewPortHandler.contentRight())
                                    positions[0] = mViewPortHandler.contentRight() - width / 2;

                            } else if (i == 0) {
                                float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                                if (positions[0] - width / 2 < mViewPortHandler.contentLeft())
                                    positions[0] = mViewPortHandler.contentLeft() + width / 2;
                            }
                        }

                        drawLabel(c, label, i, positions[0], pos, anchor, labelRotationAngleDegrees);
                    }
                }
            }
        }
    }

    /**
     * @param context a Context object
     * @param attrs A set of attributes
     */
    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // Replaces the default renderer after super.init(), so setXAxisFirstLabelOffset can cast
        // it; calling that before init would fail the cast.
        mXAxisRenderer = new CustomXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
    }

    /**
     * Number of x labels to skip before the first drawn one
     */
    public void setXAxisFirstLabelOffset(int offsetPx) {
        ((CustomXAxisRenderer) mXAxisRenderer).labelOffset = offsetPx;
    }
}
