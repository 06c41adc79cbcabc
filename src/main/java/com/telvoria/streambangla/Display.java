/*
 * Plays the stream at the static Video_url, which Bangla sets before starting this screen, with
 * ExoPlayer, showing a progress bar while it buffers. An icon inside the player view toggles
 * between a portrait layout with a banner and a fullscreen landscape layout, tracked by
 * isfullscreen. A Firebase listener on the banner node rebuilds the banner in banner_Container on
 * each change. onCreate builds the player, onPause and onResume pause and resume it, and onDestroy
 * releases it and removes the listener.
 */
package com.telvoria.streambangla;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Display extends AppCompatActivity {
    public PlayerView playerView;
    ExoPlayer player;
    RelativeLayout banner;
    HlsMediaSource hlsMediaSource;

    /**
     * Static, so it keeps the last channel chosen until Bangla writes a new one; an empty value
     * here means no channel was set.
     */
    public static String  Video_url="";
    ProgressBar progressBar;
    String bannerUnitId;
    /** The banner node and its listener, which onDestroy removes. */
    Firebase bannerRef;
    ValueEventListener bannerListener;
    ImageView fullscreen;
    /**
     * True while the fullscreen layout is applied; each icon click switches to the other layout
     * and flips it.
     */
    boolean isfullscreen=false;

    /*----------------exoplayer Show live tv------------------*/
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        String Banner="https://tv-channels-default-rtdb.example/banner";
        fireAds(Banner);
        banner=findViewById(R.id.banner_Container);
        progressBar = findViewById(R.id.progressBar);
        player = new ExoPlayer.Builder(this).build();
        playerView=findViewById ( R.id.exo_play );
        fullscreen =playerView.findViewById(R.id.exo_fullscreen_icon);
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving fullscreen restores the system bars and action bar, forces portrait and
                // sets a height of 550 dp converted to pixels: at density 2.0 that is 1100 pixels.
                if(isfullscreen){
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// set to default ui
                    if(getSupportActionBar() != null)
                        getSupportActionBar().show();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) playerView.getLayoutParams();
                    params.weight =ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height =(int) ( 550*getApplicationContext().getResources().getDisplayMetrics().density );
                    playerView.setLayoutParams( params );
                    banner.setVisibility( View.VISIBLE );
                    isfullscreen=false;


                }else {
                    // Entering fullscreen hides the navigation and status bars in immersive mode,
                    // hides the action bar, forces landscape, lets the player fill its parent and
                    // removes the banner from the layout.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// Set full screen
                            |  View.SYSTEM_UI_FLAG_FULLSCREEN
                            |  View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
                    if(getSupportActionBar() != null)
                        getSupportActionBar().hide();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) playerView.getLayoutParams();
                    params.weight = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    banner.setVisibility(View.GONE);
                    playerView.setLayoutParams(params);
                    isfullscreen=true;
                }
            }
        });

        playerView.setPlayer ( player );
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        // The HLS source is built for every URL but used only on the m3u8 path.
        hlsMediaSource = new HlsMediaSource.Factory ( dataSourceFactory ).createMediaSource(MediaItem.fromUri(Video_url));
        MediaItem mediaItem = MediaItem.fromUri ( Video_url );
        // An m3u8 URL plays through the HLS source. Other URLs play through the media item with
        // the default source.
        if (Video_url.endsWith ( "m3u8" )) {
            player.setMediaSource ( hlsMediaSource );
        } else {
            player.addMediaItem ( mediaItem );
        }
        // prepare starts loading, and play-when-ready starts playback as soon as enough data is
        // buffered.
        player.prepare ();
        player.setPlayWhenReady ( true );
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged ( @Player.State int state ) {
                // Every state change calls prepare and play again; only the progress bar and the
                // keep-screen-on flag differ between the branches.
                if (state == Player.STATE_READY) {
                    progressBar.setVisibility (View.GONE);
                    player.setPlayWhenReady ( true );
                    player.prepare ();
                    player.play ();
                }
                else if (state == Player.STATE_BUFFERING) {
                    // The spinner shows only while buffering and is hidden again on READY or any
                    // other state.
                    progressBar.setVisibility (View.VISIBLE);
                    playerView.setKeepScreenOn ( true );
                    player.prepare ();
                    player.play ();
                }
                    else{

                        progressBar.setVisibility ( View.GONE );
                        player.setPlayWhenReady ( true );
                        player.prepare ();
                        player.play ();
                }


            }
        });
    }


    @Override
    protected void onResume () {
        super.onResume ();
        // This also runs right after onCreate. Seeking to the default position puts a live stream
        // at its live edge, so coming back does not resume from an old point.
        player.seekToDefaultPosition ();
        player.setPlayWhenReady ( true );

    }
    @Override
    protected void onPause () {
        // Playback pauses but the player is kept, so onResume can restart it without building it
        // again.
        player.setPlayWhenReady ( false );
        super.onPause ();
    }
    @Override
    protected void onDestroy () {
        // After release the player must not be used again. Without its listener, a change of the
        // banner node no longer reaches this closed screen.
        player.release ();
        bannerRef.removeEventListener(bannerListener);
        super.onDestroy ();
    }

    public void fireAds(String Banner){
        // The context must be set before the Firebase reference is created.
        Firebase.setAndroidContext(this);
        bannerRef=new Firebase(Banner);
        bannerListener=bannerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read as a String on every change of the banner node, including the
                // first value delivered after registration.
                bannerUnitId=snapshot.getValue(String.class);
                AdView mAdView=new AdView(Display.this);
                mAdView.setAdUnitId(bannerUnitId);
                // Each change of the node replaces the AdView in banner_Container. The size is set
                // before loadAd, which needs it.
                banner.removeAllViews();
                banner.addView(mAdView);
                // Uses the same smart banner size as the grid screen.
                mAdView.setAdSize ( AdSize.SMART_BANNER);
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }

}
