/*
 * Shows a Google map, finds nearby church entries through a GeoFire radius query around the camera
 * centre, and lists them as cards with matching red map markers. onCreateView inflates the layout,
 * sets up the Firebase references and asks the nested map fragment for its map. onMapReady builds
 * the location client when permission allows, and onConnected requests location updates. The first
 * onLocationChanged centres the camera, runs loadPlaces and stops the updates. After that,
 * onCameraIdle and the my-location button trigger reloads. Each load replaces the shared result
 * lists, and database responses that belong to an older load are dropped.
 */
package app.telnolor;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.ThemeUtils;
import app.ui.lists.EventoCardAdapter;
import places.DistanceUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Evento;
import com.pelnevio.bibleoffline_pt_ra.android.models.EventoCard;
import com.pelnevio.bibleoffline_pt_ra.android.models.Geoqueryout;
import com.pelnevio.bibleoffline_pt_ra.android.models.Igreja;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;

public class TelnoLorFragment extends Fragment  implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        LocationListener {
    private String placeType = "church";
    double latitude;
    double longitude;
    Location lastLocation;
    private int searchRadius = 1000;
    private DatabaseReference databaseRoot;
    private DatabaseReference geofireRef;
    private DatabaseReference geofireBackupRef;
    /**
     * Query from the latest load; loadPlaces strips its listeners before starting a new one.
     */
    GeoQuery geoQuery;
    ArrayList<Geoqueryout> geoqueryResults;
    private List<EventoCard> eventoCards;
    private List<Evento> eventos;
    private List<String> churchIds;
    /**
     * Parallel to eventoCards: index i of this list is the marker for card i, which is what the
     * card click handler relies on.
     */
    private List<Marker> markers;
    GoogleApiClient googleApiClient;
    Marker currentMarker;
    /**
     * Map centre used for the last search; onCameraIdle measures camera movement from here to
     * decide whether to reload.
     */
    LatLng lastSearchPosition;
    ImageButton myLocationButton;
    LocationRequest locationRequest;
    private GoogleMap map;
    EventoCardAdapter churchAdapter;
    TextView emptyText;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    Integer themeMode;
    View rootView;
    private RecyclerView recyclerView;
    SupportMapFragment mapFragment;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;




    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it shows the resolution
     * dialog (request code 0) if the error is user-resolvable, and returns false either way.
     * onCreateView only logs the result.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this.getActivity());
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this.getActivity(), result,0).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Arguments travel in the fragment's argument bundle rather than through constructor
     * parameters, and onCreate reads them back into firstParam and secondParam.
     */
    public static TelnoLorFragment newInstance(String param1, String param2) {
        TelnoLorFragment fragment = new TelnoLorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TelnoLorFragment() {
        // Required empty public constructor
    }

    /**
     * Any previous client is disconnected before it is replaced, so only one client delivers
     * callbacks to this fragment. connect() is asynchronous: the result arrives later through
     * onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this.getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }



    /**
     * Returns true only when fine location is already granted. Otherwise it fires a request with
     * code 99 and returns false at once, without waiting for the user's answer. Both rationale
     * branches issue the same request.
     */
    public  boolean checkLocationPermission(){
        boolean ret=true;
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            ret=false;

        }

        return ret;
    }

    /**
     * Treats a connected or still-connecting active network as available. Any exception, such as
     * getActivity() returning null after the fragment is detached, yields false.
     */
    public boolean isNetworkAvailable() {
        try{
            ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isAvailable = false;
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
            return isAvailable;
        }
        catch (Exception ex){
            return false;
        }
    }

    protected void loadPlaces(String placeType) {
        Log.d("onLocationChanged", "loadPlaces called");
        // clear() drops every marker on the map, including those from earlier loads, so the
        // markers list is rebuilt below.
        map.clear();
        // Fresh lists let pending responses from an earlier load detect that they are stale: each
        // response compares its captured list with the current eventoCards.
        geoqueryResults = new ArrayList<>();
        this.eventoCards = new ArrayList<>();
        this.eventos = new ArrayList<>();
        this.churchIds = new ArrayList<>();
        if (isNetworkAvailable() == true) {
            LatLng center = map.getCameraPosition().target;
            GeoFire geoFire = new GeoFire(geofireRef);
            markers = new ArrayList<>();
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            // half the visible span, capped at 10
            double radius = (DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest)/2000.0);
            // The divisor turns the metre diagonal into half of it in kilometres, the unit of
            // GeoFire's radius. For example, an 8,000 m diagonal gives 4 km, while a 30,000 m
            // diagonal gives 15, which is capped to 10. A negative value also falls back to 10.
            if (radius >= 10 || radius < 0) {
                radius = 10;
            }
            // The old listener writes into the geoqueryResults field, not a captured list. Left
            // attached, its late key events would land in this new load's results.
            if (geoQuery != null) {
                geoQuery.removeAllListeners();
            }
            geoQuery = geoFire.queryAtLocation(new GeoLocation(center.latitude, center.longitude), radius);

            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onGeoQueryReady() {
                    // Runs once the query has delivered its initial keys. A fresh adapter is built
                    // over the still-empty eventoCards, then one record fetch starts per buffered
                    // key, and cards appear as those fetches return.
                    churchAdapter = new EventoCardAdapter(eventoCards, getActivity(), new EventoCardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.v("Evento", position+"");
                            try {
                                // Card position indexes markers because each response appends one
                                // card and one marker together. An out-of-range position ends up
                                // in the catch and is only logged.
                                Marker marker = markers.get(position);
                                map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                marker.showInfoWindow();
                            }catch(Exception ex){
                                Log.v("Evento: ",ex.getMessage());
                            }
                        }
                    });
                    recyclerView.setAdapter(churchAdapter);

                    for (int index=0;index<geoqueryResults.size();index++) {
                        getEventoCard(index,geoqueryResults.get(index).key,geoqueryResults.get(index).lat,geoqueryResults.get(index).lon,churchAdapter);
                    }
                    // Visibility follows the number of keys found, not the number of cards loaded,
                    // so keys whose record fails to load still hide the empty text.
                    if (geoqueryResults.size() <= 0){
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onKeyEntered(String s, GeoLocation geoLocation) {
                    Geoqueryout geo = new Geoqueryout();
                    geo.key = s;
                    geo.lat = geoLocation.latitude;
                    geo.lon = geoLocation.longitude;
                    geoqueryResults.add(geo);
                }

                @Override
                public void onKeyExited(String s) {

                }

                @Override
                public void onKeyMoved(String s, GeoLocation geoLocation) {

                }

                @Override
                public void onGeoQueryError(DatabaseError databaseError) {

                }

                // Reads igrejas/<key> once. Coordinates come from the GeoFire hit rather than from
                // the record, and they are captured as finals for the async callback.
                public void getEventoCard(int position, String key,double latitude, double longitude, final EventoCardAdapter adapter){
                    final String localkey= key;
                    final double locallatitude=latitude;
                    final double locallongitude=longitude;
                    // Identity of the list active when the request was issued, checked when the
                    // response arrives.
                    final List<EventoCard> requestCards = eventoCards;
                    DatabaseReference eventoLevel1 = databaseRoot.child("igrejas").child(key);
                    eventoLevel1.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A newer loadPlaces has replaced eventoCards, so this response
                            // belongs to an old search. Returning here keeps old churches out of
                            // the new list and off the cleared map.
                            if (requestCards != eventoCards) {
                                return;
                            }
                            // getValue yields null for a missing node. igreja.toString() then
                            // throws, the catch below logs it, and nothing is appended for that
                            // key.
                            Igreja igreja = dataSnapshot.getValue(Igreja.class);
                            try {
                                Log.v("Evento", igreja.toString());
                                // eventoCards, eventos and churchIds grow in step, so index i
                                // refers to the same church in all three.
                                eventoCards.add(new EventoCard(igreja.place_name, "", R.drawable.church,"",igreja.place_adress));
                                eventos.add(new Evento(igreja.place_name, igreja.place_locale, igreja.place_id, igreja.place_adress, 0L,0L,igreja.place_name,igreja.place_web,igreja.place_id,1));
                                churchIds.add(localkey);
                                MarkerOptions marker = new MarkerOptions();
                                marker.position(new LatLng(locallatitude, locallongitude));
                                marker.title(igreja.place_name);
                                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                Marker marker_loc = map.addMarker(marker);
                                markers.add(marker_loc);
                                adapter.notifyDataSetChanged();
                            }catch (Exception ex){
                                Log.v("Evento", ex.getLocalizedMessage());
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

            });
        }
        else{
            try {
                // getView() can be null once the view is gone, which makes Snackbar.make throw;
                // the empty catch absorbs that.
                Snackbar.make(getView(),getString(R.string.sem_internet), Snackbar.LENGTH_LONG).show();
            }catch (Exception ex){

            }
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        backupManager = new BackupManager(getActivity());

        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Reads the "modo" value from the "Options" preferences. Values of 0 or below keep the
        // current theme; 1 or above apply a theme from ThemeUtils before the layout is inflated.
        themeMode = preferences.getInt("modo", 0);
        if ( themeMode >= 1 ){
            getActivity().setTheme(ThemeUtils.getThemeForMode(themeMode,Boolean.FALSE));
        }

        // rootView outlives view recreation. It is detached from its old parent first so that, if
        // inflation fails and the previous view is returned, adding it again doesn't raise the
        // "child already has a parent" error.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_telnolor, container, false);
        } catch (InflateException e) {
            /* keep the previous view if inflation fails */
        }
        Log.v("Mapa", "Eventos");
        try {
            // The permission request is only fired here and not awaited; onMapReady checks the
            // grant again before enabling location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationPermission();
            }
            if (!checkPlayServices()) {
                Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            } else {
                Log.d("onCreate", "Google Play Services available.");
            }
            // Lists start non-null so the result fields exist before the first search runs.
            geoqueryResults = new ArrayList<>();
            this.eventoCards = new ArrayList<>();
            this.eventos = new ArrayList<>();
            this.churchIds = new ArrayList<>();
            emptyText = (TextView) rootView.findViewById(R.id.empty);
            this.databaseRoot = FirebaseDatabase.getInstance().getReference();
            // Both references point at the same GeoFire path; loadPlaces queries geofireRef.
            this.geofireRef = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");
            this.geofireBackupRef = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");


            // The map fragment is nested in this layout, so it is found through the child fragment
            // manager. Its onCreate, onResume, onPause, onLowMemory and onDestroy are forwarded by
            // hand from this fragment's own callbacks.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
            try {
                mapFragment.onCreate(savedInstanceState);
            }
            catch (Exception ex){
                Toast.makeText(getActivity(),"Google Maps problem",Toast.LENGTH_SHORT).show();
            }
            mapFragment.onResume();
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // map stays null until onMapReady runs on this fragment. The camera listeners and the
            // button are only registered there, so they can't reach loadPlaces earlier.
            mapFragment.getMapAsync(this);

        } catch (Exception ex) {
        }
        // Any setup exception is swallowed, so this can return the previous view or null if
        // inflation failed on the first creation.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapFragment != null) {
                mapFragment.onDestroy();
            }
            // Disconnecting ends the client this fragment built in buildGoogleApiClient.
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
        }catch(Exception ex){

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCameraMove() {
        Log.d("onLocationChanged", "The camera is moving.");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapFragment != null){
                mapFragment.onPause();
            }
        }catch (Exception ex){

        }
        try{
            if (googleApiClient != null) {
                // Location updates are removed while paused. onResume requests them again only if
                // no fix has been received yet.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        } catch (Exception ex){

        }
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged", "Camera movement canceled.");
    }

    @Override
    public void onCameraIdle() {
        try {
            LatLng center = map.getCameraPosition().target;
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            // reload once the camera moved a quarter of the visible span
            double radius = (DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest) / 4.0);
            if (DistanceUtils.distanceMeters(center, lastSearchPosition) >= radius) {
                loadPlaces(placeType);
                lastSearchPosition = center;
                // This is still the adapter from the previous search, because loadPlaces only
                // replaces it when the new query is ready. onGeoQueryReady then sets the empty
                // text again for the new results.
                if (churchAdapter != null) {
                    if (churchAdapter.getItemCount() <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            Log.d("onLocationChanged", "Parei o movimento: " + center.latitude);
        }catch (Exception ex){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment != null) {
                mapFragment.onResume();
            }
            // Re-runs onConnected to request updates again after onPause removed them, but only
            // while no fix has arrived. After the first fix, resuming requests nothing.
            if (googleApiClient != null && googleApiClient.isConnected() && lastLocation == null) {
                onConnected(null);
            }
        }catch(Exception ex){

        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only logs which kind of action started the camera move.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("onLocationChanged","The user gestured on the map.");
        } else if (i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("onLocationChanged","The user tapped something on the map.");
        } else if (i == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("onLocationChanged","The app moved the camera.");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("onLocationChanged", "Connectei");
        try {
            locationRequest = LocationRequest.create();
            // Asks for a fix every 10 s, and at most every 5 s, with balanced power accuracy.
            // Without the fine-location grant, no updates are requested and searches start only
            // from camera idle or the button.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (ContextCompat.checkSelfPermission(this.getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                Log.d("onLocationChanged", "Connectei 2");
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged","entered");

        // lastLocation being non-null is what stops onResume from re-requesting updates.
        lastLocation = location;
        if (currentMarker != null) {
            currentMarker.remove();
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        LatLng latLng = new LatLng(location.getLatitude() , location.getLongitude());
        // Setting lastSearchPosition to the fix means that, when the zoom animation ends,
        // onCameraIdle sees almost no movement and doesn't reload again.
        lastSearchPosition = latLng;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(12));
        // moveCamera takes effect immediately, so the query centres on the fix. The radius,
        // however, comes from the region visible before the zoom animation to level 12 finishes.
        loadPlaces(placeType);
        Log.d("onLocationChanged",String.format("latitude:%.3f longitude:%.3f",latitude,longitude));
        if (googleApiClient != null) {
            // Updates stop after the first fix, so only one fix drives the automatic search; later
            // reloads come from camera moves or the button.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            Log.d("onLocationChanged","Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapFragment != null) {
                // Forwarded by hand, like the other lifecycle calls of the nested map fragment.
                mapFragment.onLowMemory();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // On M and above the grant is checked at runtime. Without it, no client and no camera
        // listeners are set, leaving the button as the only way to load. Below M, location is set
        // up unconditionally.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                map.setOnCameraIdleListener(this);
                map.setOnCameraMoveStartedListener(this);
                map.setOnCameraMoveListener(this);
                map.setOnCameraMoveCanceledListener(this);
                map.setMyLocationEnabled(true);
            } else {
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
            map.setOnCameraIdleListener(this);
            map.setOnCameraMoveStartedListener(this);
            map.setOnCameraMoveListener(this);
            map.setOnCameraMoveCanceledListener(this);
            map.setMyLocationEnabled(true);
        }
        // recyclerView is assigned in this same call, before any later client or camera callback
        // can reach onGeoQueryReady, which sets an adapter on it.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        myLocationButton = (ImageButton) rootView.findViewById(R.id.button_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads around the current camera centre but leaves lastSearchPosition
                // unchanged, so the idle threshold is still measured from the previous search
                // point.
                loadPlaces(placeType);
            }
        });
    }
}
