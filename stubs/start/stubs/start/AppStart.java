package stubs.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;

import app.navigation.CarNavigation;

import eu.lannofen.app.MainActivity;
import eu.lannofen.auto.SoftiCarAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: plays the phone and the car under Robolectric. Android creates the Application and
 * launches MainActivity; app-testing plays the car host, which binds SoftiCarAppService and opens a
 * session. The React side's destination list is played with two places. Run it with
 * {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches MainActivity as the phone does. */
    public static Activity launchPhone() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Binds the car app service, opens a session and gives its first screen. */
    public static Screen openCarScreen() {
        SoftiCarAppService service = Robolectric.setupService(SoftiCarAppService.class);
        service.createHostValidator();
        Session session = service.onCreateSession();
        TestCarContext carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        new SessionController(session, carContext, new Intent()).moveToState(Lifecycle.State.RESUMED);
        // the session's lifecycle, which the screens follow
        carContext.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);
        return carContext.getCarService(TestScreenManager.class).getTop();
    }

    /** The title and the rows, or the no-items message, of a place list template. */
    public static String describe(Template template) {
        if (!(template instanceof PlaceListNavigationTemplate)) {
            return template.getClass().getSimpleName();
        }
        PlaceListNavigationTemplate places = (PlaceListNavigationTemplate) template;
        StringBuilder out = new StringBuilder(places.getTitle().toString());
        ItemList list = places.getItemList();
        if (list.getItems().isEmpty()) {
            out.append("\n  ").append(list.getNoItemsMessage());
        }
        for (Object item : list.getItems()) {
            Row row = (Row) item;
            out.append("\n  - ").append(row.getTitle());
            if (!row.getTexts().isEmpty()) {
                out.append(" (").append(row.getTexts().get(0)).append(")");
            }
        }
        return out.toString();
    }

    @Test
    public void start() {
        Activity activity = launchPhone();
        TextView root = activity.getWindow().getDecorView().findViewWithTag("main");
        System.out.println("Phone: " + activity.getClass().getSimpleName() + " shows the root view of '"
            + root.getText() + "' with theme " + activity.getResources().getResourceEntryName(
                Shadows.shadowOf(activity).callGetThemeResId()));
        CarNavigation.instance.setDestinations("[{\"id\":\"1\",\"name\":\"Namai\",\"subtitle\":\"Vilnius\","
            + "\"lat\":54.68,\"lng\":25.28},{\"id\":\"2\",\"name\":\"Darbas\",\"lat\":54.7,\"lng\":25.3}]");
        Screen screen = openCarScreen();
        System.out.println("Car: " + screen.getClass().getSimpleName() + "\n" + describe(screen.onGetTemplate()));
    }
}
