/*
 * Drives the car navigation screen under Robolectric through the static CarNavigation instance,
 * reset before each test along with its destinations and command handler. Destinations fill a
 * place list, an active state switches to a guidance template, and taps send commands to the
 * handler or fall back to the phone. Helpers read rows, click and then idle the main looper, and
 * push guidance state. Further tests cover host validation, template refresh, surface drawing and
 * strings.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;

import androidx.car.app.AppManager;
import androidx.car.app.Screen;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.model.OnClickDelegate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.validation.HostValidator;

import eu.lannofen.app.MainActivity;
import eu.lannofen.auto.SoftiCarAppService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class NavigationScreenTest {
    private final CarNavigation nav = CarNavigation.instance;
    private final List<Object> commands = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Screen screen;

    @Before
    public void openSession() {
        // Clearing all of this before the screen opens keeps one test's setup from reaching the
        // next.
        nav.reset();
        nav.setDestinations("[]");
        nav.setCommandHandler(null);
        screen = AppStart.openCarScreen();
    }

    /**
     * Casts the car context's AppManager to the testing kind, which records toasts, returned
     * templates and the surface callback.
     */
    private TestAppManager appManager() {
        return (TestAppManager) screen.getCarContext().getCarService(AppManager.class);
    }

    /**
     * The cast to a place list works only while no active guidance state is set; with one, the
     * screen returns a NavigationTemplate.
     */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        for (Object item : ((PlaceListNavigationTemplate) screen.onGetTemplate()).getItemList().getItems()) {
            rows.add((Row) item);
        }
        return rows;
    }

    /**
     * Idling the main looper runs any work the click posted there before the test checks its
     * effects.
     */
    private void click(OnClickDelegate delegate) {
        delegate.sendClick(new androidx.car.app.OnDoneCallback() {});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the fields in a state with active true, so passing maneuver set to left sends a state
     * of active true and maneuver left; the rebuilt template is then cast to a NavigationTemplate.
     */
    private NavigationTemplate guidance(String state) {
        nav.setState("{\"active\":true," + state + "}");
        return (NavigationTemplate) screen.onGetTemplate();
    }

    /**
     * Assumes the navigation info is routing info; phases that show a message would make this cast
     * fail.
     */
    private Step step(NavigationTemplate template) {
        return ((RoutingInfo) template.getNavigationInfo()).getCurrentStep();
    }

    @Test
    public void hostValidatorAcceptsEveryHostOnlyWhenDebuggable() {
        SoftiCarAppService service = Robolectric.setupService(SoftiCarAppService.class);
        // The flag is changed on the service's own ApplicationInfo before each createHostValidator
        // call, and each call reflects the value then set.
        service.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        HostValidator strict = service.createHostValidator();
        assertNotSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, strict);
        assertTrue(!strict.getAllowedHosts().isEmpty());
        service.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, service.createHostValidator());
    }

    @Test
    public void placeListShowsAtMostSixDestinationsAndKeepsThemOnBadJson() {
        // With the empty list from openSession, the template still has its title and the localized
        // none message for no items.
        PlaceListNavigationTemplate empty = (PlaceListNavigationTemplate) screen.onGetTemplate();
        assertEquals("Kur važiuojame?", empty.getTitle().toString());
        assertEquals(nav.localize("none"), empty.getItemList().getNoItemsMessage().toString());

        // Eight destinations: the first has a real subtitle, the other seven a subtitle of one
        // space; only the first six become rows.
        StringBuilder json = new StringBuilder("[{\"id\":\"0\",\"name\":\"Namai\",\"subtitle\":\"Vilnius\"}");
        for (int i = 1; i < 8; i++) {
            json.append(",{\"id\":\"").append(i).append("\",\"name\":\"P").append(i).append("\",\"subtitle\":\" \"}");
        }
        nav.setDestinations(json.append("]").toString());
        List<Row> rows = rows();
        assertEquals(6, rows.size());
        assertEquals("Namai", rows.get(0).getTitle().toString());
        assertEquals("Vilnius", rows.get(0).getTexts().get(0).toString());
        // A blank subtitle adds no text line to its row.
        assertTrue(rows.get(1).getTexts().isEmpty());
        try {
            // Malformed JSON throws JSONException and the eight destinations set before stay as
            // they were.
            nav.setDestinations("[oops");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
        assertEquals(8, nav.getDestinations().size());
    }

    @Test
    public void tappingAPlaceSendsNavigateOrOpensThePhoneOrShowsAToast() {
        // The lat 54.5 and lng 25.25 of this one destination appear unchanged in both the command
        // map and the deep link.
        nav.setDestinations("[{\"id\":\"1\",\"name\":\"Namai\",\"lat\":54.5,\"lng\":25.25}]");
        nav.setCommandHandler(command -> commands.add(command));
        click(rows().get(0).getOnClickDelegate());
        assertEquals(Map.of("type", "navigate", "lat", 54.5, "lng", 25.25, "name", "Namai"), commands.get(0));

        // Without a handler, the tap starts an activity for a deep link built from the coordinates
        // and name, and MainActivity resolves it.
        nav.setCommandHandler(null);
        click(rows().get(0).getOnClickDelegate());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("exampleapp:///navigate/54.5/25.25?name=Namai", opened.getDataString());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        // With activity checks on, starting an activity no component resolves throws; disabling
        // MainActivity leaves nothing to take the link, and the screen shows a toast instead.
        shadowOf(app).checkActivities(true);
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, MainActivity.class),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0); // no app on the phone takes the link
        click(rows().get(0).getOnClickDelegate());
        assertEquals(List.of("Atidarykite NaviApp telefone"), appManager().getToastsShown());
    }

    @Test
    public void guidanceShowsTheStepManeuverDistancesAndStop() {
        // street becomes the cue, nextStreet the road, and maneuver left gives type 7 with the
        // turn-left icon.
        NavigationTemplate t = guidance("\"street\":\"Gedimino\",\"nextStreet\":\"Pylimo\",\"maneuver\":\"left\","
            + "\"distToManeuverM\":850,\"remainingM\":2500,\"etaS\":600");
        Step step = step(t);
        assertEquals("Gedimino", step.getCue().toString());
        assertEquals("Pylimo", step.getRoad().toString());
        assertEquals(7, step.getManeuver().getType());
        assertEquals(ManeuverIcons.turnLeft, step.getManeuver().getIcon().getIcon().getResId());
        // The 850 m to the maneuver stays 850 in unit 1, while the 2500 m remaining shows as 2.5
        // in unit 2, a division by 1000.
        RoutingInfo info = (RoutingInfo) t.getNavigationInfo();
        assertEquals(850.0, info.getCurrentDistance().getDisplayDistance(), 0);
        assertEquals(1, info.getCurrentDistance().getDisplayUnit());
        assertEquals(2.5, t.getDestinationTravelEstimate().getRemainingDistance().getDisplayDistance(), 0);
        assertEquals(2, t.getDestinationTravelEstimate().getRemainingDistance().getDisplayUnit());
        assertEquals(600, t.getDestinationTravelEstimate().getRemainingTimeSeconds());

        nav.setCommandHandler(command -> commands.add(command));
        click(t.getActionStrip().getActions().get(0).getOnClickDelegate());
        assertEquals(Map.of("type", "stop"), commands.get(0));

        nav.reset();
        assertTrue(screen.onGetTemplate() instanceof PlaceListNavigationTemplate);
    }

    @Test
    public void stepFallsBackToNextStreetAndManeuversMapToTheirTypes() {
        // With no street, the cue falls back to nextStreet; right gives type 8 and arrive gives
        // 39.
        Step step = step(guidance("\"nextStreet\":\"Pylimo\",\"maneuver\":\"right\""));
        assertEquals("Pylimo", step.getCue().toString());
        assertEquals(8, step.getManeuver().getType());
        assertEquals(39, step(guidance("\"maneuver\":\"arrive\"")).getManeuver().getType());
        // uturn comes out as type 36, drawn with the straight icon.
        Step other = step(guidance("\"maneuver\":\"uturn\""));
        assertEquals(36, other.getManeuver().getType());
        assertEquals(ManeuverIcons.straight, other.getManeuver().getIcon().getIcon().getResId());
    }

    @Test
    public void phasesShowTheirMessages() {
        // The loading, rerouting and arrived phases each replace the step with a message, and
        // arrived also shows destName as its text.
        assertEquals("Kraunamas maršrutas…", message(guidance("\"phase\":\"loading\"")).getTitle().toString());
        assertEquals("Perskaičiuojamas maršrutas…", message(guidance("\"phase\":\"rerouting\"")).getTitle().toString());
        MessageInfo arrived = message(guidance("\"phase\":\"arrived\",\"destName\":\"Namai\""));
        assertEquals("Atvykote", arrived.getTitle().toString());
        assertEquals("Namai", arrived.getText().toString());
    }

    private MessageInfo message(NavigationTemplate template) {
        return (MessageInfo) template.getNavigationInfo();
    }

    @Test
    public void aNewTemplateIsAskedForOnlyWhenTheStatusKeyChanges() {
        // A change from 850 to 851 m asks for no new template while a drop to 700 asks for exactly
        // one, so only some state changes make the screen ask for a template.
        setStateAndIdle("{\"active\":true,\"distToManeuverM\":850}");
        int asked = appManager().getTemplatesReturned().size();
        assertTrue(asked > 0);
        setStateAndIdle("{\"active\":true,\"distToManeuverM\":851}");
        assertEquals(asked, appManager().getTemplatesReturned().size());
        setStateAndIdle("{\"active\":true,\"distToManeuverM\":700}");
        assertEquals(asked + 1, appManager().getTemplatesReturned().size());
    }

    private void setStateAndIdle(String json) {
        nav.setState(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapDrawsBackgroundThenRouteDestinationAndPositionOnlyWithAPosition() {
        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override public void drawRect(float l, float t, float r, float b, Paint p) { drawn.add("rect"); }
            @Override public void drawPath(Path path, Paint p) { drawn.add("path"); }
            @Override public void drawCircle(float x, float y, float radius, Paint p) { drawn.add("circle"); }
        };
        Surface surface = new Surface() {
            @Override public boolean isValid() { return true; }
            @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
            @Override public void unlockCanvasAndPost(Canvas c) { drawn.add("post"); }
        };
        // With no route or position yet, a new surface gets only the background rect and a post.
        appManager().getSurfaceCallback().onSurfaceAvailable(new SurfaceContainer(surface, 800, 480, 160));
        assertEquals(List.of("rect", "post"), drawn);

        drawn.clear();
        // The frame after the route alone is again just background, as no position is known; once
        // lat and lng arrive, paths and circles follow the background.
        nav.setRoute("[25.28,54.68,25.29,54.69]");
        nav.setState("{\"active\":true,\"lat\":54.68,\"lng\":25.28}");
        // each change draws once: the route, then the state
        assertEquals(List.of("rect", "post", "rect", "path", "path", "circle", "circle", "path", "post"), drawn);
    }

    @Test
    public void setStringsMergesKeyByKeyAndLocalizeFallsBackToTheKey() {
        // Merging replaces only the keys given, turns the number 1 into the text 1, and leaves
        // built-in strings such as arrived in place.
        nav.setStrings("{\"stop\":\"Stop\",\"extra\":1}");
        assertEquals("Stop", nav.localize("stop"));
        assertEquals("1", nav.localize("extra"));
        assertEquals("Atvykote", nav.localize("arrived"));
        assertEquals("missing", nav.localize("missing"));
        nav.setStrings("{\"stop\":\"Baigti\"}");
    }
}
