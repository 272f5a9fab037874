/*
 * Hosts the app's main screen: a ViewPager with five tab buttons whose icons follow the selected
 * page, a search entry and a shared audio player control. It binds to AudioService at creation and
 * forwards playback requests (playlist, seek, stop, release) to the bound service. PlayEvents from
 * EventBus drive stopping, notification refresh and player-control updates on the main thread. The
 * page index is read from ConfigManager at creation and written back when the user confirms exit,
 * together with the current album and position in HistoryManager. onDestroy undoes the work of
 * onCreate: it deactivates the control, unbinds, unregisters from EventBus and releases the
 * service and PlayerManager.
 */
package com.solmetec.apps.qqxbook;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentActivity;
import android.arch.lifecycle.Observer;
import android.support.v4.view.ViewPager;

import com.solmetec.apps.qqxbook.notification.AudioService;
import com.solmetec.apps.qqxbook.notification.LiveDataBus;
import com.solmetec.apps.qqxbook.ui.search.SearchActivity;
import com.solmetec.apps.qqxbook.ui.widgets.AudioPlayerControl;

import adapter.MainPagerAdapter;

import config.ConfigManager;
import config.Flags;

import java.util.List;

import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.PlayEvent;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.solmetec.apps.qqxbook.player.PlayerManager;

