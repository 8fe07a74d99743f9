/*
 * Tests the parking map screen under Robolectric. Markers are read back from the map view's
 * children, each tagged with a Marker whose extra info names the parking place. Their icons and
 * the info panel's background are compared by drawable resource id. open waits for the first
 * location fix to place the NEAR_FIX markers, and search types a destination and presses search,
 * after which the tests wait for the new marker set or a toast. The last test removes the
 * yipark.location system property to cover a missing location, then restores it.
 */
package com.solmelix.yipark.activity.index.activity.BNavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Job 12: find parking on the map. */
public class CarNavigationTest extends JobTestBase {

    /**
     * Icon resource ids for three fill levels. icon() returns the id a marker's drawable was
     * created from, so the two compare directly.
     */
    private static final int GREEN = R.drawable.map_pakring_space_icon_green_small;
    private static final int YELLOW = R.drawable.map_pakring_space_icon_yellow_small;
    private static final int RED = R.drawable.map_pakring_space_icon_red_small;
    /**
     * Names of the markers shown around the first fix, before any search.
     */
    private static final Set<String> NEAR_FIX = Set.of("王府井大街", "东单北大街", "东方广场停车场");

    @Test
    public void firstFixShowsNearbyStreetsAMarkerShowsItsPanelASearchMovesTheMapAndNavigationOpens() {
        IndexActivity index = logIn();
        click(index, R.id.id_car_navigation);
        CarNavigationActivity map = Robolectric.buildActivity(CarNavigationActivity.class,
                waitForStart(index, CarNavigationActivity.class)).setup().get();
        // Waits until exactly these three markers show and the centre label names the fix.
        waitUntil(() -> markers(map).keySet().equals(NEAR_FIX) && "北京市天安门".equals(text(map, R.id.id_center_location_text)));
        assertEquals(GREEN, icon(markers(map).get("王府井大街")));
        markers(map).get("王府井大街").performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals("王府井大街", text(map, R.id.id_street_name));
        // 18 of 20 spaces are free, shown with a green icon and a green panel background.
        assertEquals("总数 20  剩余 18", text(map, R.id.id_space_number));
        assertEquals("车场类型：街道", text(map, R.id.id_single_car_site_type));
        assertEquals("王府井大街东侧路边车位", text(map, R.id.id_single_car_details));
        assertEquals(R.drawable.button_background_green, background(map));

        search(map, "西单");
        waitUntil(() -> markers(map).keySet().equals(Set.of("西单北大街")) && "北京市西单".equals(text(map, R.id.id_center_location_text)));
        // Idling three more seconds checks that no later refresh brings the first fix's markers
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Set.of("西单北大街"), markers(map).keySet());

