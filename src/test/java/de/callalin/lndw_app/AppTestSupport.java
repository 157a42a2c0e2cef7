package de.callalin.lndw_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.map.BusRoutesService;
import de.callalin.lndw_app.map.MapOverlayService;
import de.callalin.lndw_app.search.CategoryDialog;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.search.SearchDialog;
import de.callalin.lndw_app.search.SearchListAdapter;
import de.callalin.lndw_app.services.EventCategoryService;
import de.callalin.lndw_app.services.EventService;
import de.callalin.lndw_app.services.LocationService;
import de.callalin.lndw_app.services.UserService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import de.callalin.server.EventServer;

/**
 * Starts the app as a phone would: the server replacement on loopback, a fresh set of the app's
 * singletons (Robolectric keeps static state between tests), and the Map activity.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    private static EventServer server;

    /** Starts the server replacement, unless it runs already. */
    public static void startServer() throws IOException {
        if (server == null) {
            // The null check keeps the fixed port 8089 from being bound a second time.
            server = EventServer.start(8089, new File("src/main/assets/data/database"));
        }
    }

    public static void stopServer() {
        // Throws NullPointerException if the server was never started.
        server.stop();
        server = null;
    }

    /** Forgets the singletons that a previous app start left behind. */
    public static void resetApp() throws Exception {
        DatabaseHelper.destroy();
        // OpenHelperManager keeps its helper and a use count in statics; both are cleared so the
        // next start does not reuse the previous helper.
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
        EventService.destroy();
        LocationService.destroy();
        // Fields are found by name, so renaming one of them makes this throw NoSuchFieldException.
        setStatic(UserService.class, "instance", null);
        setStatic(EventCategoryService.class, "instance", null);
        setStatic(BusRoutesService.class, "brs", null);
        setStatic(Search.class, "eventCategories", null);
        setStatic(Search.class, "allEvents", null);
        // Set to an empty list, not null, unlike the Search fields before it.
        setStatic(Search.class, "favorites", new ArrayList<>());
        setStatic(SearchDialog.class, "searchDialog", null);
        setStatic(SearchListAdapter.class, "categoryDialog", null);
        setStatic(SearchListAdapter.class, "enableGPSDialog", null);
        setStatic(CategoryDialog.class, "categoryDialog", null);
        MapOverlayService.resetMarkers();
    }

    /** Starts the Map activity and waits until the data is loaded and both tabs are shown. */
    public static Map startMap() throws Exception {
        startServer();
        // Reset after the server is up and before the activity is built, so the activity starts
        // with no state from a previous test.
        resetApp();
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        waitFor(() -> map.getSupportActionBar().getTabCount() == 2);
        return map;
    }

    /** Switches GPS on and makes this position its last known location. */
    public static Location placeDevice(Context context, double latitude, double longitude) {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Enabled first, so the app sees GPS as available when it asks for the last location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return here;
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 30000 ms are the 30 seconds; the limit is measured in wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        // Idling once before the first check lets a condition that holds after pending work return
        // without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause gives background threads time to post their results before the looper
            // idles again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void setStatic(Class<?> clz, String name, Object value) throws Exception {
        Field field = clz.getDeclaredField(name);
        // Needed because the fields are private; passing null as the instance works only for
        // static fields.
        field.setAccessible(true);
        field.set(null, value);
    }
}
