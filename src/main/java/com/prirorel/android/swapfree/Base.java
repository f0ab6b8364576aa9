/*
 * Hosts the game as a full-screen activity: it loads sound effects into a SoundPool, keeps level
 * progress in a SharedPreferences file, plays one looping music track through a single
 * MediaPlayer, and shows a MenuGLSurfaceView with a banner ad that can be added or removed.
 * Screens reach it through the view's renderer to call music, setAd, removeAd and the progress
 * setters. Two broadcast receivers track whether the screen is locked. Music restarts on resume
 * only when the screen is unlocked, and on unlock only when the activity is not paused, so it
 * never plays behind the lock screen.
 */
package com.prirorel.android.swapfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

public class Base extends Activity {
    
    BroadcastReceiver lockCheck;
    BroadcastReceiver screenOffCheck;
    /**
     * Set by the screen-off receiver and cleared on user-present; GameScreen.draw reads it to
     * freeze piece updates while the device is locked.
     */
    boolean screenLocked = false;
    SoundPool soundPool;
    /**
     * SoundPool sample ids; a sound whose load never ran keeps id 0.
     */
    int pop,buzz,click,drumroll,chime1,chime2,chime3,chime4;
    SharedPreferences high;
    int highLevelNormal,highLevelDifficult;
    int normalBeat,difficultBeat;
    /**
     * Remembered so onResume and the unlock receiver can restart the same track; "stop" is the
     * sentinel music() treats as silence.
     */
    String currentSong = "stop";
    String userName;
    boolean normalDifficulty,newGame;
    MediaPlayer mediaPlayer;
    boolean paused = false;
    int width,height;
    
    AdView adView;
    RelativeLayout.LayoutParams params;
    RelativeLayout layout;
    
    MenuGLSurfaceView gameScreen;
    String spaceUrl = "market://details?id=com.prirorel.spacejunk";
    String fuzzUrl = "market://details?id=com.prirorel.android.fuzzbal";
    String quantUrl = "market://details?id=com.prirorel.quantum";
    String spidPaidUrl = "market://details?id=com.prirorel.spiderspaid";
    String swapUrl = "market://details?id=com.prirorel.android.swapfree";
    String spidUrl = "market://details?id=com.prirorel.spiders";
    String websiteUrl = "http://www.games.example";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Mode 0 is private to the app; every counter defaults to 0 on first launch.
        high = getSharedPreferences("memory",0);     
        highLevelNormal = high.getInt("highestNormal",0);
        highLevelDifficult = high.getInt("highestDifficult",0);
        normalBeat = high.getInt("normalBeat",0);
        difficultBeat = high.getInt("difficultBeat",0);
        
        // Up to four sound effects can play at once on the music stream.
        soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
        
        AssetManager assets = getAssets();
        AssetFileDescriptor afd;

        
        
        // Each descriptor is closed right after its load call; an IOException skips every asset
        // after the failing one.
        try {
            afd = assets.openFd("pop.ogg");
            pop = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("buzz2.ogg");
            buzz = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("click2.ogg");
            click = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("drumroll.ogg");
            drumroll = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("chime4.ogg");
            chime1 = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("chime4double.ogg");
            chime2 = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("chime4triple.ogg");
            chime3 = soundPool.load(afd,1);
            afd.close();
            
            afd = assets.openFd("chime4quad.ogg");
            chime4 = soundPool.load(afd,1);
            afd.close();

           
        } catch (IOException e) {

        }
        
        
        // Pixel size of the default display, passed on to the GL view and from there to the
        // screens.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        width=outMetrics.widthPixels;
        height=outMetrics.heightPixels;
        gameScreen = new MenuGLSurfaceView(this,this,width,height);

        layout = new RelativeLayout(this);
        layout.setId(1234);
        layout.addView(gameScreen);
        