        markers(map).get("西单北大街").performClick();
        // The storage permission is granted and external storage mounted before the navigation
        // button is pressed.
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(map, R.id.id_go_navigation);
        BNaviGuideActivity guide = Robolectric.buildActivity(BNaviGuideActivity.class,
                waitForStart(map, BNaviGuideActivity.class)).setup().get();
        // The guide screen shows its route as the first child of its content view. The start is
        // the fix and the end is the chosen marker.
        String route = ((TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(route, route.startsWith("起点：39.915000, 116.404000\n终点：39.913000, 116.374000"));

        click(map, R.id.id_info_blue_img);
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        // The legend dialog's content holds a group whose first child is the title.
        View first = ((ViewGroup) ((ViewGroup) legend.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("图例", ((TextView) first).getText().toString());
    }

    @Test
    public void streetsAreGreenYellowOrRedByFreeShareAndLotsFromZoom18AreGreenOrRed() {
        CarNavigationActivity map = open();
        search(map, "雍和宫");
        // A street and a lot near the destination, at the default zoom.
        waitUntil(() -> markers(map).keySet().equals(Set.of("雍和宫大街", "国子监停车场")));
        assertEquals(YELLOW, icon(markers(map).get("雍和宫大街")));
        assertEquals(RED, icon(markers(map).get("国子监停车场")));
        markers(map).get("国子监停车场").performClick();
        // None of two spaces free makes the lot red, in both icon and panel.
        assertEquals("总数 2  剩余 0", text(map, R.id.id_space_number));
        assertEquals("车场类型：停车场", text(map, R.id.id_single_car_site_type));
        assertEquals(R.drawable.button_background_red, background(map));
        markers(map).get("雍和宫大街").performClick();
        assertEquals(R.drawable.button_background_yellow, background(map));
        click(map, R.id.id_map_delete_img);
        assertEquals(View.GONE, map.findViewById(R.id.id_marker_info).getVisibility());

        MapView mapView = map.findViewById(R.id.id_baiDu_map_navigation);
        // At zoom 18 the markers are replaced by finer ones, a crossing and a lot entrance.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
        waitUntil(() -> markers(map).keySet().equals(Set.of("雍和宫大街路口", "国子监停车场入口")));
        assertEquals(GREEN, icon(markers(map).get("雍和宫大街路口")));
        assertEquals(RED, icon(markers(map).get("国子监停车场入口")));
        markers(map).get("雍和宫大街路口").performClick();
        // At this zoom one free space out of four still gives green, while none out of two gives
        // red.
        assertEquals("总数 4  剩余 1", text(map, R.id.id_space_number));
        // At this zoom the panel hides the type and details row.
        assertEquals(View.GONE, map.findViewById(R.id.id_site_type_and_details).getVisibility());
        assertEquals(R.drawable.button_background_green, background(map));
        search(map, "天坛公园");
        waitForToast("附近没有找到车位");
        // A search with no spaces near it also clears the markers already shown.
        assertTrue(markers(map).isEmpty());
    }

    @Test
    public void anEmptyOrUnknownDestinationOrOneWithNoSpacesNearbySaysSo() {
        CarNavigationActivity map = open();
        search(map, "");
        waitForToast("请输入目的地");
        search(map, "火星基地");
        waitForToast("未查询到目标地址，请检查输入正确完整地址");
        // A destination that is not found leaves the current markers in place.
        assertEquals(NEAR_FIX, markers(map).keySet());
        search(map, "天坛公园");
        waitForToast("附近没有找到车位");
        assertTrue(markers(map).isEmpty());
        // With no spaces found, the map still moves: the centre label names the destination.
        assertEquals("北京市天坛公园", text(map, R.id.id_center_location_text));
    }

    @Test
    public void withLocationOffTheMapAsksForLocationAndSearchesNothing() {
        // clearProperty returns the old value, which is put back in finally so later tests get
        // their fix again.
        String position = System.clearProperty("yipark.location");
        try {
            ActivityController<CarNavigationActivity> screen = Robolectric.buildActivity(CarNavigationActivity.class).setup();
            CarNavigationActivity map = screen.get();
            waitForToast("请授权定位功能，并开启定位");
            // Search is refused while there is no location.
            search(map, "西单");
            waitForToast("请授权定位");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(markers(map).isEmpty());
            assertEquals("", text(map, R.id.id_center_location_text));

            // A one-element array, because the lambda can only capture an effectively final local.
            int[] fixes = {0};
            map.mLocationClient.registerLocationListener(location -> fixes[0]++);
            // Destroying the screen must stop its location client. Three idle seconds later, the
            // listener must have received no fix.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("the location client still runs after the screen is left", 0, fixes[0]);
        } finally {
            System.setProperty("yipark.location", position);
        }
    }

    private static CarNavigationActivity open() {
        CarNavigationActivity map = Robolectric.buildActivity(CarNavigationActivity.class).setup().get();
        // Waits for the first fix's markers, so each test starts from the same map.
        waitUntil(() -> markers(map).keySet().equals(NEAR_FIX));
        return map;
    }

    private static void search(CarNavigationActivity map, String destination) {
        type(map, R.id.id_destination_text, destination);
        click(map, R.id.id_search);
    }

    /** The map's parking markers (those carrying a name), by name. */
    private static Map<String, ImageView> markers(CarNavigationActivity map) {
        Map<String, ImageView> found = new HashMap<>();
        ViewGroup mapView = map.findViewById(R.id.id_baiDu_map_navigation);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Marker marker = (Marker) mapView.getChildAt(i).getTag();
            // Only markers with extra info count as parking markers. Two with the same name keep
            // the view of the later child.
            if (marker.getExtraInfo() != null) {
                found.put(marker.getExtraInfo().getString("name"), (ImageView) mapView.getChildAt(i));
            }
        }
        return found;
    }

    private static int icon(ImageView marker) {
        // Robolectric's shadow records the resource id a drawable was loaded from.
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    private static int background(CarNavigationActivity map) {
        // The space-number label's background shows the panel's colour for the fill level.
        return shadowOf(map.findViewById(R.id.id_space_number).getBackground()).getCreatedFromResId();
    }
}
