/*
 * Shows events stored in Firebase as map markers near the map's camera center, with a matching
 * card list below the map. onCreateView sets up the Firebase references and asks for the map.
 * onMapReady wires the camera listeners and builds the location client, and onConnected starts
 * location updates. The first fix centers the camera, loads events and stops the updates, and
 * later camera stops reload events once the center has moved far enough. loadPlaces runs a GeoFire
 * radius query, reads each found event, and appends to four lists (cards, events, keys, markers)
 * that must stay index-aligned for list clicks to open the right event.
 */
package app.telnolor;

import android.Manifest;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity;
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

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own map, location-client and camera listener, so each callback runs against this
 * fragment's shared fields; map is null until onMapReady, and the location client is only built
 * from there.
 */
public class EventMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        LocationListener{

    SupportMapFragment mapFragment;
    View rootView;
    /**
     * Coordinates of the last location fix, written only by onLocationChanged.
     */
    double currentLat, currentLng;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    Location currentLocation;
    Marker currentMarker;
    private int searchRadius = 1000;
    /**
     * Passed to loadPlaces by the location fix, the camera-idle reload and the recenter button.
     */
    private String placeType = "church";
    ImageButton recenterButton;
    /**
     * Raw GeoFire hits of the current query; onKeyEntered appends to it, and loadPlaces replaces
     * it with a fresh list each time.
     */
    ArrayList<Geoqueryout> geoResults;


    /**
     * These four lists are parallel: entry i of each describes the same event, because loadEvent
     * appends to all of them in one block.
     */
    private List<EventoCard> eventCards;
    private List<Marker> markers;
    private List<Evento> events;
    private List<String> eventKeys;

    /**
     * Set in onMapReady; loadPlaces and onCameraIdle dereference it, so they are only reached once
     * it exists.
     */
    private GoogleMap map;
    private RecyclerView recyclerView;
    EventoCardAdapter adapter;
    TextView emptyView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The root is used for event details under "eventos", eventsGeoRef for GeoFire positions.
     */
    private DatabaseReference databaseRoot, eventsGeoRef, churchesGeoRef;
    private SharedPreferences Pref;
    private SharedPreferences.Editor Peditor;
    private BackupManager bm;
    /**
     * Theme mode read from the "Options" preferences; 0 or less leaves the activity theme
     * unchanged.
     */
    Integer modo;
    /**
     * Camera center at the last reload, the origin for onCameraIdle's distance test.
     */
    LatLng lastCenter;
    /**
     * Newest GeoFire query; event reads started by an older query compare against it and drop
     * their results.
     */
    GeoQuery geoQuery;

    /**
     * Returns true only when the availability check reports SUCCESS; on a user-resolvable error it
     * also shows the platform's error dialog with request code 0, and in every failing case
     * returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(result)) {
                Dialog errorDialog = apiAvailability.getErrorDialog(getActivity(), result, 0);
                errorDialog.show();

            }
            return false;
        }
        return true;
    }

    public EventMapFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
    }

    /**
     * Packs the two strings into the argument bundle so they survive fragment re-creation;
     * onCreate reads them back under the same keys.
     */
    public static EventMapFragment newInstance(String param1, String param2) {
        EventMapFragment fragment = new EventMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the view and starts the map setup; the result is returned even if a later step
     * throws, since the outer catch swallows every exception.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        bm = new BackupManager( getActivity());
        Pref = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        Peditor = Pref.edit();
        modo = Pref.getInt("modo", 0);
        // The theme is set before inflation so the inflated views pick it up.
        if (modo >= 1) getActivity().setTheme(ThemeUtils.getThemeForMode(modo,false));

        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated in its place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // An InflateException is swallowed here, leaving rootView at whatever value it had before.
        try {
            rootView = inflater.inflate(R.layout.event_map_fragment, container, false);
        } catch (InflateException e) {

        }

        Log.v("Mapa", "Eventos");

        try {
            //ensure permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationPermission();
            }

            // The result only decides which message is logged; setup continues either way.
            if (!checkPlayServices()) {
                Log.d("onCreate", "Finishing test case since Google Play Services are not available");


            } else {
                Log.d("onCreate", "Google Play Services available.");
            }
            // Fresh lists, so loadPlaces and the event reads never append to a null list.
            geoResults = new ArrayList<>();

            eventCards = new ArrayList<>();
            events= new ArrayList<>();
            eventKeys= new ArrayList<>();

            //TextView Empty
            emptyView =  rootView.findViewById(R.id.empty_view);

            //Firebase
            databaseRoot = FirebaseDatabase.getInstance().getReference();
            eventsGeoRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
            churchesGeoRef = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");


            // The map is a child fragment declared in the inflated layout, so the lookup goes
            // through the child fragment manager.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_event);

            try {
                // Lifecycle calls are forwarded by hand to the map fragment here and in onResume,
                // onPause, onLowMemory and onDestroy.
                mapFragment.onCreate(savedInstanceState);
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Google Maps problem", Toast.LENGTH_SHORT).show();
            }
            mapFragment.onResume();

            try{
                MapsInitializer.initialize(getActivity().getApplicationContext());
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returns at once; onMapReady runs later with the map.
            mapFragment.getMapAsync(this);
        }
        catch (Exception ex){
        }

        return rootView;


    }

