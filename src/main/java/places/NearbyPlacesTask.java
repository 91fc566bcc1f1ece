/*
 * Downloads a places response off the main thread and shows it on a map and in a list.
 * doInBackground takes the map, URL, RecyclerView and Context, stores them in fields and fetches
 * the URL body with UrlDownloader. onPostExecute runs on the main thread, parses that body with
 * PlacesParser and hands the place maps to showPlaces. showPlaces adds one marker per place,
 * builds a matching list row for each, and links each row click to its marker, so it relies on the
 * fields set in the background step.
 */
package places;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.PersonAdapter;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Person;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// AsyncTask<Parameters,Progress,Results>
public class NearbyPlacesTask extends AsyncTask<Object, String, String> {

    /**
     * Response body, left null when the download or the argument casts fail.
     */
    String result;
    GoogleMap map;
    String url;

    private RecyclerView recyclerView;
    private List<Person> places;
    Context context;
    // Places parsed from the JSON response
    List<HashMap<String, String>> placeList;



    // Adds a marker for each place and fills the list with them
    private void showPlaces(List<HashMap<String, String>> nearbyPlacesList){
        // A fresh list on each call, so rows from an earlier result are dropped.
        this.places = new ArrayList<Person>();

        Resources res = context.getResources();
        // Decoded once and reused as the icon for every marker.
        Bitmap m = BitmapFactory.decodeResource(res, R.drawable.marca);

        // Keyed by loop index, which matches the adapter position because each place row is added
        // in the same iteration as its marker.
        final HashMap<Integer, Marker> markers = new HashMap<Integer, Marker>();

        for(int i = 0; i < nearbyPlacesList.size(); i++) {
            Log.d("maps", "Entered into showing locations");
            MarkerOptions markerOptions = new MarkerOptions();
            HashMap<String, String> googlePlace = nearbyPlacesList.get(i);

            // A missing or non-numeric coordinate throws here, ending the loop before the adapter
            // is set; onPostExecute catches and logs the exception.
            double lat = Double.parseDouble(googlePlace.get("lat"));
            double lng = Double.parseDouble(googlePlace.get("lng"));
            String placeName = googlePlace.get("place_name");
            String vicinity = googlePlace.get("vicinity");
            this.places.add(new Person(placeName, vicinity, R.drawable.marca));

            markerOptions.position(new LatLng(lat, lng));
            markerOptions.title(placeName);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(m));
            Marker marcador = map.addMarker(markerOptions);
            marcador.getId();
            markers.put(i, marcador);

            // Sets only the zoom level, once per place; the camera target is not moved here.
            map.animateCamera(CameraUpdateFactory.zoomTo(15.0F));
        }
        PersonAdapter personAdapter = new PersonAdapter(this.places,
                context, new PersonAdapter.PersonClickListener() {
            @Override public void onItemClick(View view, int position) {
                try{
                    // A position with no marker gives null, and the resulting exception is
                    // swallowed, so the click does nothing.
                    Marker m = markers.get(position);
                    map.moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                    m.showInfoWindow();
                }catch (Exception e){

                }
            }
        });

        // The list appears only after every place has been parsed and marked.
        this.recyclerView.setAdapter(personAdapter);
    }

    /**
     * Expects objects in the order map, url, recyclerView, context; a missing or mistyped argument
     * is logged and result stays null.
     */
    @Override
    protected String doInBackground(Object... objects) {
        try{
            Log.d("GetNearbyPlacesData", "doInBackground entered");
            map = (GoogleMap)objects[0];
            url = (String)objects[1];
            recyclerView = (RecyclerView)objects[2];
            context = (Context)objects[3];
            UrlDownloader downloadUrl = new UrlDownloader();
            // downloadUrl rethrows any failure as an IOException, which the catch below logs.
            result = downloadUrl.downloadUrl(url);
            Log.d("GooglePlacesReadTask", "doInBackground Exit");
        }catch(Exception e){
            Log.e("GetNearbyPlacesData", "doInBackground failed", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("maps", "onPostExecute Entered");
        try{
            // Cleared first so that a failed parse leaves no list from an earlier run.
            placeList = null;
            PlacesParser placesParser = new PlacesParser();
            placeList = placesParser.parse(result);
            showPlaces(placeList);
            Log.d("maps", "onPostExecute Exit");
        }catch(Exception e){
            Log.e("maps", "onPostExecute failed", e);
        }
    }

}
