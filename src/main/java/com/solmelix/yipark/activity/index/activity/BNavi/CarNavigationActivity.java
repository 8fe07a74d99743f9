/*
 * Shows a Baidu map of parking spaces around the user and hands a chosen spot to Baidu
 * turn-by-turn navigation. The first location fix stores the city and the start point, then moves
 * the map there. Each time the map stops moving, the activity drops a pin at the centre and shows
 * the centre's address. It then asks the backend for street segments when the zoom is below 18, or
 * for parking lots otherwise, and draws colour-coded markers that carry their data in a Bundle.
 * Tapping a marker fills an info panel and sets the destination. The navigation button checks
 * permissions and storage, initialises the navigation SDK, plans a route from the first fix to
 * that marker and opens BNaviGuideActivity.
 */
package com.solmelix.yipark.activity.index.activity.BNavi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.codingending.popuplayout.PopupLayout;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;
import com.solmelix.yipark.entity.Camera;
import com.solmelix.yipark.entity.Street;
import com.solmelix.yipark.util.BaseActivity;
import com.solmelix.yipark.util.Common;
import com.solmelix.yipark.util.NormalUtils;
import com.solmelix.yipark.util.ProgressDialogUtil;
import com.rey.material.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @name：CarNavigationActivity
 * @postscript：地图导航页面。搜索周围车位坐标，搜索附近车场路段停车状态
 */
public class CarNavigationActivity extends BaseActivity implements View.OnClickListener {
    private MapView mMapView;//百度地图控件
    private BaiduMap mBaiduMap;//百度地图对象
    /**
     * Starts true and is cleared by the first location callback, so centring, storing the city and
     * storing the start point each happen once.
     */
    private boolean isFirstLoc; // 是否首次定位
    private String mCity;//定位到的城市
    public LocationClient mLocationClient;//定位SDK的核心类
    /**
     * Receives every fix that mLocationClient delivers; it is registered in mapArguments before
     * the client starts.
     */
    public BDLocationListener myListener = new MyLocationListener();//函数式接口
    /**
     * Set only on the first fix and never refreshed, so a route always starts from where the user
     * was when the page opened.
     */
    private double mStartLat;//起始纬度
    private double mStartLng;//起始经度
    /**
     * Filled from the Bundle of the tapped marker; they stay 0 until a marker with extra info has
     * been tapped.
     */
    private double mEndLat;//目的纬度
    private double mEndLng;//目的经度
    /**
     * The info panel is shown by a marker tap and hidden by the delete image.
     */
    private LinearLayout vLinearLayout;//组件，显示地图上Marker的基本信息（停车车位总数，空余数）；引导按钮
    private AlertDialog progressDialog;

    private TextView mTextView;//地图中心位置的显示
    /**
     * Rebuilt on every map move. It holds the centre pin first and then the markers that the
     * search callbacks append, and updateMapState removes them all on the next move.
     */
    private List<Marker> mMarkerList;//标注marker
    private BitmapDescriptor mBitmap;//marker图标
    private List<Overlay> overlayList;//覆盖物的list
    private List<Street> mStreetList;//存放车位信息的list
    private List<Camera> mCameraList;//存放地图中车场车位信息的list

    /**
     * Set by initDirs and passed to the navigation SDK init; it is null when external storage is
     * not mounted.
     */
    private String mSDCardPath = null;
    private boolean hasInitSuccess = false;
    /**
     * The only mode passed to routePlanToNavi, and the only mode that starts the guide activity.
     */
    private static final int NORMAL = 0;//常态
    /**
     * Set by whichever search response arrived last, before its code is checked. clickMarker reads
     * it to decide whether to show the site type and details row.
     */
    private String streetOrCamera = "street";//地图登录位置是街道还是车场

    //基础权限申请
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Folder created under external storage and handed to both the navigation SDK and the TTS
     * init.
     */
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    /**
     * Matched in onRequestPermissionsResult to resume navigation setup after the dialog.
     */
    private static final int authBaseRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below must exist in this layout before their listeners are attached.
        setContentView(R.layout.activity_car_navigation_layout);