    /**
     * Disconnecting the client and removing query listeners stops location and GeoFire callbacks
     * from reaching this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiClient != null) apiClient.disconnect();
        if (geoQuery != null) geoQuery.removeAllListeners();
        try {
            if (mapFragment!=null)
                mapFragment.onDestroy();
        } catch (Exception ex) {

        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCameraMove(){
        Log.d("onLocationChanged", "The camera is moving.");
    }
    /**
     * Location updates are removed while paused; they are not requested again in onResume, only on
     * a new client connection.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapFragment!=null)
                mapFragment.onPause();
        } catch (Exception ex) {

        }
        try {
            if (apiClient!=null)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception ex) {

        }
    }
    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged", "Camera movement canceled.");
    }
    /**
     * Reloads when the camera has moved at least a quarter of the visible diagonal since the last
     * reload. Example: an 8,000 m diagonal gives a 2,000 m threshold, so a 2,500 m move reloads
     * and a 1,500 m move does not. Any exception, such as one raised before the first fix sets
     * lastCenter, is swallowed and the camera stop is ignored.
     */
    @Override
    public void onCameraIdle() {
        try {
            LatLng newcamPos = map.getCameraPosition().target;
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

            double distance0 = DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest) / 4;
            double distanceM= DistanceUtils.distanceMeters(newcamPos, lastCenter);
            if (distanceM >= distance0) {
                loadPlaces(placeType);
                // The origin moves only when a reload happens, so many small pans add up until
                // they pass the threshold.
                lastCenter= newcamPos;

                    // This reads the adapter as it stands now, before the new query's results
                    // arrive; onGeoQueryReady sets the empty view again once they do.
                    if(adapter!=null) {
                        if(adapter.getItemCount()>0) emptyView.setVisibility(View.INVISIBLE);
                        else emptyView.setVisibility(View.VISIBLE);
                    }

            }
        Log.d("onLocationChanged", "Parei o movimento: "+newcamPos.latitude);

        }catch (Exception ex){}
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment!=null)
                mapFragment.onResume();
        } catch (Exception ex
        ) {

        }
    }
    /**
     * Only logs which kind of camera move began.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("onLocationChanged", "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("onLocationChanged", "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("onLocationChanged", "The app moved the camera.");
        }
    }
    /**
     * Handles the first fix after connection: it records the position, makes it the reload origin,
     * centers and zooms the camera to level 12, loads events there and then stops updates, so
     * later fixes do not pull the camera away from where the user pans.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", "entered");

        currentLocation = location;

        // Any previous position marker is removed before the new fix is handled.
        if (currentMarker != null) {
            currentMarker.remove();
        }

        currentLat = location.getLatitude();
        currentLng = location.getLongitude();

        //Current location marker options
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        lastCenter= latLng;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));




        //move map camera
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // The move happens before loadPlaces, which reads the camera target and visible bounds to
        // build its query.
        map.animateCamera(CameraUpdateFactory.zoomTo(12));

        //show place
        loadPlaces(placeType);
        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", currentLat, currentLng));

        //stop location updates
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");

    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapFragment!=null)
                mapFragment.onLowMemory();
        } catch (Exception ex) {

        }
    }

    /**
     * Stores the map and, only when the location permission is held (or the API is below 23),
     * registers the camera listeners, enables the my-location layer and builds the location
     * client; without permission it asks for it and the camera and location wiring is skipped in
     * this call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                map.setOnCameraIdleListener(this);
                map.setOnCameraMoveStartedListener(this);
                map.setOnCameraMoveListener(this);
                map.setOnCameraMoveCanceledListener(this);
                map.setMyLocationEnabled(true);
            }
            else{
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

        //init recyclerview
        recyclerView =  rootView.findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        //init recenter button
        recenterButton = rootView.findViewById(R.id.recenter_button);
        recenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reloads around the current camera center, not the device position.
               loadPlaces(getPlaceType(EventMapFragment.this));
            }
        });

    }

    /**
     * Any existing client is disconnected first so only one is connected; connect() leads to
     * onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        if (apiClient != null) apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(getActivity()).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();

        apiClient.connect();
    }

    /**
     * Returns true only if fine location is already granted; otherwise it requests it with code 99
     * and returns false. Both branches send the same request, so the rationale check changes
     * nothing here.
     */
    public boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission( getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        }
        else {
            return true;
        }
    }



    /**
     * Asks for updates every 10 s, at most every 5 s, at balanced power; the permission is checked
     * again because the call needs it, and onLocationChanged removes the updates after the first
     * fix.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("onLocationChanged", "Connectei");
        try {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,locationRequest,this);
                Log.d("onLocationChanged", "Connectei 2");
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * True only when an active network reports connected or connecting; a null network or any
     * exception gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        } catch (Exception ex) {
        }
        return isAvailable;
    }

    //Firebase query local
    protected void loadPlaces(final String placeType) {
        Log.d("onLocationChanged", "loadPlaces called");


        map.clear();
        geoResults = new ArrayList<>();
        eventCards= new ArrayList<>();
        events= new ArrayList<>();
        eventKeys= new ArrayList<>();


        //Distancia pro raio
        if (isNetworkAvailable()) {
            // The radius is half the visible diagonal converted to km, clamped to 10: a 8,000 m
            // diagonal gives 8000/2000 = 4.0 km, a 30,000 m diagonal gives 15 and is cut to 10.
            LatLng position = map.getCameraPosition().target;
            GeoFire geofire = new GeoFire(eventsGeoRef);
            // Markers are reset only on this path; map.clear() above has already removed the old
            // ones from the map.
            markers = new ArrayList<>();
            LatLngBounds bounds = this.map.getProjection().getVisibleRegion().latLngBounds;
            double raio= DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest)/2000.0;
            if (raio >= 10.0) raio=10.0;
            if (raio < 0.0) raio=10.0;

            GeoLocation geoLocation = new GeoLocation(position.latitude, position.longitude);
            // Detaching the previous query stops its hits from landing in the new geoResults.
            if (geoQuery != null) geoQuery.removeAllListeners();
            geoQuery = geofire.queryAtLocation(geoLocation, raio);
            // Captured so each event read can tell whether its query is still the newest one.
            final GeoQuery currentQuery = geoQuery;
            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(@NonNull String key, @NonNull GeoLocation location) {
                    Geoqueryout dados = new Geoqueryout();
                    dados.key=key;
                    dados.lat=location.latitude;
                    dados.lon=location.longitude;
                    geoResults.add(dados);
                }

                @Override
                public void onKeyExited(@NonNull String key) {
                }

                @Override
                public void onKeyMoved(@NonNull String key, @NonNull GeoLocation location) {
                }

                @Override
                public void onGeoQueryReady() {
                    adapter =  new EventoCardAdapter(getEventCards(EventMapFragment.this), getActivity(), new EventoCardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                            Log.v("Evento", String.valueOf(position));
                            try {
                                Marker marker = (Marker) getMarkers(EventMapFragment.this).get(position);
                                getMap(EventMapFragment.this).moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                marker.showInfoWindow();
                                Evento evento = (Evento) getEvents(EventMapFragment.this).get(position);
                                String key = (String) getEventKeys(EventMapFragment.this).get(position);
                                Intent showingevento = new Intent(getActivity(), ShowEventActivity.class);
                                Bundle b = new Bundle();
                                b.putLong("dataini", evento.dataini);
                                b.putLong("datafim", evento.datafim);
                                b.putString("key", key);
                                b.putString("desc", evento.desc);
                                b.putString("nome", evento.nome);
                                b.putString("endereco", evento.endereco);
                                b.putString("igreja", evento.place_name);
                                b.putString("url_image", evento.url_image);
                                b.putString("uid", evento.uid);
                                b.putString("place_id", evento.place_id);
                                b.putDouble("latitude", marker.getPosition().latitude);
                                b.putDouble("longitude", marker.getPosition().longitude);
                                b.putInt("freq", evento.freq);
                                showingevento.putExtras(b);
                                startActivity(showingevento);
                            }
                            catch (Exception ex) {
                                Log.v("Evento: ",ex.getMessage());
                            }
                        }
                    });
                    // The adapter is set before the reads start, so each read's
                    // notifyDataSetChanged refreshes what is already shown.
                    getRecyclerView(EventMapFragment.this).setAdapter(adapter);
                    for (int i=0;i<geoResults.size();i++){
                        loadEvent(i, geoResults.get(i).key, geoResults.get(i).lat, geoResults.get(i).lon, adapter);
                    }

                    // Decided by the raw hit count, before any event is filtered out by date.
                    if(geoResults.size()>0) emptyView.setVisibility(View.INVISIBLE);
                    else emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onGeoQueryError(@NonNull DatabaseError error) {

                }

                // Reads eventos/<geoKey> once and, if the event passes the filters, appends it to
                // all lists at the same position. A null event or any parse error is swallowed, so
                // that hit simply adds no entry.
                public void loadEvent(int i, String geoKey, double lat, double lon, EventoCardAdapter adapter){
                    getDatabaseRoot(EventMapFragment.this).child("eventos").child(geoKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            Evento evento = dataSnapshot.getValue(Evento.class);
                            try {
                                String d1;
                                // For freq 1 the shown start is the next date with the stored
                                // start's weekday, at its hour and minute. Example: today Tuesday
                                // (3), event Saturday (7) adds 4 days; today Friday (6), event
                                // Monday (2) adds 7-(6-2) = 3 days; the same weekday adds 0 even
                                // if that hour has already passed.
                                if (evento.freq==1) {
                                    Date dDATAI = new Date(evento.dataini);
                                    Date dDATAF = new Date(evento.datafim);

                                    // Move to the next occurrence of the event's weekday, keeping its time
                                    Calendar now = Calendar.getInstance();
                                    int dia_hoje = now.get(Calendar.DAY_OF_WEEK);
                                    Calendar r1 = Calendar.getInstance();
                                    r1.setTime(dDATAI);
                                    int dia_evento = r1.get(Calendar.DAY_OF_WEEK);
                                    if (dia_hoje <= dia_evento) {
                                        now.add(Calendar.DAY_OF_MONTH, dia_evento - dia_hoje);
                                    } else {
                                        now.add(Calendar.DAY_OF_MONTH, 7-(dia_hoje-dia_evento));
                                    }
                                    now.set(Calendar.MINUTE, r1.get(Calendar.MINUTE));
                                    now.set(Calendar.HOUR_OF_DAY, r1.get(Calendar.HOUR_OF_DAY));
                                    // The time zone is set after the fields, so the fields already
                                    // set keep the device zone's meaning.
                                    now.setTimeZone(r1.getTimeZone());


                                    SimpleDateFormat f1 = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f9 = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f11 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());

                                    // Inside the current month the start shows day and weekday,
                                    // otherwise day/month and weekday; the stored end's time is
                                    // appended.
                                    d1 = (ThemeUtils.isSameMonth(new Date(), now.getTime())?
                                            f1.format(now.getTime())
                                            :f9.format(now.getTime()))
                                            +f11.format(dDATAF);
                                }
                                else {
                                    Date dDATAI = new Date(evento.dataini);
                                    Date dDATAF = new Date(evento.datafim);

                                    SimpleDateFormat f1 = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f9 = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f11 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f12 = new SimpleDateFormat(" - dd EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat f13 = new SimpleDateFormat(" - dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    // Same-day events append only the end time; otherwise the full
                                    // end date is appended, using the short form when the start
                                    // falls in the current month.
                                    d1 = (ThemeUtils.isSameMonth(new Date(), dDATAI)?
                                            f1.format(dDATAI)
                                            :f9.format(dDATAI))
                                            +(ThemeUtils.isSameDay(dDATAI, dDATAF)?
                                            f11.format(dDATAF)
                                            :(ThemeUtils.isSameMonth(new Date(), dDATAI))?
                                            f12.format(dDATAF)
                                            :f13.format(dDATAF));
                                }

                                Calendar cal = Calendar.getInstance();
                                // 12 h = 43,200,000 ms, so an event that started up to 12 hours
                                // ago still shows.
                                long ldataactual = cal.getTimeInMillis() - 12L * 60L * 60L * 1000L; // Current time minus 12h in miliseconds

                                // Results from a superseded query are dropped. Non-recurring
                                // events need a start within the last 12 hours or later; freq 1
                                // events always pass.
                                if (currentQuery == geoQuery && (evento.dataini >= ldataactual || evento.freq==1)) {
                                    Log.v("Evento", String.valueOf(i) + " E");

                                    // Card, event, key and marker are appended together in this
                                    // order so index i matches across all four lists.
                                    getEventCards(EventMapFragment.this).add(new EventoCard(evento.nome, d1, R.drawable.church, evento.place_name, evento.endereco));
                                    Evento e=new Evento(evento.nome, evento.desc, evento.uid, evento.endereco, evento.dataini, evento.datafim, evento.place_name, evento.url_image, evento.place_id, evento.freq);
                                    getEvents(EventMapFragment.this).add(e);
                                    getEventKeys(EventMapFragment.this).add(geoKey);

                                    MarkerOptions markerOptions = new MarkerOptions();

                                    markerOptions.position(new LatLng(lat, lon));

                                    markerOptions.title(evento.nome);

                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                    Marker marker = getMap(EventMapFragment.this).addMarker(markerOptions);
                                    getMarkers(EventMapFragment.this).add(marker);
                                    // Each completed read refreshes the whole list.
                                    adapter.notifyDataSetChanged(); //att recyclerview
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) { }
                    });
                }
            });
            } else {
            // Without a network nothing is queried; the map and lists stay cleared, and the
            // message is skipped if the view is gone.
            try{
                Snackbar.make(getView(), getString(R.string.sem_internet), Snackbar.LENGTH_LONG).show();
            }catch (Exception ex){
            }
        }

    }

    /**
     * Static accessors that the anonymous listeners use to reach this fragment's private state.
     */
    static DatabaseReference getDatabaseRoot(EventMapFragment eventMapFragment) {
        return eventMapFragment.databaseRoot;
    }
    static List getMarkers(EventMapFragment eventMapFragment) {
        return eventMapFragment.markers;
    }
    static GoogleMap getMap(EventMapFragment eventMapFragment) {
        return eventMapFragment.map;
    }
    static List getEventCards(EventMapFragment eventMapFragment) {
        return eventMapFragment.eventCards;
    }
    static List getEvents(EventMapFragment eventMapFragment) {
        return eventMapFragment.events;
    }
    static List getEventKeys(EventMapFragment eventMapFragment) {
        return eventMapFragment.eventKeys;
    }
    static RecyclerView getRecyclerView(EventMapFragment eventMapFragment) {
        return eventMapFragment.recyclerView;
    }
    static String getPlaceType(EventMapFragment eventMapFragment) {
        return eventMapFragment.placeType;
    }

}
