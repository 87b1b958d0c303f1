/*
 * Keeps the shared navigation data in static volatile fields behind one singleton. Each setter
 * parses a JSON string, builds a fresh value, swaps the field reference in one step and then calls
 * every listener synchronously on the caller's thread. Readers therefore see either the old or the
 * new object, never a half-filled one. Listeners are no-argument callbacks that read the getters
 * again, and commands go the other way through a single handler that may be unset.
 */
package app.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigacijos būsena, maršrutas, tikslai ir tekstai, gaunami JSON pavidalu; po kiekvieno
 * pakeitimo pranešama klausytojams. Komandos perduodamos commandHandler.
 */
public final class CarNavigation {
    public static final CarNavigation instance = new CarNavigation();
    private static volatile NavSnapshot state;
    private static volatile double[] route;
    private static volatile List destinations;
    private static volatile Map strings;
    /**
     * Copy-on-write iteration runs over a snapshot, so a listener may add or remove listeners
     * while being notified without disturbing the loop.
     */
    private static final CopyOnWriteArrayList listeners;
    private static volatile Function1 commandHandler;

    private CarNavigation() {
    }

    private final void notifyListeners() {
        Iterator iterator = listeners.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

        while(iterator.hasNext()) {
            Function0 listener = (Function0)iterator.next();
            // A listener that throws stops the remaining listeners, and the exception leaves
            // through the setter that triggered it.
            listener.invoke();
        }
    }

    public final void addListener(Function0 l) {
        Intrinsics.checkNotNullParameter(l, "l");
        listeners.add(l);
    }

    /**
     * Clears only the state and route; destinations and strings keep their current values.
     */
    public final void reset() {
        state = new NavSnapshot();
        route = new double[0];
        notifyListeners();
    }

    public final List getDestinations() {
        return destinations;
    }

    public final double[] getRoute() {
        return route;
    }

    public final NavSnapshot getState() {
        return state;
    }

    public final void removeListener(Function0 l) {
        Intrinsics.checkNotNullParameter(l, "l");
        listeners.remove(l);
    }

    /**
     * Perduoda komandą commandHandler. Grąžina true, jei komanda persiųsta; false - jei
     * commandHandler nenustatytas.
     */
    public final boolean sendCommand(Map command) {
        Intrinsics.checkNotNullParameter(command, "command");
        // The handler is read once into a local, so a concurrent setCommandHandler(null) cannot
        // clear it between the check and the call.
        Function1 handler = commandHandler;
        if (handler == null) {
            return false;
        } else {
            handler.invoke(command);
            return true;
        }
    }

    public final void setCommandHandler(Function1 handler) {
        commandHandler = handler;
    }

    public final String localize(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Unknown keys fall back to the key itself, e.g. localize("foo") returns "foo" when no
        // text is stored.
        String value = (String)strings.get(key);
        return value == null ? key : value;
    }

    public final void setDestinations(String json) {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            JSONArray arr = new JSONArray(json);
            Iterable indices = RangesKt.until(0, arr.length());
            ArrayList parsed = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();

            while(iterator.hasNext()) {
                int index = ((IntIterator)iterator).nextInt();
                // getJSONObject throws when an element is not an object, and the previous list
                // then stays in place.
                JSONObject o = arr.getJSONObject(index);
                // Missing string fields become empty strings, while a missing lat or lng becomes
                // NaN from optDouble.
                String id = o.optString("id");
                Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                String name = o.optString("name");
                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                String subtitle = o.optString("subtitle");
                Intrinsics.checkNotNullExpressionValue(subtitle, "optString(...)");
                double lat = o.optDouble("lat");
                double lng = o.optDouble("lng");
                parsed.add(new CarDestination(id, name, subtitle, lat, lng));
            }

            destinations = parsed;
            notifyListeners();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public final void setRoute(String json) {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            JSONArray arr = new JSONArray(json);
            int length = arr.length();
            // Copied as-is; CarMapRenderer reads it as alternating longitude, latitude values, so
            // [1.0, 2.0, 3.0, 4.0] is two points.
            double[] result = new double[length];

            for(int i = 0; i < length; ++i) {
                // A non-numeric element throws and leaves the previous route in place.
                result[i] = arr.getDouble(i);
            }

            route = result;
            notifyListeners();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public final void setState(String json) {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            JSONObject o = new JSONObject(json);
            // Every key is optional; absent ones fall back to inactive, phase idle, maneuver none,
            // empty texts and zero numbers.
            boolean active = o.optBoolean("active", false);
            String phase = o.optString("phase", "idle");
            Intrinsics.checkNotNullExpressionValue(phase, "optString(...)");
            String maneuver = o.optString("maneuver", "none");
            Intrinsics.checkNotNullExpressionValue(maneuver, "optString(...)");
            String instruction = o.optString("instruction", "");
            Intrinsics.checkNotNullExpressionValue(instruction, "optString(...)");
            String street = o.optString("street", "");
            Intrinsics.checkNotNullExpressionValue(street, "optString(...)");
            String nextStreet = o.optString("nextStreet", "");
            Intrinsics.checkNotNullExpressionValue(nextStreet, "optString(...)");
            int distToManeuverM = o.optInt("distToManeuverM", 0);
            int remainingM = o.optInt("remainingM", 0);
            int etaS = o.optInt("etaS", 0);
            String destName = o.optString("destName", "");
            Intrinsics.checkNotNullExpressionValue(destName, "optString(...)");
            double lng = o.optDouble("lng", 0.0);
            double lat = o.optDouble("lat", 0.0);
            double bearing = o.optDouble("bearing", 0.0);
            int speedKmh = o.optInt("speedKmh", 0);
            state = new NavSnapshot(
                active, phase, maneuver, instruction,
                street, nextStreet, distToManeuverM, remainingM,
                etaS, destName, lng, lat,
                bearing, speedKmh);
            this.notifyListeners();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public final void setStrings(String json) {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            JSONObject o = new JSONObject(json);
            // Merges into a copy of the current map, so keys missing from the JSON keep their
            // texts and sent keys overwrite; the copy replaces the map only after all keys are
            // read.
            Map updated = MapsKt.toMutableMap(strings);
            Iterator keys = o.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");

            while(keys.hasNext()) {
                String key = (String)keys.next();
                updated.put(key, o.optString(key));
            }

            strings = updated;
            this.notifyListeners();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed; the
        // erased cast lets the original JSONException propagate unchanged, and the return type
        // lets callers write throw so the branch is seen to end.
        throw (T) thrown;
    }

    static {
        // Starts with an empty snapshot and route, no destinations and built-in default texts
        // under the keys stop, destinations, none, openPhone, loading, rerouting and arrived.
        state = new NavSnapshot();
        route = new double[0];
        destinations = CollectionsKt.emptyList();
        strings = MapsKt.mapOf(TuplesKt.to("stop", "Baigti"), TuplesKt.to("destinations", "Kur važiuojame?"), TuplesKt.to("none", "Vietų nėra. Pradėkite navigaciją telefone."), TuplesKt.to("openPhone", "Atidarykite NaviApp telefone"), TuplesKt.to("loading", "Kraunamas maršrutas…"), TuplesKt.to("rerouting", "Perskaičiuojamas maršrutas…"), TuplesKt.to("arrived", "Atvykote"));
        listeners = new CopyOnWriteArrayList();
    }
}
