/*
 * A full-screen activity without a title bar that plays one Youku video, whose id comes from the
 * "vId" intent extra, in a QqxYoukuPlayerView. onCreate pauses the app's PlayerManager, hides
 * parts of the player's controls, sets the listeners and turns off the SDK's ads through
 * UrlContainer.SHOW_AD. It then starts playback, enters full screen with the orientation locked,
 * and queues the app's own ad overlay. The activity finishes when the view reports completion or
 * the back button is pressed, and the lifecycle methods pass pause, resume and release on to the
 * view and to MobclickAgent.
 */
package com.solmetec.apps.qqxbook.video;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.player.PlayerManager;
import com.solmetec.apps.qqxbook.ui.ttad.AdContainerView;
import com.umeng.analytics.MobclickAgent;
import com.youku.cloud.base.UrlContainer;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuUIListener;

public class YKVideoPlayerActivity extends FragmentActivity implements View.OnClickListener {
    private QqxYoukuPlayerView playerView;
    private String videoId;
    private ImageButton playButton;
    private AdContainerView adView;
    /**
     * Holds this for the Runnable in showAdView, where this would mean the Runnable.
     */
    private YKVideoPlayerActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_KEEP_SCREEN_ON keeps the display on while the activity is in the foreground.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ykvideo_player);
        self = this;
        // Pauses the app's own player before this video starts.
        PlayerManager.getInstance(this).pause();

        readVideoId();

        // full_holder must be a QqxYoukuPlayerView in activity_ykvideo_player, or the cast fails;
        // its constructor has already set up the player.
        playerView = (QqxYoukuPlayerView) findViewById(R.id.full_holder);
        // These ids are looked up inside the player view, so they must exist in the layout it
        // inflates; findViewById would return null otherwise, and setVisibility would throw.
        playButton = (ImageButton) playerView.findViewById(R.id.yk_detail_play_control);
        playerView.findViewById(R.id.layout_player_head).setVisibility(View.GONE);
        playerView.findViewById(R.id.yk_detail_previous).setVisibility(View.GONE);
        playerView.findViewById(R.id.yk_detail_next).setVisibility(View.GONE);
        playerView.findViewById(R.id.txt_player_vq).setVisibility(View.GONE);

        // 注册一些事件监听器
        playButton.setOnClickListener(this);
        // Set before playVideo is called below.
        playerView.setPreferVideoDefinition(VideoDefinition.VIDEO_HD3);
        playerView.setPlayerListener(new PlayerListener() {

            // The view's proxy sends this when the position comes within 1.5 s of the end, so the
            // activity closes at that point.
            @Override
            public void onComplete() {
                super.onComplete();
                finish();
            }

            @Override
            public void onRealVideoStart() {
                super.onRealVideoStart();
            }

            @Override
            public void onError(int what, PlayerErrorInfo errorInfo) {
                super.onError(what, errorInfo);
            }
        });
        playerView.setUIListener(new YoukuUIListener() {

            @Override
            public void onBackBtnClick() {
                finish();
            }

            @Override
            public void onFullBtnClick() {
            }
        });

        // 关闭广告
        UrlContainer.SHOW_AD = false;
        // 开始播放视频
        playerView.playVideo(videoId);
        // 设置进入全屏
        playerView.enterFullScreen();
        // 锁定方向
        playerView.lockOrientation(true);
        // The app's own ad overlay is separate from the SDK ads that were just turned off.
        showAdView(true);

        // Records an "M_Play" event with the value "video" in Umeng analytics.
        MobclickAgent.onEvent(this, "M_Play", "video");
    }

    private void readVideoId() {
        // videoId is null if the extra is missing, and it is passed to playVideo unchanged.
        videoId = this.getIntent().getStringExtra("vId");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player; the view keeps its reference.
        playerView.releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出activity时，暂停播放器。
        playerView.suspendPlayer();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复播放器
        playerView.resumePlayer();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_player_back: {
                finish();
                break;
            }
            case R.id.yk_detail_play_control: {
                // The icon shows what the next tap will do: the play image while paused, the pause
                // image while playing.
                if (playerView.isPlaying()) {
                    playerView.pausePlayback();
                    playButton.setImageResource(R.mipmap.yk_play_btn_play_big_detail);
                } else {
                    playerView.startPlayback();
                    playButton.setImageResource(R.mipmap.yk_play_btn_pause_big_detail);
                }
                break;
            }
            default: {
                break;
            }
        }
    }




    private void showAdView(final boolean isShow){

        // Posting to the decor view runs the work after onCreate returns. The decor view is a
        // FrameLayout, which is why it can take the overlay with FrameLayout parameters.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                // The overlay is added only once. Later calls only call showAd() again, and only while
                // the overlay is not visible.
                if( adView == null ){
                    adView = new AdContainerView(self);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    FrameLayout content = (FrameLayout) getWindow().getDecorView();

                    // Only horizontal gravity is set, so the wrap_content overlay sits centred at
                    // the top of the window.
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                    content.addView(adView, layoutParams);

                    adView.showAd();
                }else{
                    if(adView.getVisibility() == View.GONE || adView.getVisibility() == View.INVISIBLE)
                        adView.showAd();
                }

            }
        });

    }
}
