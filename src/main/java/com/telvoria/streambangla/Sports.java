/*
 * Shows a grid of sports channels fetched as JSON over HTTP and opens the tapped channel in
 * Display, with ad settings read from Firebase. onCreate registers three Firebase value listeners
 * (app id, interstitial unit and banner unit), then queues a Volley GET whose response fills
 * arrayList and attaches ChannelAdapter. The banner and the interstitial are rebuilt whenever
 * their database values change. A tap shows a loaded interstitial and opens Display once it is
 * dismissed, or opens Display at once if no ad is loaded. onDestroy detaches the listeners and
 * stops the queue, so it relies on onCreate having set them.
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

import androidx.annotation.NonNull;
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

public class Sports extends AppCompatActivity {

    GridView gridview;
    ProgressBar progressbar;
    FirebaseDatabase database=FirebaseDatabase.getInstance();
    /**
     * Scratch map reassigned for each parsed channel; each row added to arrayList is a fresh map,
     * so earlier rows are not overwritten.
     */
    HashMap<String,String>hashMap;
    /**
     * Channel rows in feed order, each with the keys Channel_Name, Channel_Url and Image_Url;
     * ChannelAdapter reads positions straight from this list.
     */
    ArrayList<HashMap<String,String>>arrayList=new ArrayList<>();
    /**
     * Holds a loaded interstitial, or null before any load, after a failed load, or once one has
     * been dismissed; the click handler branches on this.
     */
    private InterstitialAd mInterstitialAd;
    private String interstitialUnitId;
    String adsAppId;
    String bannerUnitId;
    /**
     * The database nodes that appid, fireAds and setads watch, and their listeners, which onDestroy
     * removes.
     */
    Firebase appidRef, bannerRef, adsRef;
    ValueEventListener appidListener, bannerListener, adsListener;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);

        // These three registrations run before the feed request and assign the refs and listeners
        // synchronously, so onDestroy can detach them even if no database value ever arrives.
        appid("https://project-default-rtdb.example/Appid");
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        setads("https://project-default-rtdb.example/interstitial");
        fireAds("https://project-default-rtdb.example/banner");

        gridview=findViewById(R.id.gridview);
        progressbar=findViewById(R.id.progressbar);
        String url="https://channels.example/database/channel.json";
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing so the spinner goes away even when parsing throws.
                progressbar.setVisibility(View.GONE);
                try {
                    // Expects a Sports_Channel array of objects, each with channel_name,
                    // channel_url and image_url; a missing key throws JSONException, which skips
                    // setAdapter, so rows parsed before the bad one stay in arrayList while the
                    // grid stays empty.
                    JSONArray array=response.getJSONArray("Sports_Channel");
                    for (int i = 0 ; i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        String Channel_Name=object.getString("channel_name");
                        String Channel_Url=object.getString("channel_url");
                        String Image_Url=object.getString("image_url");
                        hashMap=new HashMap<>();
                        hashMap.put("Channel_Name",Channel_Name);
                        hashMap.put("Channel_Url",Channel_Url);
                        hashMap.put("Image_Url",Image_Url);
                        arrayList.add(hashMap);
                    }
                    // The adapter is attached once, after every row is in the list, so getCount
                    // matches the full feed.
                    gridview.setAdapter(new ChannelAdapter());
                    progressbar.setVisibility(View.GONE);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(Sports.this, R.string.feed_error, Toast.LENGTH_LONG).show();
            }
        });
        // Adding the request to the started queue sends it; Volley delivers both callbacks on the
        // main thread, which lets them touch views directly.
        requestQueue=Volley.newRequestQueue(Sports.this);
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        // Detaches each listener registered in onCreate so no database callback builds ads or
        // reloads after the screen is gone; stopping the queue halts its dispatchers.
        appidRef.removeEventListener(appidListener);
        bannerRef.removeEventListener(bannerListener);
        adsRef.removeEventListener(adsListener);
        requestQueue.stop();
        super.onDestroy();
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh item view and binds it from the row at position; Picasso
            // scales the image to 150 by 150 pixels.
            View view1=getLayoutInflater().inflate(R.layout.item_layout,null);
            ImageView imageView=view1.findViewById(R.id.imageid);
            TextView nametextview=view1.findViewById(R.id.textview);
            HashMap<String,String>map=arrayList.get(position);
            String Channel_Name=map.get("Channel_Name");
            String Channel_Url=map.get("Channel_Url");
            String Image_Url=map.get("Image_Url");
            nametextview.setText(Channel_Name);
            Picasso.get().load(Image_Url).resize(150,150).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With an ad loaded, Display opens only after the user dismisses it; the
                    // dismissal callback is set on the same ad object right after show.
                    if(mInterstitialAd != null){
                        mInterstitialAd.show(Sports.this);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                super.onAdDismissedFullScreenContent();
                                Intent intent1=new Intent(Sports.this,Display.class);
                                startActivity(intent1);
                                // Display.Video_url is a static field, assigned just after
                                // startActivity, which returns before the new screen is created.
                                Display.Video_url=Channel_Url;
                                // Clearing the used ad and calling setads re-registers the
                                // interstitial listener, whose first callback with the stored
                                // value starts loading the next ad.
                                mInterstitialAd = null;
                                setads("https://project-default-rtdb.example/interstitial");
                            }
                        });
                    }else {
                        // No ad is ready, so the channel opens at once and setads starts loading
                        // one for the next tap.
                        Intent intent=new Intent(Sports.this,Display.class);
                        startActivity(intent);
                        Display.Video_url=Channel_Url;
                        setads("https://project-default-rtdb.example/interstitial");
                    }
                }
            });
            return view1;
        }
    }
    public void appid(String url){
        Firebase.setAndroidContext(this);
        appidRef = new Firebase(url);
        // Fires with the current value on registration and again on each change of the node.
        appidListener = appidRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                adsAppId = dataSnapshot.getValue(String.class);
                // Writes the fetched id into the AdMob application id meta-data
                try {
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // A missing package or a null metaData bundle is caught and ignored, leaving
                    // adsAppId set but the meta-data unchanged.
                    applicationInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", adsAppId);
                } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                }
            }
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }
    public void fireAds(String url){
        Firebase.setAndroidContext(this);
        bannerRef = new Firebase( url);
        bannerListener = bannerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bannerUnitId = dataSnapshot.getValue(String.class);
                // A banner is built and loaded with the unit id from the database on each value
                // change, and replaces the one shown in banner_Container.
                AdView mAdView = new AdView(Sports.this);
                mAdView.setAdUnitId(bannerUnitId);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
                ViewGroup banner = findViewById(R.id.banner_Container);
                // Clearing first keeps a single banner in the container even when the unit id
                // changes repeatedly.
                banner.removeAllViews();
                banner.addView(mAdView);
            }
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }
    /**
     * Each call replaces the listener of the call before, so one listener is registered. It loads an
     * interstitial with the stored value at once and again whenever the value changes.
     */
    public void setads(String url){
        Firebase.setAndroidContext(this);
        if (adsListener != null) {
            adsRef.removeEventListener(adsListener);
        }
        adsRef = new Firebase(url);
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                interstitialUnitId = dataSnapshot.getValue(String.class);
                // The field is passed as the argument, which loadInterstitial shadows with a
                // parameter of the same name.
                loadInterstitial(interstitialUnitId);
            }
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }
    private void loadInterstitial(String interstitialUnitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; until onAdLoaded runs, taps take the no-ad branch.
        InterstitialAd.load(this,interstitialUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        // Nulling here makes the next tap open Display directly instead of showing
                        // an ad.
                        mInterstitialAd = null;
                    }
                });
    }
}
