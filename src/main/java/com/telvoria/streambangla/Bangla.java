/*
 * Shows a grid of TV channels read from one Volley GET of a JSON feed, and opens Display with the
 * chosen channel's stream URL, passed through the static Display.Video_url. Three Firebase value
 * listeners drive the ads: one writes an app id into a metaData bundle, one rebuilds the banner,
 * and one loads an interstitial that a tile click shows before the player opens. mInterstitialAd
 * is shared between the load callback and the click handler, and null there means no ad is ready.
 * onCreate creates the listeners and the request queue, and onDestroy releases them, so it relies
 * on all of them having been set.
 */
package com.telvoria.streambangla;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bangla extends AppCompatActivity {

    GridView gridview;
    /**
     * Holds one map per channel, with keys "Channel_Name", "Channel_Url" and "Image_Url". The
     * response listener fills it, and ChannelAdapter reads it by position.
     */
    ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
    /**
     * Holds the map being built in the response loop; a new map is made for each element, so the
     * list entries never share one.
     */
    HashMap<String,String> hashMap;
    ProgressBar progressbar;
    /**
     * Last banner unit id read from the banner node, overwritten on each change.
     */
    String bannerUnitId;
    String adsAppId;
    /**
     * The interstitial ad.
     */
    private InterstitialAd mInterstitialAd;
    FirebaseDatabase database=FirebaseDatabase.getInstance();
    /**
     * Last interstitial unit id read from the database node; it is passed to loadInterstitial on
     * every change of that node.
     */
    private String interstitialUnitId;
    /**
     * The database nodes that appid, fireAds and setads watch, and their listeners, which onDestroy
     * removes.
     */
    Firebase appidRef, bannerRef, adsRef;
    ValueEventListener appidListener, bannerListener, adsListener;
    RequestQueue queue;
    /**
     * The three ad listeners are registered before the views are looked up, and the channel
     * request is queued last, so the grid fills only when the response arrives.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangla);
        /*----------------firebase (App id)-------------*/
        String App_id="https://tv-channels-default-rtdb.example/Appid";
        appid(App_id);
        // The completion callback is empty, so the ad loads started by the listeners do not wait
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        /*----------------firebase (call on_click ads )-------------*/
        String Interstitial_id="https://tv-channels-default-rtdb.example/interstitial";
        setads(Interstitial_id);
     /*----------------firebase (Banner ads)-------------*/
        String Banner="https://tv-channels-default-rtdb.example/banner";
       fireAds(Banner);
        gridview = findViewById ( R.id.gridview );
        progressbar=findViewById(R.id.progressbar);
        // A GET with no body; Volley delivers both listeners on the main thread, so they can
        // change views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://tv-channels.example/database/channel.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse( JSONObject response) {
                // Hidden before parsing, so a malformed feed also leaves the spinner off.
                progressbar.setVisibility(View.GONE);
                try {
                    // The feed must hold an array under "Bangla_Channel", and each element needs
                    // all three string keys: getString throws on a missing key and jumps to the
                    // catch. For example, if element 3 lacks image_url, elements 0 to 2 stay in
                    // arrayList but the adapter is never set, so the grid stays empty.
                    JSONArray data = response.getJSONArray("Bangla_Channel");
                    for (int i = 0; i<data.length();i++){
                        JSONObject jsonObject=data.getJSONObject(i);
                        String channel_name= jsonObject.getString("channel_name");
                        String channel_url= jsonObject.getString("channel_url");
                        String image_url= jsonObject.getString("image_url");
                        hashMap=new HashMap<>();
                        hashMap.put("Channel_Name",channel_name);
                        hashMap.put("Channel_Url",channel_url);
                        hashMap.put("Image_Url",image_url);
                        arrayList.add(hashMap);

                    }
                    // Set once after the loop, so getCount sees the whole list from the first
                    // layout.
                    gridview.setAdapter(new ChannelAdapter());
                    progressbar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A parse failure is only logged, with no message to the user, unlike the
                    // network error path.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On an error the progress bar is hidden and a message says that the feed did not load.
            @Override
            public void onErrorResponse( VolleyError error) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(Bangla.this, R.string.feed_error, Toast.LENGTH_LONG).show();
            }
        });
        // Kept in a field so onDestroy can stop it.
        queue= Volley.newRequestQueue(Bangla.this);
        queue.add(request);

    }

    @Override
    protected void onDestroy () {
        // Without these removals, later node changes would still call back into this destroyed
        // activity and load ads for it.
        appidRef.removeEventListener(appidListener);
        bannerRef.removeEventListener(bannerListener);
        adsRef.removeEventListener(adsListener);
        queue.stop();
        super.onDestroy();
    }

    /**
     * Reads arrayList by position. getItem and getItemId return null and 0 because clicks are
     * handled on each tile's image, not through the grid's item callbacks.
     */
    private  class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount () {
            return arrayList.size ();
        }

        @Override
        public Object getItem ( int position ) {
            return null;
        }

        @Override
        public long getItemId ( int position ) {
            return 0;
        }

        @Override
        public View getView ( int position, View convertview, ViewGroup viewGroup ) {
            // A new view is inflated on every call and convertview is ignored, so each scroll
            // builds fresh views and click listeners.
            View view = getLayoutInflater ().inflate ( R.layout.item_layout, null );

            ImageView imageView = view.findViewById ( R.id.imageid );
            TextView textView = view.findViewById ( R.id.textview );
            HashMap<String,String>  hashMap= arrayList.get ( position );
            String name = hashMap.get ( "Channel_Name" );
            String url =hashMap.get ( "Channel_Url" );
            String image=hashMap.get ( "Image_Url" );
            textView.setText ( name );
            // Picasso loads the image off the main thread, scales it to 110 by 90 pixels and sets
            // it when ready.
            Picasso.get().load(image).resize(110,90).into(imageView);
            imageView.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View view ) {
                    // With an ad ready, the player opens only after the ad is dismissed; otherwise
                    // it opens at once. Both paths call setads again to request a fresh
                    // interstitial.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(Bangla.this);
                       mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Code to be executed when the interstitial ad is closed.
                                        super.onAdDismissedFullScreenContent();
                                        Intent intent = new Intent ( Bangla.this, Display.class );
                                        startActivity ( intent );
                                        // startActivity returns before Display is created, and
                                        // Display reads Video_url in its onCreate, so setting it
                                        // after the call still reaches the new screen; url is the
                                        // value captured in this getView call.
                                        Display.Video_url = url;
                                        // A shown interstitial is cleared, and another one is
                                        // requested. Each setads call replaces the listener of
                                        // the call before, so a later change triggers one load.
                                        mInterstitialAd = null;
                                        String Interstitial_id="https://tv-channels-default-rtdb.example/interstitial";
                                        setads(Interstitial_id);
                                    }
                                });
                    } else {
                            Intent intent = new Intent ( Bangla.this, Display.class );
                            startActivity ( intent );
                            // Same step as in the dismiss callback: startActivity does not create
                            // Display before this assignment runs.
                            Display.Video_url = url;
                            String Interstitial_id="https://tv-channels-default-rtdb.example/interstitial";
                            // The new listener receives the node's current value first, which
                            // starts a new interstitial load even though the node has not changed.
                            setads(Interstitial_id);
                    }

                }
            } );

            return view;
        }
    }

    /**
     * Stores the node's string in adsAppId and puts it under the ads APPLICATION_ID key of the
     * metaData bundle returned here. A null metaData is absorbed by the NullPointerException
     * catch.
     */
    public void appid(String App_id){
        // The context must be set before a Firebase reference is created; each of the three
        // registration methods does this.
        Firebase.setAndroidContext(this);
        appidRef=new Firebase(App_id);
        appidListener=appidRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read as a String each time the node changes; a write later in the
                // session runs this again.
                adsAppId=snapshot.getValue(String.class);
                try {
                    ApplicationInfo applicationInfo =getPackageManager()
                            .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    applicationInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", adsAppId);
                } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                }
            }

            // Cancellation is ignored, so the last app id stays in place.
            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }


    /**
     * Creates a new AdView with the node's unit id on every change of the node, starts loading it
     * and shows it in banner_Container in place of the one before.
     */
    public void fireAds(String Banner){
        Firebase.setAndroidContext(this);
        bannerRef=new Firebase(Banner);
        bannerListener=bannerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                bannerUnitId=snapshot.getValue(String.class);
                // A new AdView per change; the removeAllViews below drops the previous one from
                // the container.
                AdView mAdView=new AdView(Bangla.this);
                mAdView.setAdUnitId(bannerUnitId);
                mAdView.setAdSize ( AdSize.SMART_BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
                // The container is looked up inside the callback, so this method needs no view
                // fields set beforehand.
                ViewGroup banner=findViewById(R.id.banner_Container);
                banner.removeAllViews();
                banner.addView(mAdView);
            }

            // Cancellation is ignored and the current banner stays shown.
            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }
    /*-------Interstitial ads-------------*/

    public void setads(String Interstitial_id){
        Firebase.setAndroidContext(this);
        // Removes the previous listener before the fields are replaced, so only one listener stays
        // on the node; on the first call adsListener is null and this is skipped. adsRef and
        // adsListener are always set together.
        if (adsListener != null) {
            adsRef.removeEventListener(adsListener);
        }
        adsRef=new Firebase(Interstitial_id);
        adsListener=adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                interstitialUnitId=snapshot.getValue(String.class);
                loadInterstitial(interstitialUnitId);
            }
            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }

 /**
  * The parameter shadows the field of the same name. Each load's callback overwrites
  * mInterstitialAd, so when loads overlap the one that finishes last decides what a click shows.
  */
 private void loadInterstitial( String interstitialUnitId){
     AdRequest adRequest = new AdRequest.Builder().build();

     InterstitialAd.load( Bangla.this,interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {
         @Override
         public void onAdLoaded(InterstitialAd interstitialAd) {
             super.onAdLoaded(interstitialAd);
              mInterstitialAd=interstitialAd;
         }

         @Override
         public void onAdFailedToLoad ( LoadAdError loadAdError ) {
             super.onAdFailedToLoad ( loadAdError );
             // A failed load clears any older ad, so the next click goes straight to the player.
             mInterstitialAd=null;
         }
     } );
 }

}