        //百度地图
        mMapView = findViewById(R.id.id_baiDu_map_navigation);
        // mCity stays null until the first fix; updateMapState and the search button both wait for
        // it.
        mCity = null;
        isFirstLoc = true;

        findViewById(R.id.id_search).setOnClickListener(this);
        vLinearLayout = findViewById(R.id.id_marker_info);//显示单个车位信息的layout变量
        findViewById(R.id.id_map_delete_img).setOnClickListener(this);
        findViewById(R.id.id_info_blue_img).setOnClickListener(this);

        //初始化
        mapArguments();
        // Must run after mapArguments, because mBaiduMap is only assigned there.
        initListener();
    }

    //初始化
    public void mapArguments() {
        //获取地图对象
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Turns on the layer that MyLocationListener feeds with setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        //初始化定位
        mLocationClient = new LocationClient(getApplicationContext());
        // Options must be set before start() so the scan span, coordinate type and address flags
        // take effect on the first request.
        initLocation();
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        // With a 1000 ms scan span, the listener fires repeatedly while the client runs (until onDestroy).
        mLocationClient.start();//开启定位
    }

    //初始化基本设置
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Address data is needed because the first fix reads the city from location.getCity().
        option.setNeedNewVersionRgc(true); //打开后，可以获取到地址信息。一定要设置
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);//可选，设置是否使用地址信息，默认不使用
        option.setOpenGps(true);//可选，设置是否使用gps，默认调用系统定位服务
        //不需要，false,需要，true
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时
        //安装1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果
        //可以在BDLocation. getLocationDescribe里得到，
        // 结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果
        //可以在BDLocation. getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部
        //是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.setOpenGps(true);//可选，设置是否使用gps，默认false
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        // Applies every option set above to the client in one call.
        mLocationClient.setLocOption(option);//结束
    }

    public void initListener() {
        // Only the finish callback does work, so a drag or animation causes one refresh when it
        // settles, not one per frame.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            //地图在改变过程中触发-开始改变
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            //地图在改变过程中触发-开始改变
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            //地图在改变过程中触发-结束改变
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Also fires after programmatic moves, such as the first-fix animation and a
                // destination search, so those trigger a refresh too.
                updateMapState(mapStatus);
            }

            //地图在改变过程中触发
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });
    }

    /**
     * 根据地图中Marker搜索其中车位信息
     *
     * @param mapStatus 百度地图对象
     */
    private void updateMapState(MapStatus mapStatus) {
        // The list is null on the very first move, so there is nothing to clear yet.
        if(mMarkerList != null) {
            for (int i = 0; i < mMarkerList.size(); i++) { //移除之前的Marker
                mMarkerList.get(i).remove();
            }
        }
        LatLng centerLatLng = mapStatus.target;
        //设置地图中Marker
        double mCenterLat = centerLatLng.latitude;// 中心点纬度
        double mCenterLng = centerLatLng.longitude;// 中心点经度
        // The red pin marks the current map centre, which is the point used for the search.
        mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapcenter_red);
        // An anchor of (0.5, 1.0) puts the bottom centre of the icon on the point, so the pin's
        // tip sits on the centre.
        MarkerOptions mOption = new MarkerOptions().position(centerLatLng).icon(mBitmap).anchor(0.5f, 1.0f);
        Overlay o = mBaiduMap.addOverlay(mOption);
        // A fresh list replaces the old one, and both search callbacks append their markers to it.
        // Anything they add is cleared on the next move.
        mMarkerList = new ArrayList<>();
        mMarkerList.add((Marker) o);

        //覆盖物list
        overlayList = new ArrayList<>();
        overlayList.add(o);

        float zoom = mapStatus.zoom;//百度地图缩放比例
        Log.d("zoom", zoom + "");
        // Searches are skipped until a fix has supplied a non-empty city, so moves made before
        // that only place the pin.
        if (mCity != null && !"".equals(mCity)) {
            // At zoom 15, which is what the first fix sets, street segments are searched. From
            // zoom 18 up, parking lots are searched instead.
            if (mapStatus.zoom < 18) {
                searchStreets(mCenterLat, mCenterLng);//搜索路段信息
            } else {
                searchCameras(mCenterLat, mCenterLng);//搜索车场信息
            }
            //获取地图中心位置的地址信息
            getCenterName(mCenterLat, mCenterLng);
        }
    }

    /**
     * 获取地图中心位置的地址名称
     */
    private void getCenterName(double centerLat, double centerLng) {
        // A new GeoCoder is made for each move and destroyed in its own callback once the address
        // arrives.
        final GeoCoder gc = GeoCoder.newInstance();
        gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // The view is looked up each time a result arrives; the address text replaces
                // whatever the previous move showed.
                mTextView = findViewById(R.id.id_center_location_text);
                mTextView.setText(reverseGeoCodeResult.getAddress());
                //结果到达后释放搜索引用
                gc.destroy();
            }
        });
        LatLng latLng = new LatLng(centerLat, centerLng);
        gc.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * 获取附近车位信息。并返回marker
     */
    private void searchStreets(double mCenterLat, double mCenterLng) {
        // One progress dialog is created lazily and shared by both searches and the destination
        // search.
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();

        //请求附近路段车位信息
        OkHttpClient mClient = new OkHttpClient();
        // The centre is sent as query parameters, longitude first then latitude, appended to the
        // host and path constants.
        Request tempRequest = new Request.Builder().url(API.HOST + API.URL_SEARCH_STREETS + "?longitude=" +
                mCenterLng + "&latitude=" + mCenterLat).build();
        Call call = mClient.newCall(tempRequest);
        // enqueue returns at once. The callbacks below run later on OkHttp's background thread,
        // after updateMapState has returned.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The dialog is closed on both failure and response, so it never stays up after a
                // request ends.
                progressDialog.dismiss();
                String message = e.getMessage();
                Common.failureMessage(message, getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                // The body string can be read only once, so it is kept in tempResult for parsing.
                String tempResult = response.body().string();
                JSONObject joOut = Common.tempResponseException(tempResult, getApplicationContext());
                Log.d("joOut: ", joOut.toString());
                // Code 100 is the backend's success value. Any other code shows the server's msg
                // text.
                int myState = joOut.getIntValue("code");
                // Recorded before the code check, so even a rejected street search marks the last
                // search as "street".
                streetOrCamera = "street";
                if (myState == 100) { // 服务器返回通过
                    JSONArray jaArray = joOut.getJSONArray("object");
                    // A missing or empty array shows "no spaces nearby" instead of drawing
                    // markers.
                    if (jaArray != null && jaArray.size() != 0) {
                        mStreetList = new ArrayList<>();
                        for (int i = 0; i < jaArray.size(); i++) {
                            JSONObject jo = jaArray.getJSONObject(i);
                            // Segments with a total of 0 are skipped, which keeps the free/total
                            // ratio in setBitmap from dividing by zero.
                            int total = jo.getInteger("parkSpaceTotal");
                            if (total > 0) {
                                Street mStreet = new Street();
                                mStreet.setRouteLocationName(jo.getString("routeLocationName"));
                                mStreet.setRouteLatitude(jo.getDouble("routeLatitude"));
                                mStreet.setRouteLongitude(jo.getDouble("routeLongitude"));
                                mStreet.setRouteTotal(jo.getInteger("parkSpaceTotal"));
                                Integer used = jo.getInteger("parkSpaceUsed");
                                Integer free;
                                // With no used count, every space counts as free. For example, a
                                // total of 8 with no used count gives 8 free.
                                if (used == null) {
                                    free = jo.getInteger("parkSpaceTotal");
                                } else {
                                    // Free is clamped at zero. A total of 10 with 12 used gives 0,
                                    // and a total of 10 with 4 used gives 6.
                                    if (jo.getInteger("parkSpaceTotal") < jo.getInteger("parkSpaceUsed")) {
                                        free = 0;
                                    } else {
                                        free = jo.getInteger("parkSpaceTotal") - jo.getInteger("parkSpaceUsed");
                                    }
                                }
                                String routeDetails = jo.getString("routeDetails");
                                Integer siteType = jo.getInteger("siteType");
                                mStreet.setRouteDetails(routeDetails);
                                mStreet.setSiteType(siteType);
                                mStreet.setRouteFree(free);
                                mStreetList.add(mStreet);
                            }
                        }
                        // Markers are added only after the whole array is parsed, so mStreetList
                        // holds only the segments that passed the total check.
                        for (int i = 0; i < mStreetList.size(); i++) { //设置Marker的覆盖物
                            double lat = mStreetList.get(i).getRouteLatitude();
                            double lng = mStreetList.get(i).getRouteLongitude();
                            LatLng latLng = new LatLng(lat, lng);
                            // These keys are the contract with clickMarker, which reads type,
                            // position, name, total, free, routeDetails and siteType back from the
                            // Bundle.
                            Bundle mBundle = new Bundle();//用于传输参数
                            mBundle.putString("type", "street");
                            mBundle.putDouble("latitude", lat);//纬度
                            mBundle.putDouble("longitude", lng);//经度
                            mBundle.putString("name", mStreetList.get(i).getRouteLocationName());//名称
                            mBundle.putInt("total", mStreetList.get(i).getRouteTotal());//总数
                            mBundle.putInt("free", mStreetList.get(i).getRouteFree());//空闲
                            mBundle.putString("routeDetails", mStreetList.get(i).getRouteDetails());//描述
                            mBundle.putInt("siteType", mStreetList.get(i).getSiteType());//类型
                            // The icon colour comes from the free/total ratio computed in
                            // setBitmap.
                            mBitmap = setBitmap(mStreetList.get(i)); //marker图标
                            MarkerOptions option = new MarkerOptions().position(latLng).
                                    icon(mBitmap).anchor(0.5f, 1.0f);
                            Overlay o = mBaiduMap.addOverlay(option);
                            Marker marker = (Marker) o;
                            // The Bundle is what marks a marker as tappable. The centre pin and
                            // the location icon carry none, so clickMarker ignores them.
                            marker.setExtraInfo(mBundle);//设置marker的附加信息，方便点击的时候读取
                            // Appending to the list created in updateMapState means these markers
                            // are removed on the next map move.
                            mMarkerList.add(marker);
                            overlayList.add(o);
                            // Registers the marker click handler that reads the Bundles attached
                            // here.
                            clickMarker();
                        }
                    } else {
                        Common.showMessage("附近没有找到车位", getApplicationContext());
                    }
                } else { // 未通过
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 返回地图界面的车场信息，包含空闲车位信息
     *
     * @param latitude
     * @param longitude
     */
    private void searchCameras(double latitude, double longitude) {
        if (progressDialog == null) {
            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
        }
        progressDialog.show();

        //请求附近车场车位信息
        OkHttpClient mClient = new OkHttpClient();
        Request tempRequest = new Request.Builder().url(API.HOST + API.URL_SEARCH_CAMERAS + "?longitude=" +
                longitude + "&latitude=" + latitude).build();
        Call call = mClient.newCall(tempRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                progressDialog.dismiss();
                String message = e.getMessage();
                Common.failureMessage(message, getApplicationContext());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                progressDialog.dismiss();
                String tempResult = response.body().string();
                JSONObject joOut = Common.tempResponseException(tempResult, getApplicationContext());
                Log.d("searchCameras_joOut: ", joOut.toString());
                int myState = joOut.getIntValue("code");
                // Marks the last search as "camera" before the code check, so clickMarker hides
                // the street-only details row.
                streetOrCamera = "camera";
                if (myState == 100) { // 服务器返回通过
                    JSONArray jaArray = joOut.getJSONArray("object");
                    if (jaArray != null && jaArray.size() != 0) {
                        mCameraList = new ArrayList<>();
                        for (int i = 0; i < jaArray.size(); i++) {
                            JSONObject jo = jaArray.getJSONObject(i);
                            // As with streets, lots with a total of 0 are dropped before any ratio
                            // is computed.
                            int total = jo.getInteger("parkSpaceTotal");
                            if (total > 0) {
                                Camera camera = new Camera();
                                camera.setCameraLat(jo.getDouble("cameraLat"));
                                camera.setCameraLng(jo.getDouble("cameraLng"));
                                camera.setCameraName(jo.getString("cameraName"));
                                camera.setParkSpaceTotal(jo.getInteger("parkSpaceTotal"));
                                // The free count comes straight from the server's parkSpaceFree,
                                // unlike streets, where it is derived from total minus used.
                                camera.setParkSpaceFreeTotal(jo.getInteger("parkSpaceFree"));
                                mCameraList.add(camera);
                            }
                        }
                        for (int i = 0; i < mCameraList.size(); i++) { //设置Marker的覆盖物
                            double lat = mCameraList.get(i).getCameraLat();
                            double lng = mCameraList.get(i).getCameraLng();
                            LatLng latLng = new LatLng(lat, lng);
                            Bundle mBundle = new Bundle();//用于传输参数
                            // Lot Bundles carry no routeDetails or siteType, since the details row
                            // is hidden for lots.
                            mBundle.putString("type", "camera");
                            mBundle.putDouble("latitude", lat);
                            mBundle.putDouble("longitude", lng);
                            mBundle.putString("name", mCameraList.get(i).getCameraName());
                            mBundle.putInt("total", mCameraList.get(i).getParkSpaceTotal());
                            mBundle.putInt("free", mCameraList.get(i).getParkSpaceFreeTotal());
                            // Lots use a two-colour scale; see setBitmapCamera.
                            mBitmap = setBitmapCamera(mCameraList.get(i));//marker图标
                            MarkerOptions option = new MarkerOptions().position(latLng).
                                    icon(mBitmap).anchor(0.5f, 1.0f);
                            Overlay o = mBaiduMap.addOverlay(option);
                            Marker marker = (Marker) o;
                            marker.setExtraInfo(mBundle);//设置marker的附加信息，方便点击的时候读取
                            mMarkerList.add(marker);
                            overlayList.add(o);
                            clickMarker();
                        }
                    } else {
                        Common.showMessage("附近没有找到车位", getApplicationContext());
                    }
                } else { // 未通过
                    Common.showMessage(joOut.getString("msg"), getApplicationContext());
                }
            }
        });
    }

    /**
     * 设置路段车位的Marker
     */
    private BitmapDescriptor setBitmap(Street street) {
        //计算空余率用以判断显示颜色
        double mEmptyRate = getQuotient(street.getRouteTotal(), street.getRouteFree());
        // The rate is free divided by total. For example, with 10 spaces, 3 free gives 0.3 and a
        // green icon, 2 free gives 0.2 and a yellow icon, and 0 free gives a red icon.
        if (mEmptyRate >= 0.3 && mEmptyRate <= 1.0) {
            mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pakring_space_icon_green_small);//比例30%-100%
        } else if (mEmptyRate > 0.0 && mEmptyRate < 0.3) {
            mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pakring_space_icon_yellow_small);//比例0%-30%
        } else if (mEmptyRate == 0.0) {
            mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pakring_space_icon_red_small);//比例0
        }
        return mBitmap;
    }

    /**
     * 设置车场车位Marker颜色
     *
     * @param camera 地图marker信息
     * @return mBitmap  marker的颜色
     */
    private BitmapDescriptor setBitmapCamera(Camera camera) {
        // Lots have no yellow band. Any free space at all, such as 1 of 50, gives a green icon,
        // and only 0 free gives red.
        double mEmptyRate = getQuotient(camera.getParkSpaceTotal(), camera.getParkSpaceFreeTotal());
        if (mEmptyRate > 0.0 && mEmptyRate <= 1.0) {
            mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pakring_space_icon_green_small);
        } else if (mEmptyRate == 0.0) {
            mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pakring_space_icon_red_small);
        }
        return mBitmap;
    }

    /**
     * 计算两数相除的比例
     *
     * @param a 分母
     * @param b 分子
     * @return 商
     */
    private double getQuotient(int a, int b) {
        // Both ints become doubles before dividing, so 3 of 10 gives 0.3 rather than the integer
        // result 0. Argument order is (total, free): a is the divisor.
        double c = b;
        double d = a;
        // With a of 0 this double division yields Infinity or NaN instead of throwing. The
        // searches only pass totals above zero.
        return c / d;
    }

    /**
     * 点击单个Marker的监听事件
     */
    public void clickMarker() {
        BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without a Bundle, namely the centre pin and the location icon, fall
                // through to return false.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    // The tapped marker becomes the route end point that initNaviListener reads
                    // when the navigation button is pressed.
                    mEndLat = bundle.getDouble("latitude");//纬度
                    mEndLng = bundle.getDouble("longitude");//经度
                    String name = bundle.getString("name");
                    int total = bundle.getInt("total");
                    int free = bundle.getInt("free");
                    String mType = bundle.getString("type");//区分是街道还是车场
                    LinearLayout linearLayout = findViewById(R.id.id_site_type_and_details);
                    // The details row follows the type of the most recent search response. The
                    // button colouring further down follows the marker's own type from its Bundle.
                    if ("street".equals(streetOrCamera)) {
                        linearLayout.setVisibility(View.VISIBLE);
                        String mRouteDetails = bundle.getString("routeDetails");//车位描述
                        int mSiteType = bundle.getInt("siteType");//车位类型
                        String siteTypeText = "车场类型：";
                        // siteType 1 is shown as street and 2 as parking lot. Any other value
                        // leaves only the label prefix.
                        if (mSiteType == 1) {
                            siteTypeText += "街道";
                        } else if (mSiteType == 2) {
                            siteTypeText += "停车场";
                        }
                        TextView mSiteTypeTextView = findViewById(R.id.id_single_car_site_type);
                        TextView mDetailsTextView = findViewById(R.id.id_single_car_details);
                        mSiteTypeTextView.setText(siteTypeText);
                        mDetailsTextView.setText(mRouteDetails);
                    } else if ("camera".equals(streetOrCamera)) {//车场
                        LinearLayout mLinearLayout = findViewById(R.id.id_site_type_and_details);
                        mLinearLayout.setVisibility(View.GONE);
                    }

                    vLinearLayout.setVisibility(View.VISIBLE);
                    TextView streetName = findViewById(R.id.id_street_name);
                    streetName.setText(name);
                    Button btInfo = findViewById(R.id.id_go_navigation);
                    // The navigation button is wired here, on each tap, so it only acts once a
                    // destination has been chosen.
                    btInfo.setOnClickListener(CarNavigationActivity.this);

                    Button button = findViewById(R.id.id_space_number);
                    // Shows the same total and free numbers that chose the marker's icon colour.
                    button.setText("总数 " + total + "  剩余 " + free);

                    //设置Button颜色（空余比例）
                    double emptyRate = getQuotient(total, free);
                    // The thresholds repeat those of setBitmap and setBitmapCamera, so the button
                    // colour matches the icon the user tapped.
                    if (mType.equals("street")) {
                        if (emptyRate >= 0.3 && emptyRate <= 1.0) {
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_green));
                        } else if (emptyRate > 0.0 && emptyRate < 0.3) {
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_yellow));
                        } else if (emptyRate == 0.0) {
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_red));
                        }
                    } else if (mType.equals("camera")) {
                        if (emptyRate > 0.0 && emptyRate <= 1.0) {
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_green));
                        } else if (emptyRate == 0.0) {
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_red));
                        }
                    }
                    // Returning true consumes the tap so the map does no default marker handling.
                    return true;
                }
                return false;//没有附加信息的Marker不处理
            }
        };
        mBaiduMap.setOnMarkerClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must follow the activity lifecycle; resume, pause and destroy are forwarded
        // in the matching callbacks.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client ends the repeating 1000 ms fixes, which would otherwise keep
        // arriving.
        super.onDestroy();
        //停止定位
        mLocationClient.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_search://搜索目的地
                // mCity is empty until the first fix supplies it, so searching before a fix only
                // asks the user to allow location.
                if (mCity == null || "".equals(mCity)) {
                    Toast.makeText(this, "请授权定位", Toast.LENGTH_SHORT).show();
                } else {
                    EditText editText = findViewById(R.id.id_destination_text);
                    String searchDestination = editText.getText().toString();
                    if ("".equals(searchDestination)) {
                        Toast.makeText(this, "请输入目的地", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is created here if no search has created it yet.
                        // getGeoPointByStr depends on that, because it dismisses the dialog
                        // straight away.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialogUtil.returnProgressDialog(this);
                        }
                        progressDialog.show();
                        //搜索框定位到搜索的地方（根据地址获取坐标）
                        getGeoPointByStr(searchDestination);
                    }
                }
                break;
            case R.id.id_go_navigation:
                //详细资料按钮。重新定义到百度导航
                initNaviListener();
                // On the first press the SDK is not yet initialised, so initNaviListener above
                // does nothing. initNaviSDK then initialises it, and its initSuccess calls
                // initNaviListener to plan the route. Once the SDK is initialised, the
                // initNaviListener call above plans the route directly.
                if (initDirs()) {
                    initNaviSDK();
                }
                break;
            case R.id.id_map_delete_img:
                // Hides the marker info panel; markers and the destination stay as they are.
                vLinearLayout.setVisibility(View.GONE);
                break;
            case R.id.id_info_blue_img:
                PopupLayout.init(this, View.inflate(this, R.layout.fragment_pic_info_layout, null)).show();//图例界面
                break;
        }
    }

    /**
     * 设置将地址转经纬度事件监听-转换并加载到中心点
     */
    OnGetGeoCoderResultListener listenerGeo = new OnGetGeoCoderResultListener() {
        // On success the map animates to the found point with the zoom unchanged. That move fires
        // onMapStatusChangeFinish, which searches around the destination.
        public void onGetGeoCodeResult(GeoCodeResult result) {
            //result中为经纬度信息
            //定位到中心点
            if (result == null || result.getLocation() == null) {
                Toast.makeText(CarNavigationActivity.this, "未查询到目标地址，请检查输入正确完整地址", Toast.LENGTH_LONG).show();
            } else {
                // A result that has a location but a non-zero error shows the same message as a
                // missing location.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(CarNavigationActivity.this, "未查询到目标地址，请检查输入正确完整地址", Toast.LENGTH_LONG).show();
                } else {
                    double destinationLat = result.getLocation().latitude;
                    double destinationLng = result.getLocation().longitude;
                    LatLng latLng = new LatLng(destinationLat, destinationLng);//终点
                    MapStatus.Builder mMapStatusBuilder = new MapStatus.Builder();//百度地图位置构造者
                    mMapStatusBuilder.target(latLng); //目标放到中心点，地图位置确定
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatusBuilder.build()));
                }
            }
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }

    };

    /**
     * 根据地址信息得到地址坐标对象
     *
     * @param editCity 用户输入的目的地
     */
    public void getGeoPointByStr(String editCity) {
        final GeoCoder gc = GeoCoder.newInstance();
        // The dialog shown by onClick is closed here, before the geocode result comes back.
        progressDialog.dismiss();
        gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Delegates to listenerGeo so that map handling lives in one place. The coder is
                // destroyed once that returns.
                listenerGeo.onGetGeoCodeResult(result);
                //结果到达后释放搜索引用
                gc.destroy();
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
        // The search is limited to the located city. The fixed city below is used only when mCity
        // is empty, a case onClick already blocks.
        if (mCity != null && !"".equals(mCity))
            gc.geocode(new GeoCodeOption().city(mCity).address(editCity));
        else {
            gc.geocode(new GeoCodeOption().city("北京").address(editCity));
        }
    }

    //需要导航
    private boolean initDirs() {
        // Returns false when external storage is not mounted, which stops navigation setup before
        // the SDK is touched.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The folder must exist before the SDK init and the TTS init are given its name.
        File f = new File(mSDCardPath, CarNavigationActivity.APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        // Every listed permission must be granted; one missing permission returns false.
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initNaviSDK() {
        // Below Android 6.0, permissions are granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            if (!hasBasePhoneAuth()) {
                // Setup stops here. onRequestPermissionsResult calls this method again once every
                // permission is granted.
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }
        // An SDK that is already initialised needs no second init. The route in that case has
        // already been planned by initNaviListener in onClick.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            hasInitSuccess = true;
            return;
        }
        // Init runs asynchronously; route planning waits for initSuccess.
        BaiduNaviManagerFactory.getBaiduNaviManager().init(getApplicationContext(), mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {//key校验结果
                // A non-zero status means key verification failed, and the SDK message is shown to
                // the user.
                if (0 != status) {
                    String result = "key校验失败, " + msg;
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void initStart() {//开始初始化
            }

            @Override
            public void initSuccess() {//初始化成功
                // TTS is set up only after the navigation SDK reports success. The route is then
                // planned with the start and end points already stored.
                hasInitSuccess = true;
                //导航SDK 初始化成功后再初始化语音
                initTTS();
                BaiduNaviManagerFactory.getBaiduNaviManager().enableOutLog(true);
                initNaviListener();
            }

            @Override
            public void initFailed(int errCode) {
            }
        });
    }

    private void initTTS() {
        // The storage path is read again here, so it can be null if storage was unmounted after
        // initDirs.
        BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(), getSdcardDir(),
                APP_FOLDER_NAME, NormalUtils.getTTSAppID());
    }

    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initNaviListener() {
        // Does nothing while the SDK is not initialised, so calling it early, as onClick does, is
        // harmless.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            // The start node is the first location fix in bd09ll coordinates, and the end node is
            // the last tapped marker.
            final BNRoutePlanNode sNode = new BNRoutePlanNode.Builder()
                    .latitude(mStartLat)
                    .longitude(mStartLng)
                    .coordinateType(3)
                    .build();
            final BNRoutePlanNode eNode = new BNRoutePlanNode.Builder()
                    .latitude(mEndLat)
                    .longitude(mEndLng)
                    .coordinateType(3)
                    .build();
            // Always passes NORMAL, the mode that opens the guide activity.
            routePlanToNavi(sNode, eNode, NORMAL);
        }
    }

    private void routePlanToNavi(BNRoutePlanNode sNode, BNRoutePlanNode eNode, final int modeType) {
        // The list order matters: index 0 is the start and index 1 is the destination.
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        // Results come back as messages on a main-looper Handler, so the Toast and startActivity
        // below run on the UI thread.
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                list,//算路节点
                1,//算路偏好
                null,//附加参数
                new Handler(Looper.getMainLooper()) {//算路结果回调

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1000://算路开始
                                break;
                            case 1003://算路失败
                                Toast.makeText(getApplicationContext(), "算路失败", Toast.LENGTH_SHORT).show();
                                break;
                            // 8000 is the point where the planned route is ready to guide; only
                            // this case leaves the page.
                            case 8000://进入导航
                                Intent intent = null;
                                if (modeType == NORMAL) {
                                    intent = new Intent(CarNavigationActivity.this, BNaviGuideActivity.class);
                                }
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    //返回请求授权码的返回结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode == authBaseRequestCode) {
            for (int ret : grantResults) {
                // One refusal stops setup. An empty result array skips the loop, so initNaviSDK
                // runs and checks the permissions again.
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    Toast.makeText(getApplicationContext(), "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            initNaviSDK();
        }
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The fix's radius sets the accuracy circle. The direction is a fixed 100 rather than
            // a value from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The dot is updated on every fix, and the layer is then switched off straight after.
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(false);
            // Only the first fix stores the city and start point, centres the map and adds the
            // person icon. Later fixes only update the location data.
            if (isFirstLoc) {
                mCity = location.getCity();//获取当前城市，即用户所在城市
                isFirstLoc = false;
                mStartLat = location.getLatitude();//纬度
                mStartLng = location.getLongitude();//经度
                LatLng ll = new LatLng(mStartLat, mStartLng);
                MapStatus.Builder builder = new MapStatus.Builder();
                // Animating to zoom 15 fires onMapStatusChangeFinish. mCity is already set at that
                // point, and 15 is below 18, so the first automatic search is a street search
                // around the user.
                builder.target(ll).zoom(15);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                //定位图标
                BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.person_blue);
                MarkerOptions locationOption = new MarkerOptions().position(ll).icon(locationIcon).anchor(0.5f, 0.5f);
                //在地图上添加Marker，并显示（覆盖物）
                mBaiduMap.addOverlay(locationOption);

                // Error types are checked only on the first fix, so later failures show no
                // message. Coordinates from an error fix are still stored and centred above.
                if (location.getLocType() == BDLocation.TypeServerError) {
                    Toast.makeText(CarNavigationActivity.this, "服务器错误，请检查",
                            Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    Toast.makeText(CarNavigationActivity.this, "网络错误，请检查",
                            Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    Toast.makeText(CarNavigationActivity.this, "请授权定位功能，并开启定位",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
