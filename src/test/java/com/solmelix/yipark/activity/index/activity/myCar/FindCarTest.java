/*
 * Opens the find-car screen with a plate in the "carNumber" extra and checks what the back end
 * reports for it. A parked plate shows its street, space and start time with the info panel
 * visible. A plate that is not parked shows only the empty tip.
 */
package com.solmelix.yipark.activity.index.activity.myCar;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/** Job 20: find my car. */
public class FindCarTest extends JobTestBase {

    // Job 20: street, space and start time of a parked plate, as the back end has them.
    @Test
    public void showsWhereAParkedPlateIsNow() throws IOException {
        FindCarActivity find = open("京B67890");
        // The street name appears once the lookup has returned, so it marks the screen as loaded.
        waitUntil(() -> !text(find, R.id.id_street_name).isEmpty());
        assertEquals("京B67890", text(find, R.id.id_find_car_plate));
        assertEquals("东方广场停车场", text(find, R.id.id_street_name));
        assertEquals("L-031", text(find, R.id.id_single_car_truck_space));
        // The start time is compared with the raw findCar response's object.parkStartTime instead
        // of a fixed value; the plate is URL-encoded because it holds a Chinese character.
        try (InputStream in = new URL(SERVER.baseUrl() + "apiyipark/yipark_server/user/findCar?plate="
                + URLEncoder.encode("京B67890", "UTF-8")).openStream()) {
            assertEquals(JSON.parseObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("object").getString("parkStartTime"),
                    text(find, R.id.id_single_car_start_time));
        }
        assertEquals(View.VISIBLE, find.findViewById(R.id.id_find_car_info).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.id_data_null_tip).getVisibility());
    }

    // Job 20: a plate not parked shows the empty tip.
    @Test
    public void aPlateThatIsNotParkedShowsTheEmptyTip() {
        FindCarActivity find = open("京B00000");
        // The empty tip becoming visible marks that the lookup came back with no parked car.
        waitUntil(() -> find.findViewById(R.id.id_data_null_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find.findViewById(R.id.id_find_car_info).getVisibility());
    }

    private static FindCarActivity open(String plate) {
        Intent intent = new Intent(app(), FindCarActivity.class).putExtra("carNumber", plate);
        return Robolectric.buildActivity(FindCarActivity.class, intent).setup().get();
    }
}
