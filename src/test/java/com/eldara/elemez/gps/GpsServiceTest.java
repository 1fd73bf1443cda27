/*
 * Tests GPS collection. A last known location is stored only once gps-collection-allowed is on,
 * and passive LOCATION_UPDATED broadcasts are stored too. GpsSubmitService uploads the stored
 * fixes in order, and a fix already uploaded is not stored again while the last known location
 * stays the same.
 */
package com.eldara.elemez.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonArray;

import org.junit.Test;

public class GpsServiceTest extends ElemezTest {

    @Test
    public void lastKnownAndPassiveLocationsAreSubmitted() throws Exception {
        register();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(500, 40.5));
        // This run comes before collection is allowed, so the fix at latitude 40.5 is not among
        // those uploaded.
        run(GpsService.class);
        properties("gps-collection-allowed=true");
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(1000, 51.5));
        run(GpsService.class);
        device.broadcast(new Intent("com.eldara.elemez.action.LOCATION_UPDATED")
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, location(2000, 52.5)));
        run(GpsSubmitService.class);

        JsonArray sent = received("gps/locations").get(0).getAsJsonArray("locations");
        // There are two fixes: the last known one at latitude 51.5 first, then the passive one
        // with time 2000.
        assertEquals(2, sent.size());
        assertEquals(51.5, sent.get(0).getAsJsonObject().get("latitude").getAsDouble(), 0);
        assertEquals(2000, sent.get(1).getAsJsonObject().get("utc").getAsLong());

        // the fix already submitted is not stored again
        run(GpsService.class);
        run(GpsSubmitService.class);
        assertEquals(1, received("gps/locations").size());
    }

    /**
     * Builds a GPS provider fix with the given time and latitude and a fixed longitude of -1.5.
     */
    private static Location location(long time, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(-1.5);
        return location;
    }
}
