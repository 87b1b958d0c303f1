/*
 * Renders a heading-up navigation view onto a Surface: draw locks a canvas, paints the background
 * and, when the snapshot has an active position, calls drawRoute. drawRoute turns each route
 * coordinate into metre offsets from the current position with projectPoint, rotating them by the
 * bearing. It then scales them by a speed-dependent zoom and maps them to pixels with toScreenX
 * and toScreenY. The paints are built once in the constructor and reused for every frame.
 */
package app.navigation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Piešia navigacijos žemėlapį tiesiai į Surface.
 * Projekcija pagal bearing: į viršų nukreipta visada kryptis, kuria važiuojama — mašina visada
 * rodo į viršų (heading-up žemėlapis).
 */
public final class CarMapRenderer {
    private final Paint backgroundPaint;
    private final Paint routePaint;
    private final Paint routeOutlinePaint;
    private final Paint arrowPaint;
    private final Paint positionPaint;
    private final Paint destinationPaint;

    public CarMapRenderer() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(16, 22, 30));

        routePaint = new Paint(1);
        routePaint.setColor(Color.rgb(0, 190, 220));
        routePaint.setStyle(Paint.Style.STROKE);
        routePaint.setStrokeWidth(14.0F);
        routePaint.setStrokeCap(Paint.Cap.ROUND);
        routePaint.setStrokeJoin(Paint.Join.ROUND);

        // Copies the route style and only widens and whitens it, so drawing it under the route
        // leaves a 4 px border on each side.
        routeOutlinePaint = new Paint(routePaint);
        routeOutlinePaint.setColor(Color.rgb(255, 255, 255));
        routeOutlinePaint.setStrokeWidth(22.0F);

        arrowPaint = new Paint(1);
        arrowPaint.setColor(Color.rgb(255, 255, 255));

        positionPaint = new Paint(1);
        positionPaint.setColor(Color.rgb(0, 190, 220));

        destinationPaint = new Paint(1);
        destinationPaint.setColor(Color.rgb(255, 82, 82));
    }

    private final void drawRoute(Canvas canvas, int width, int height, NavSnapshot snap, double[] route) {
        // Metres per degree of longitude shrink with latitude: at 60 degrees cos is 0.5, giving
        // 55660 m.
        double degToM = 111320.0 * Math.cos(snap.getLat() * Math.PI / 180.0);
        double mPerDegLat = 110540.0;
        double rotationRad = snap.getBearing() * Math.PI / 180.0;
        double cosHeading = Math.cos(rotationRad);
        double sinHeading = Math.sin(rotationRad);
        List pointsList = new ArrayList();

        int i = 0;

        // Maršrutas saugomas kaip [lng, lat, lng, lat, ...].
        for(int pointCount = route.length / 2; i < pointCount; ++i) {
            int index = i * 2;
            double longitude = route[index];
            double latitude = route[index + 1];
            pointsList.add(projectPoint(snap, degToM, mPerDegLat, cosHeading, sinHeading, longitude, latitude));
        }

        // The zoom radius grows with speed and is clamped to 350–1200 m: 0 km/h gives 300, raised
        // to 350; 50 km/h gives 800; 90 km/h and above give 1200.
        double zoomRadiusMeters = Math.max(350.0, Math.min(1200.0, snap.getSpeedKmh() * 10.0 + 300.0));
        double pxPerM = (double)height * 0.72 / zoomRadiusMeters;
        float originX = (float)width / 2.0F;
        // The vehicle sits centred horizontally and 78% down, leaving most of the view for the
        // road ahead.
        float originY = (float)height * 0.78F;
        if (pointsList.size() >= 2) {
            Path path = new Path();
            path.moveTo(toScreenX(originX, pxPerM, (Pair)pointsList.get(0)), toScreenY(originY, pxPerM, (Pair)pointsList.get(0)));

            for(int j = 1; j < pointsList.size(); ++j) {
                path.lineTo(toScreenX(originX, pxPerM, (Pair)pointsList.get(j)), toScreenY(originY, pxPerM, (Pair)pointsList.get(j)));
            }

            // The outline is drawn first so that the narrower route stroke lands on top of it.
            canvas.drawPath(path, this.routeOutlinePaint);
            canvas.drawPath(path, this.routePaint);
            Pair dest = (Pair)CollectionsKt.last(pointsList);
            canvas.drawCircle(toScreenX(originX, pxPerM, dest), toScreenY(originY, pxPerM, dest), 16.0F, this.destinationPaint);
        }

        // The marker and arrow are drawn after the route so they stay visible over it; the arrow
        // always points up because the map is already rotated.
        canvas.drawCircle(originX, originY, 30.0F, this.positionPaint);
        Path point = new Path();
        point.moveTo(originX, originY - 24.0F);
        point.lineTo(originX + 16.0F, originY + 16.0F);
        point.lineTo(originX, originY + 8.0F);
        point.lineTo(originX - 16.0F, originY + 16.0F);
        point.close();
        canvas.drawPath(point, this.arrowPaint);
    }

    private static final Pair projectPoint(NavSnapshot snap, double degToM, double mPerDegLat, double cosHeading, double sinHeading, double longitude, double latitude) {
        double dx = (longitude - snap.getLng()) * degToM;
        double dy = (latitude - snap.getLat()) * mPerDegLat;
        // Rotates the offset by the bearing so the direction of travel maps to up: with bearing
        // 90, a point 100 m east gives east 0 and north 100, straight ahead.
        double eastOffsetM = dx * cosHeading - dy * sinHeading;
        double northOffsetM = dx * sinHeading + dy * cosHeading;
        return new Pair<>(eastOffsetM, northOffsetM);
    }

    private static final float toScreenX(float centerX, double pxPerM, Pair point) {
        double offsetM = ((Number)point.getFirst()).doubleValue();
        return (float)(centerX + offsetM * pxPerM);
    }

    private static final float toScreenY(float centerY, double pxPerM, Pair point) {
        double offsetM = ((Number)point.getSecond()).doubleValue();
        // Screen y grows downward, so positive north offsets are subtracted to place points above
        // the vehicle.
        return (float)(centerY - offsetM * pxPerM);
    }

    public final void draw(Surface surface, int width, int height, NavSnapshot snap, double[] route) {
        Intrinsics.checkNotNullParameter(snap, "snap");
        Intrinsics.checkNotNullParameter(route, "route");
        // A missing or invalid surface or a non-positive size skips the frame, as does a
        // lockCanvas call that throws or returns null.
        if (surface != null && surface.isValid()) {
            if (width > 0 && height > 0) {
                Canvas canvas;
                try {
                    canvas = surface.lockCanvas(null);
                    if (canvas == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

            try {
                canvas.drawRect(0.0F, 0.0F, (float)width, (float)height, this.backgroundPaint);
                // A latitude or longitude of exactly 0.0 is taken as no position fix, so only the
                // background is shown.
                if (snap.isActive() && snap.getLat() != 0.0 && snap.getLng() != 0.0) {
                    this.drawRoute(canvas, width, height, snap, route);
                }
            } finally {
                try {
                    // Posting happens in finally so the canvas is unlocked even if drawing throws;
                    // errors from posting are swallowed.
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                }

            }
            }
        }
    }
}
