/*
 * Boots the phone side and the car side through AppStart and checks what each shows. The launched
 * activity runs under MainApplication with AppTheme and holds a TextView tagged "main". The car
 * session's first screen is a NavigationScreen whose template is a place list with the expected
 * title.
 */
package eu.lannofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.car.app.Screen;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;

import app.navigation.NavigationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.start.AppStart;

/** Starts the app as the start does: the phone launches MainActivity, the car opens a session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void phoneShowsTheMainComponentAndCarOpensTheNavigationScreen() {
        Activity activity = AppStart.launchPhone();
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertEquals(R.style.AppTheme, (int) Shadows.shadowOf(activity).callGetThemeResId());
        // findViewWithTag searches the whole decor tree, so the tagged view may sit anywhere under
        // the window content.
        TextView root = activity.getWindow().getDecorView().findViewWithTag("main");
        assertEquals("main", root.getText().toString());

        Screen screen = AppStart.openCarScreen();
        assertTrue(screen instanceof NavigationScreen);
        PlaceListNavigationTemplate template = (PlaceListNavigationTemplate) screen.onGetTemplate();
        assertEquals("Kur važiuojame?", template.getTitle().toString());
    }
}