/**
 * Implements the page-change listener so that swipes as well as tab clicks reach onPageSelected,
 * which keeps the tab icons in step with the visible page.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private RelativeLayout searchLayout;
    private ViewPager pager;
    private AudioPlayerControl audioControl;

    private RelativeLayout tabLayout0;
    private RelativeLayout tabLayout1;
    private RelativeLayout tabLayout2;
    private RelativeLayout tabLayout3;
    private RelativeLayout tabLayout4;

    private ImageView tabIcon0;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;

    private AlertDialog exitDialog;
    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService.
     * stopAudio, releaseAudio, startPlayback, seekTo and the state branch of Event dereference it
     * directly, so they must only run once the service has connected.
     */
    private AudioService audioService;
    private AudioService.AudioBinder audioBinder;

    private LiveDataBus.BusLiveData<String> activityControl;

    /**
     * Receives the binder for the bindService call in onCreate and caches both the binder and the
     * service it exposes.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioBinder = (AudioService.AudioBinder) service;
            audioService = audioBinder.getService();
            // Refreshes the notification as soon as the connection exists, so it reflects the
            // current player state without waiting for a PlayEvent.
            audioService.refreshNotification();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared; audioService keeps its reference, so isPlaying and the
            // release in onDestroy still go through it after a disconnect.
            audioBinder = null;
        }
    };

    /**
     * Subscribes to the "activity_control" channel with this activity as lifecycle owner, so the
     * observer is tied to the activity's lifecycle; the callback ignores every value it receives.
     */
    private void observeActivityControl() {
        activityControl = LiveDataBus.get().with("activity_control", String.class);
        activityControl.observe(this, true, new Observer<String>() {
            @Override
            public void onChanged(String notify) {
            }
        });
    }

    /**
     * Sets all five icons on each call, using the "_down" drawable for the selected index and the
     * plain one for the rest. For example, index 2 gives tabIcon2 icontab_2_down and tabIcon0, 1,
     * 3 and 4 their normal images. An index outside 0–4 leaves the icons unchanged.
     */
    private void updateTabIcons(int index) {
        switch (index) {
            case 0: {
                tabIcon0.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_0_down));
                tabIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_1));
                tabIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_2));
                tabIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_3));
                tabIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_4));
            }
            break;

            case 1: {
                tabIcon0.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_0));
                tabIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_1_down));
                tabIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_2));
                tabIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_3));
                tabIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_4));
            }
            break;

            case 2: {
                tabIcon0.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_0));
                tabIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_1));
                tabIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_2_down));
                tabIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_3));
                tabIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_4));
            }
            break;

            case 3: {
                tabIcon0.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_0));
                tabIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_1));
                tabIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_2));
                tabIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_3_down));
                tabIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_4));
            }
            break;

            case 4: {
                tabIcon0.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_0));
                tabIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_1));
                tabIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_2));
                tabIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_3));
                tabIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icontab_4_down));
            }
            break;

            default:
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the branches can touch views directly.
     * Errors and completion both stop playback. State changes refresh the notification and the
     * control, and progress updates only the control. Event types not listed fall through and are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PlayEvent event) {
        switch (event.getType()) {
            case E_PLAY_ERROR:
            case E_PLAY_COMPLETE: {
                stopAudio();
            }
            break;

            case E_PLAY_READY:
            case E_PLAY_START:
            case E_PLAY_STOP:
            case E_PLAY_PAUSE: {
                audioService.refreshNotification();
                audioControl.updatePlayState();
            }
            break;

            case E_PLAY_PROGRESS: {
                audioControl.updateProgress();
            }
            break;
        }
    }

    /**
     * Returns false while the service is not yet connected instead of dereferencing a null
     * service.
     */
    public boolean isPlaying() {
        boolean playing = false;
        if (null != audioService) {
            playing = audioService.isPlaying();
        }
        return playing;
    }

    public void stopAudio() {
        audioService.stop();
    }

    public void releaseAudio() {
        audioService.release();
    }

    /**
     * Hands the songs, the album info and the index of the first song to play to the service.
     */
    public void startPlayback(List<Song> playlist, QqxAlbum playinfo, int startIndex) {
        audioService.setPlaylist(playlist, playinfo, startIndex);
    }

    public void seekTo(int position) {
        audioService.seekTo(position);
    }

    /**
     * Pops the fragment back stack while it has entries. The exit dialog appears only when the
     * stack is empty.
     */
    @Override
    public void onBackPressed() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount >= 1) {
            super.onBackPressed();
        } else {
            // exit dialog
            AlertDialog.Builder exitbuilder = new AlertDialog.Builder(this);
            exitbuilder.setTitle("确定要退出评书相声戏曲大全?");

            // The exit action sits on the negative button and the positive button only dismisses,
            // so swapping these two setters would swap the behaviour the user sees.
            exitbuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // save play info
                    HistoryManager.getInstance().save(PlayerManager.getInstance(null).getCurrentAlbum(), PlayerManager.getInstance(null).getCurrentPosition());
                    // Uses the same group and key that onCreate reads, so the next launch reopens
                    // the page that was showing at exit.
                    ConfigManager.getInstance().putInt("StrQQXBookConfigGroup", "StrQqxBookPageIndexKey", pager.getCurrentItem());
                    PlayerManager.getInstance(getApplication()).release();
                    App.getInstance().exitApp();
                }
            });

            exitbuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // Lets the back key or an outside touch dismiss the dialog without exiting.
            exitbuilder.setCancelable(true);
            exitDialog = exitbuilder.create();
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance on the App singleton so that other code can reach the activity.
        App.getInstance().mainActivity = this;
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        // From now on, ViewPager will display Fragments for each of the sections.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);
        // A limit of four keeps up to four pages on each side of the current one alive, so with
        // five tabs every page stays created while switching.
        pager.setOffscreenPageLimit(4);

        audioControl = (AudioPlayerControl) findViewById(R.id.sharedPlayer);

        tabLayout0 = (RelativeLayout) findViewById(R.id.tabLayout0);
        tabLayout1 = (RelativeLayout) findViewById(R.id.tabLayout1);
        tabLayout2 = (RelativeLayout) findViewById(R.id.tabLayout2);
        tabLayout3 = (RelativeLayout) findViewById(R.id.tabLayout3);
        tabLayout4 = (RelativeLayout) findViewById(R.id.tabLayout4);

        tabIcon0 = (ImageView) findViewById(R.id.tabIcon0);
        tabIcon1 = (ImageView) findViewById(R.id.tabIcon1);
        tabIcon2 = (ImageView) findViewById(R.id.tabIcon2);
        tabIcon3 = (ImageView) findViewById(R.id.tabIcon3);
        tabIcon4 = (ImageView) findViewById(R.id.tabIcon4);

        int curPage = ConfigManager.getInstance().getInt("StrQQXBookConfigGroup", "StrQqxBookPageIndexKey");
        // When the listener is already attached, ViewPager does not report a selection if the
        // stored index equals the current item. For example, with 0 no onPageSelected fires, hence
        // the explicit updateTabIcons below.
        pager.setCurrentItem(curPage);

        updateTabIcons(curPage);

        // set search layout click
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("search button clicked!!!");
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // add tab icon click listener
        tabLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips setCurrentItem when the tab's page is already showing, so a repeat tap
                // does nothing.
                if (0 != pager.getCurrentItem()) {
                    pager.setCurrentItem(0);
                }
            }
        });

        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (1 != pager.getCurrentItem()) {
                    pager.setCurrentItem(1);
                }
            }
        });

        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (2 != pager.getCurrentItem()) {
                    pager.setCurrentItem(2);
                }
            }
        });

        tabLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (3 != pager.getCurrentItem()) {
                    pager.setCurrentItem(3);
                }
            }
        });

        tabLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (4 != pager.getCurrentItem()) {
                    pager.setCurrentItem(4);
                }
            }
        });

        // bind audio service
        Intent intent = new Intent(this, AudioService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. audioService is filled in only
        // later, in the connection callback.
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

        observeActivityControl();
        LiveDataBus.get().with("notification_control", String.class);

        // audio player control here
        audioControl.setActive(true);

        // Registration lets the Event method receive PlayEvents. It is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        // The block runs only when both flags are set and App reports it is ready and can show. It
        // then marks App as showing and stores the current time in milliseconds in
        // Flags.lastShowTime.
        if (Flags.showEnabled && Flags.showAllowed) {
            if (App.isReady() && App.getInstance().canShow()) {
                long curTime = System.currentTimeMillis();
                App.getInstance().setShowing(true);
                Flags.lastShowTime = curTime;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Deactivates the shared control first, mirroring setActive(true) in onCreate.
        audioControl.setActive(false);
        // Unbinding happens before release, but audioService still holds the last reference, so
        // release is called on it afterwards; it is null when the service never connected.
        unbindService(audioConnection);
        EventBus.getDefault().unregister(this);
        if (null != audioService) {
            audioService.release();
        }
        // Releases PlayerManager here as well, so it happens on every destroy, not only when the
        // exit dialog is confirmed.
        PlayerManager.getInstance(this).release();
        super.onDestroy();
    }

    // ViewPager.OnPageChangeListener
    @Override
    public void onPageSelected(int position) {
        // Fires for both swipes and tab clicks and is the only path that updates icons after
        // creation.
        updateTabIcons(position);
    }

    // ViewPager.OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // ViewPager.OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
