/*
 * Keeps a rolling window of at most nPoints samples and redraws them as a connected black line
 * into one reused bitmap. addDataPoint drops the oldest sample once the window is full, and
 * drawGraph clears the bitmap and walks the deque from oldest to newest. Each sample's second
 * value sets its height, and samples are spaced evenly across the width between the margins.
 * Samples flagged as injecting current also get a red bar near the top edge.
 */
package com.syvabex.apapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class Plotter {
    private BlockingDeque<Pair<double[], Boolean>> dataPoints;
    private Paint paint;
    private Paint injectingCurrentPaint;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Full vertical range; a value of half this span reaches the top margin and minus half reaches
     * the bottom, so the scale assumes a range centred on zero.
     */
    private double maxMinusMiny;
    private double topMargin;
    private double leftMargin;
    private double plottableWidth;
    private double plottableHeight;
    private double startX;
    private double startY;
    private int nPoints;

    Plotter(double initialX, double initialY, double maxY, double minY, int canvasHeight, int canvasWidth,
            double topMargin, double leftMargin, int nPoints) {

        this.nPoints = nPoints;
        dataPoints = new LinkedBlockingDeque<>();

        maxMinusMiny = maxY - minY;

        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        // Margins are taken off both sides, so the drawable area is centred in the bitmap.
        plottableWidth = canvasWidth - 2 * leftMargin;
        plottableHeight = canvasHeight - 2 * topMargin;

        this.startX = initialX + leftMargin;
        this.startY = initialY + topMargin + plottableHeight / 2;


        bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(7);
        injectingCurrentPaint = new Paint();
        injectingCurrentPaint.setColor(Color.RED);
        injectingCurrentPaint.setStrokeWidth(10);

        canvas = new Canvas(bitmap);

    }

    public void setNumPoints(int n) {
        nPoints = n;
    }

    public void addDataPoint(double[] point, Boolean injectingCurrent) {
        // Only the single oldest sample is dropped per add, so after setNumPoints lowers the limit
        // the window shrinks by one sample per call rather than at once.
        if (dataPoints.size() >= nPoints) dataPoints.removeFirst();
        dataPoints.add(new Pair<>(point, injectingCurrent));
    }

    public Bitmap drawGraph() {
        // Clearing to transparent removes the previous frame, because the same bitmap is drawn
        // over on every call.
        bitmap.eraseColor(Color.TRANSPARENT);
        startX = leftMargin;
        int i = 1;
        Iterator<Pair<double[], Boolean>> iterator = dataPoints.iterator();

        if (iterator.hasNext()) {
            // The first segment starts at the first sample's own height, so it is drawn flat from
            // the left margin. With a span of 200, a plottable height of 400 and a value of 50,
            // this gives (0.5 - 0.25) * 400 = 100 pixels below the top margin.
            startY = (int) ((0.5 - iterator.next().first[1] / maxMinusMiny) * plottableHeight) + topMargin;
        }

        double deltaX = plottableWidth / nPoints;

        for (Pair<double[], Boolean> point: dataPoints) {
            // pixel positions are truncated to whole pixels before the margins are added
            double x = (int) (i * deltaX) + leftMargin;
            double y = (int) ((0.5 - point.first[1] / maxMinusMiny) * plottableHeight) + topMargin;
            canvas.drawLine((float) startX, (float) startY, (float) x, (float) y, paint);
            // The red bar sits at a fixed y of 5 pixels, ignoring topMargin, and spans the same x
            // range as this segment.
            if (point.second) canvas.drawLine((float) startX, 5, (float) x, 5, injectingCurrentPaint);
            startX = x;
            startY = y;
            i++;
        }
        // The same Bitmap instance is returned each time, so the next drawGraph call overwrites
        // what the caller holds.
        return bitmap;
    }

    public void resetDataPoints() {
        // The deque is replaced rather than cleared. The next drawGraph then draws nothing,
        // leaving an empty transparent bitmap.
        dataPoints = new LinkedBlockingDeque<>();
    }


}
