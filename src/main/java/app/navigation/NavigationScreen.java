/*
 * Drives a car-screen navigation view that shows up to six destinations when no route is active,
 * and a turn-by-turn template over a drawn map when one is. All state comes from the
 * CarNavigation.instance singleton: a lifecycle observer registers refreshAction with it on create
 * and removes it on destroy. Each time that listener fires, the map is redrawn and invalidate is
 * called only if buildStatusKey changed, after which the host calls onGetTemplate to rebuild from
 * the latest snapshot. The map is drawn by CarMapRenderer onto the surface the surface callback
 * hands over, which is kept in surfaceContainer until the host destroys it.
 */
package app.navigation;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Surface;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DateTimeWithZone;
import androidx.car.app.model.Distance;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class NavigationScreen extends Screen {

    /**
     * One renderer for the life of the screen, reused for every frame that renderFrame draws.
     */
    private final CarMapRenderer renderer;
    /**
     * Status key the shown template was built from, written by onGetTemplate and refreshStatus.
     * buildStatusKey always returns text starting with n| or i|, so the empty start value differs
     * from any key.
     */
    private String lastStatus;
    /**
     * Kept in a field so the very same object is passed to addListener in onCreate and to
     * removeListener in onDestroy.
     */
    private final Function0 refreshAction;
    private final SurfaceCallback surfaceCallback;
    /**
     * Null until onSurfaceAvailable and again after onSurfaceDestroyed; renderFrame checks it
     * before drawing.
     */
    private SurfaceContainer surfaceContainer;

    public NavigationScreen(CarContext carContext) {
        super(carContext);

        this.renderer = new CarMapRenderer();
        this.lastStatus = "";
        this.refreshAction = new Function0() {
            public final Unit invoke() {
                return NavigationScreen.this.refreshStatus();
            }
        };
        this.surfaceCallback = new SurfaceCallback() {
            // The visible area rect is not used; renderFrame always draws using the full surface
            // width and height.
            @Override
            public void onVisibleAreaChanged(Rect visibleArea) {
                Intrinsics.checkNotNullParameter(visibleArea, "visibleArea");
                NavigationScreen.this.renderFrame();
            }

            @Override
            public void onSurfaceAvailable(SurfaceContainer surfaceContainer) {
                Intrinsics.checkNotNullParameter(surfaceContainer, "surfaceContainer");
                // Kept so renderFrame has a target. It is cleared in onSurfaceDestroyed, after which renderFrame
                // returns without drawing.
                NavigationScreen.this.surfaceContainer = surfaceContainer;
                // Draws at once so the new surface shows the map before the next listener call.
                NavigationScreen.this.renderFrame();
            }

            @Override
            public void onSurfaceDestroyed(SurfaceContainer surfaceContainer) {
                Intrinsics.checkNotNullParameter(surfaceContainer, "surfaceContainer");
                NavigationScreen.this.surfaceContainer = null;
            }
        };
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // Registers on create so listener calls start with the screen; setSurfaceCallback is
            // the only route by which a surface reaches onSurfaceAvailable, so without it the map
            // is never drawn.
            @Override
            public void onCreate(LifecycleOwner owner) {
                Intrinsics.checkNotNullParameter(owner, "owner");
                CarNavigation.instance.addListener(NavigationScreen.this.refreshAction);
                carContext.getCarService(AppManager.class).setSurfaceCallback(surfaceCallback);
            }

            // Undoes the onCreate registration with the same refreshAction object.
            @Override
            public void onDestroy(LifecycleOwner owner) {
                Intrinsics.checkNotNullParameter(owner, "owner");
                CarNavigation.instance.removeListener(NavigationScreen.this.refreshAction);
            }
        });
    }

    /**
     * Redraws the map on every state change, but reaches invalidate() only when the status key differs from
     * the one the current template was built from.
     */
    private final Unit refreshStatus() {
        // The map is redrawn on every call because the renderer gets the full snapshot, while the
        // key rounds values. For example, 123 m and 128 m to the maneuver both give 12 in the key,
        // so no invalidate happens, but 131 m gives 13 and rebuilds the template.
        renderFrame();
        String key = buildStatusKey();
        if (!Intrinsics.areEqual(key, lastStatus)) {
            lastStatus = key;
            invalidate();
        }
        return Unit.INSTANCE;
    }

    /**
     * Asks CarNavigation to navigate to the place with a map of type, lat, lng and name, and falls
     * back to opening the phone app through a deep link.
     */
    private final void navigateToPlace(CarDestination place) {
        Map cmd = MapsKt.mapOf(
            TuplesKt.to("type", "navigate"),
            TuplesKt.to("lat", place.getLatitude()),
            TuplesKt.to("lng", place.getLongitude()),
            TuplesKt.to("name", place.getDestinationName()));
        CarNavigation nav = CarNavigation.instance;
        // A true result ends here. Otherwise the link has the form /navigate/lat/lng?name=...,
        // with the name passed through Uri.encode so that spaces or an ampersand in it stay inside
        // the query value.
        if (nav.sendCommand(cmd)) return;
        // the command was not taken, so open the phone app directly
        Uri geoUri = Uri.parse("exampleapp:///navigate/" + place.getLatitude() + "/" + place.getLongitude() + "?name=" + Uri.encode(place.getDestinationName()));
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the car context is not an Activity.
            getCarContext().startActivity(new Intent(Intent.ACTION_VIEW, geoUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            String msg = CarNavigation.instance.localize("openPhone");
            CarToast.makeText(getCarContext(), msg, CarToast.LENGTH_LONG).show();
        }
    }

    // compact key of what the current template shows; a change triggers a new template
    private final String buildStatusKey() {
        CarNavigation nav = CarNavigation.instance;
        NavSnapshot snap = nav.getState();
        if (snap.isActive()) {
            // Values are bucketed so small changes don't rebuild the template: distance to the
            // maneuver in 10 m steps, remaining distance in 100 m steps and ETA in 30 s steps. For
            // example, maneuver left, 245 m, 3420 m and 610 s become the segments left, 24, 34 and
            // 20, with phase and speed inserted as their string forms.
            return "n|" + snap.getPhase() + "|" + snap.getManeuver() + "|" + snap.getSpeedKmh() + "|" + snap.getDistToManeuverM() / 10 + "|" + snap.getRemainingM() / 100 + "|" + snap.getEtaS() / 30;
        }
        // The idle key tracks only the count and the last destination's id, so changes to other
        // entries that leave both the same do not rebuild the list.
        int count = nav.getDestinations().size();
        CarDestination latest = (CarDestination) CollectionsKt.lastOrNull(nav.getDestinations());
        // With no destinations lastOrNull gives null, and the key becomes i|0|null.
        return "i|" + count + "|" + (latest != null ? latest.getDestinationId() : null);
    }

    /**
     * Builds the idle template: a list of destination rows, each of which starts navigation to its
     * place when clicked.
     */
    private final Template buildPlaceListTemplate() {
        ItemList.Builder list = new ItemList.Builder();
        CarNavigation nav = CarNavigation.instance;
        // take caps the rows at the first six; with fewer it returns all of them, and with none
        // the localized none message is shown.
        List subList = CollectionsKt.take(nav.getDestinations(), 6);
        boolean empty = subList.isEmpty();
        if (empty) {
            String noItems = nav.localize("none");
            list.setNoItemsMessage(noItems);
        }
        // The cast assumes getDestinations holds only CarDestination values; any other element
        // would throw ClassCastException here.
        for (CarDestination place : (List<CarDestination>) subList) {
            Row.Builder row = new Row.Builder()
                    .setTitle(place.getDestinationName())
                    // The place list takes only browsable rows or rows with a distance, and no
                    // distance is known here.
                    .setBrowsable(true)
                    .setOnClickListener(() -> navigateToPlace(place));
            Intrinsics.checkNotNullExpressionValue(row, "setOnClickListener(...)");
            // A second text line is added only when the subtitle has non-whitespace characters, so
            // a blank subtitle leaves a title-only row.
            boolean blank = StringsKt.isBlank(place.getDestinationSubtitle());
            if (!blank) {
                row.addText(place.getDestinationSubtitle());
            }
            list.addItem(row.build());
        }
        String title = CarNavigation.instance.localize("destinations");
        return new PlaceListNavigationTemplate.Builder()
                .setTitle(title)
                .setHeaderAction(Action.APP_ICON)
                .setItemList(list.build())
                .build();
    }

    /**
     * Values of 1000 or more are divided by 1000 in kilometres, so 2500 gives 2.5. Smaller
     * values are passed through RangesKt.coerceAtLeast with 0 and stay in metres.
     */
    private final Distance toDistance(int meters) {
        // The 1000 threshold means 999 stays 999 m while 1000 becomes 1.0 km.
        if (meters >= 1000) {
            // Dividing by 1000.0 keeps the fraction; integer division would turn 2500 into 2
            // instead of 2.5.
            Distance d = Distance.create(meters / 1000.0, Distance.UNIT_KILOMETERS);
            Intrinsics.checkNotNull(d);
            return d;
        }
        // A negative input such as -20 is shown as 0 m.
        Distance d2 = Distance.create(RangesKt.coerceAtLeast(meters, 0), Distance.UNIT_METERS);
        Intrinsics.checkNotNull(d2);
        return d2;
    }

    /**
     * Draws one map frame from the current snapshot and route, or does nothing while no surface is
     * held.
     */
    private final void renderFrame() {
        // The field is read once into a local, so the null check and the later reads all use the
        // same container.
        SurfaceContainer surface = surfaceContainer;
        if (surface == null) {
            return;
        }
        CarMapRenderer r = renderer;
        Surface sf = surface.getSurface();
        int w = surface.getWidth();
        int h = surface.getHeight();
        CarNavigation nav = CarNavigation.instance;
        // State and route are read from the singleton at draw time, so each frame shows the latest
        // values.
        r.draw(sf, w, h, nav.getState(), nav.getRoute());
    }

    /**
     * Turns a maneuver name from the snapshot into a Maneuver with its icon: arrive, left and
     * right get their own type and icon.
     */
    private final Maneuver toManeuver(String type) {
        int resId;
        int typeInt;
        // The hash selects a case and equals confirms the exact string. Any unmatched or colliding
        // string gets the straight icon and TYPE_STRAIGHT.
        switch (type.hashCode()) {
            case -1409157417:
                if (type.equals("arrive")) { resId = ManeuverIcons.arrive; typeInt = Maneuver.TYPE_DESTINATION; }
                else { resId = ManeuverIcons.straight; typeInt = Maneuver.TYPE_STRAIGHT; }
                break;
            case 3317767:
                if (type.equals("left")) { resId = ManeuverIcons.turnLeft; typeInt = Maneuver.TYPE_TURN_NORMAL_LEFT; }
                else { resId = ManeuverIcons.straight; typeInt = Maneuver.TYPE_STRAIGHT; }
                break;
            case 108511772:
                if (type.equals("right")) { resId = ManeuverIcons.turnRight; typeInt = Maneuver.TYPE_TURN_NORMAL_RIGHT; }
                else { resId = ManeuverIcons.straight; typeInt = Maneuver.TYPE_STRAIGHT; }
                break;
            default:
                resId = ManeuverIcons.straight; typeInt = Maneuver.TYPE_STRAIGHT;
        }
        // The icon is loaded from the id chosen above through the car context.
        CarIcon icon = new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), resId)).build();
        Intrinsics.checkNotNullExpressionValue(icon, "build(...)");
        Maneuver m = new Maneuver.Builder(typeInt).setIcon(icon).build();
        Intrinsics.checkNotNullExpressionValue(m, "build(...)");
        return m;
    }

    /**
     * Builds the active-route template: a Stop action that sends a stop command, a fixed
     * background, then either a message for the arrived, loading or rerouting phases or a routing
     * step with distance and ETA for any other phase.
     */
    private final Template buildNavigationTemplate(NavSnapshot snap) {
        Action stopAction = new Action.Builder()
                .setTitle(CarNavigation.instance.localize("stop"))
                .setOnClickListener(() -> CarNavigation.instance.sendCommand(MapsKt.mapOf(TuplesKt.to("type", "stop"))))
                .build();
        Intrinsics.checkNotNullExpressionValue(stopAction, "build(...)");
        // createCustom takes a light and a dark color; passing the same value for both keeps the
        // background the same in day and night modes.
        NavigationTemplate.Builder tb = new NavigationTemplate.Builder()
                .setActionStrip(new ActionStrip.Builder().addAction(stopAction).build())
                .setBackgroundColor(CarColor.createCustom(0xFF101620, 0xFF101620));
        Intrinsics.checkNotNullExpressionValue(tb, "setBackgroundColor(...)");
        String p = snap.getPhase();
        // Same hash-then-equals selection as in toManeuver; any other phase, or one that only
        // shares a hash, breaks out of the switch and goes on to build routing info.
        switch (p.hashCode()) {
            case -734206867:
                if (p.equals("arrived")) {
                    tb.setNavigationInfo(new MessageInfo.Builder(CarNavigation.instance.localize("arrived"))
                        .setText(snap.getDestName()).build());
                    NavigationTemplate nt = tb.build();
                    Intrinsics.checkNotNullExpressionValue(nt, "build(...)");
                    return nt;
                }
                break;
            case 336650556:
                if (p.equals("loading")) {
                    // The ternary tests the phase again, so in this case it always picks loading;
                    // the rerouting case below picks rerouting the same way.
                    tb.setNavigationInfo(new MessageInfo.Builder(CarNavigation.instance.localize(Intrinsics.areEqual(snap.getPhase(), "loading") ? "loading" : "rerouting")).build());
                    NavigationTemplate nt = tb.build();
                    Intrinsics.checkNotNullExpressionValue(nt, "build(...)");
                    return nt;
                }
                break;
            case 1424458547:
                if (p.equals("rerouting")) {
                    tb.setNavigationInfo(new MessageInfo.Builder(CarNavigation.instance.localize(Intrinsics.areEqual(snap.getPhase(), "loading") ? "loading" : "rerouting")).build());
                    NavigationTemplate nt = tb.build();
                    Intrinsics.checkNotNullExpressionValue(nt, "build(...)");
                    return nt;
                }
                break;
        }
        String sInstr = snap.getStreet();
        // When the current street is empty per StringsKt.isBlank, the next street is used as the step
        // text.
        if (StringsKt.isBlank(sInstr)) sInstr = snap.getNextStreet();
        Step.Builder step = new Step.Builder(sInstr)
                .setManeuver(toManeuver(snap.getManeuver()));
        Intrinsics.checkNotNullExpressionValue(step, "setManeuver(...)");
        // The road is set only when the next street has text; when the current street was blank,
        // the step text and road then carry the same next-street name.
        if (!StringsKt.isBlank(snap.getNextStreet())) {
            step.setRoad(snap.getNextStreet());
        }
        // Distance to the maneuver goes through toDistance, so 1500 m shows as 1.5 km and 800 m as
        // 800 m.
        tb.setNavigationInfo(new RoutingInfo.Builder()
            .setCurrentStep(step.build(), toDistance(snap.getDistToManeuverM()))
            .build());
        // Arrival time is now plus etaS seconds in the default time zone; multiplying by 1000L
        // makes the product a long, so for example 600 s adds 600000 ms without int overflow.
        DateTimeWithZone eta = DateTimeWithZone.create(
            System.currentTimeMillis() + snap.getEtaS() * 1000L,
            TimeZone.getDefault());
        Intrinsics.checkNotNullExpressionValue(eta, "create(...)");
        // Remaining distance and remaining time both come from the same snapshot as the arrival
        // time.
        tb.setDestinationTravelEstimate(new TravelEstimate.Builder(toDistance(snap.getRemainingM()), eta)
            .setRemainingTimeSeconds(snap.getEtaS()).build());
        NavigationTemplate nt = tb.build();
        Intrinsics.checkNotNullExpressionValue(nt, "build(...)");
        return nt;
    }

    /**
     * Sets lastStatus first, so refreshStatus compares later keys against the state this template
     * shows. An active snapshot selects the navigation template; otherwise the destination list is
     * built.
     */
    @Override
    public Template onGetTemplate() {
        lastStatus = buildStatusKey();
        NavSnapshot snap = CarNavigation.instance.getState();
        if (snap.isActive()) {
            return buildNavigationTemplate(snap);
        }
        return buildPlaceListTemplate();
    }
}