        this.setContentView(layout);

        
        // The ad starts loading now but is only shown once a screen calls setAd; params pin it
        // full-width to the bottom of the layout.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        
        
        
        // On unlock, music resumes unless the activity is paused, in which case onResume restarts
        // it instead.
        lockCheck = new BroadcastReceiver() {   
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(Intent.ACTION_USER_PRESENT.equals(action)){
                    screenLocked = false;
                    if(paused)
                    {
                        
                    }
                    else
                    {
                        music(currentSong);  
                    }
                }
            }  
        };  
        // Both receivers live from onCreate until a pause that finishes the activity, or until
        // onDestroy when the activity is destroyed without finishing.
        registerReceiver(lockCheck, new IntentFilter(Intent.ACTION_USER_PRESENT));
        
        // Only marks the lock; music is not stopped here but by onPause when the activity leaves
        // the foreground.
        screenOffCheck = new BroadcastReceiver() {   
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(Intent.ACTION_SCREEN_OFF.equals(action)){
                    screenLocked = true;
                    Log.d("com","screen locked");
                }
            }  
        };  
        registerReceiver(screenOffCheck, new IntentFilter(Intent.ACTION_SCREEN_OFF)); 
        
    }
    
    
    boolean oneTimeHello = false;
    
    protected void onResume(){
        super.onResume();
        
        Log.d("com","resumed");
        
        paused = false;

        // While locked, music waits for the user-present broadcast rather than playing over the
        // lock screen.
        if(screenLocked)
        {
            
        }
        else
        {
            music(currentSong);   
        }
        
        if(gameScreen != null)
        {
            gameScreen.onResume();
        }
    }
    
    
    /**
     * Releasing the player here means every resume builds a fresh MediaPlayer in music(), which
     * restarts the remembered track from its start.
     */
    protected void onPause(){
        super.onPause();
        Log.d("com","paused");
        
        paused = true;
        
        gameScreen.onPause();
        
        if( isFinishing() )
        {
            unregisterReceiver(lockCheck);
            unregisterReceiver(screenOffCheck);
        }
        
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } 

    }
    
    protected void onDestroy(){
        super.onDestroy();
        
        // A pause that finished the activity has already unregistered both receivers.
        if( !isFinishing() )
        {
            unregisterReceiver(lockCheck);
            unregisterReceiver(screenOffCheck);
        }
    }
    
    /**
     * Both ad methods post to the UI thread because the view hierarchy may only be changed there,
     * while callers such as screens may run on the render thread.
     */
    public void setAd(){
        runOnUiThread (new Runnable(){
            public void run() {
                layout.addView(adView, params);
            }
        });
    }
    
    public void removeAd(){
        runOnUiThread (new Runnable(){
            public void run() {
                layout.removeView(adView);
            }
        });
    }
    
    /**
     * commit writes synchronously, so the new highest level is on disk before the field is updated
     * and the method returns.
     */
    public void setHighestNormal(int highest)
    {
        SharedPreferences.Editor editor = high.edit();
        editor.putInt("highestNormal",highest);
        editor.commit();
        highLevelNormal = highest;
    }
    
    public void setHighestDifficult(int highest)
    {
        SharedPreferences.Editor editor = high.edit();
        editor.putInt("highestDifficult",highest);
        editor.commit();
        highLevelDifficult = highest;    
    }
    
    /**
     * Stores the fixed value 2 both in preferences and in the cached field; setDifficultBeat does
     * the same for its own key.
     */
    public void setNormalBeat()
    {
        SharedPreferences.Editor editor = high.edit();
        editor.putInt("normalBeat",2);
        editor.commit();
        normalBeat = 2;
    }
    
    public void setDifficultBeat()
    {
        SharedPreferences.Editor editor = high.edit();
        editor.putInt("difficultBeat",2);
        editor.commit();
        difficultBeat = 2;    
    }
    
    /**
     * Called for every track change, including from receivers and lifecycle callbacks, so it must
     * cope with a player that was released and nulled.
     */
    public void music(String song){
        
        currentSong = song;

        if(mediaPlayer == null){
            // Makes the hardware volume keys adjust the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer(); 
        }
        else
        {
            // An existing player must be reset to the idle state before a new data source can be
            // set.
            mediaPlayer.reset();
        }
        
        if(song.equals("stop"))
        {
            if(mediaPlayer != null)
            {
                mediaPlayer.pause();
            }    
        }
        else
        {
            try {

                AssetManager am = getAssets();
                // The song string is an asset path, such as a file name in the assets folder.
                AssetFileDescriptor afd = am.openFd(song);

                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();  
            }
            catch(IOException ie){
                 // A missing or unreadable asset drops the player, so the next call to music()
                 // builds a new one.
                 mediaPlayer = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is offered to the current screen only once the renderer reports it ready; a screen
        // returning true consumes the key, otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && gameScreen.baseGl.screenReady) 
        {
            if(gameScreen.baseGl.screen.back())
            {
                return true; 
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event); 
        }

    }
}
