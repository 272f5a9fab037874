/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's layouts, view ids and drawables for the player's slots, by slot name.
 */
public class YoukuPlayerResId {
    private final Map<String, Integer> ids = new HashMap<>();

    public int get(String slot) {
        // A slot that no setter filled gives null here, and unboxing it to int throws
        // NullPointerException in this stub. The stub's init reads layout_player and
        // btn_player_back, so callers must set both before calling init.
        return ids.get(slot);
    }

    public void setLayout_ad(int id) {
        ids.put("layout_ad", id);
    }

    public void setLayout_ad_pre(int id) {
        ids.put("layout_ad_pre", id);
    }

    public void setLayout_ad_pause(int id) {
        ids.put("layout_ad_pause", id);
    }

    public void setLayout_ad_sec(int id) {
        ids.put("layout_ad_sec", id);
    }

    public void setLayout_ad_more(int id) {
        ids.put("layout_ad_more", id);
    }

    public void setBtn_ad_back(int id) {
        ids.put("btn_ad_back", id);
    }

    public void setBtn_ad_audio_vol(int id) {
        ids.put("btn_ad_audio_vol", id);
    }

    public void setBtn_ad_fullscreen(int id) {
        ids.put("btn_ad_fullscreen", id);
    }

    public void setImg_ad_pause(int id) {
        ids.put("img_ad_pause", id);
    }

    public void setTxt_ad_pause_hint(int id) {
        ids.put("txt_ad_pause_hint", id);
    }

    public void setBtn_ad_pause_close(int id) {
        ids.put("btn_ad_pause_close", id);
    }

    public void setTxt_ad_sec(int id) {
        ids.put("txt_ad_sec", id);
    }

    public void setLayout_player(int id) {
        ids.put("layout_player", id);
    }

    public void setLayout_player_head(int id) {
        ids.put("layout_player_head", id);
    }

    public void setLayout_loading_head(int id) {
        ids.put("layout_loading_head", id);
    }

    public void setLayout_player_loading(int id) {
        ids.put("layout_player_loading", id);
    }

    public void setBtn_player_back2(int id) {
        ids.put("btn_player_back2", id);
    }

    public void setLayout_player_foot(int id) {
        ids.put("layout_player_foot", id);
    }

    public void setBtn_player_back(int id) {
        ids.put("btn_player_back", id);
    }

    public void setBtn_player_play(int id) {
        ids.put("btn_player_play", id);
    }

    public void setBtn_player_fullscreen(int id) {
        ids.put("btn_player_fullscreen", id);
    }

    public void setTxt_player_title(int id) {
        ids.put("txt_player_title", id);
    }

    public void setTxt_player_vq(int id) {
        ids.put("txt_player_vq", id);
    }

    public void setBtn_player_replay(int id) {
        ids.put("btn_player_replay", id);
    }

    public void setTxt_player_ctime(int id) {
        ids.put("txt_player_ctime", id);
    }

    public void setTxt_player_ttime(int id) {
        ids.put("txt_player_ttime", id);
    }

    public void setImg_player_headlogo(int id) {
        ids.put("img_player_headlogo", id);
    }

    public void setSb_player_progress(int id) {
        ids.put("sb_player_progress", id);
    }

    public void setImg_player_watermaker(int id) {
        ids.put("img_player_watermaker", id);
    }

    public void setBar_loading_normal(int id) {
        ids.put("bar_loading_normal", id);
    }

    public void setBar_loading_youku(int id) {
        ids.put("bar_loading_youku", id);
    }

    public void setLayout_pop_vq(int id) {
        ids.put("layout_pop_vq", id);
    }

    public void setVq0(int id) {
        ids.put("vq0", id);
    }

    public void setVq1(int id) {
        ids.put("vq1", id);
    }

    public void setVq2(int id) {
        ids.put("vq2", id);
    }

    public void setNonedrawable(int id) {
        ids.put("nonedrawable", id);
    }

    public void setAd_icon_volume_off(int id) {
        ids.put("ad_icon_volume_off", id);
    }

    public void setAd_icon_volume(int id) {
        ids.put("ad_icon_volume", id);
    }

    public void setIcon_pause_noband(int id) {
        ids.put("icon_pause_noband", id);
    }

    public void setIcon_pause(int id) {
        ids.put("icon_pause", id);
    }

    public void setIcon_play_noband(int id) {
        ids.put("icon_play_noband", id);
    }

    public void setIcon_play(int id) {
        ids.put("icon_play", id);
    }

    public void setVertical_logo(int id) {
        ids.put("vertical_logo", id);
    }

    public void setPlayer_logo_youku(int id) {
        ids.put("player_logo_youku", id);
    }

    public void setVertical_logo_tudou(int id) {
        ids.put("vertical_logo_tudou", id);
    }

    public void setPlayer_logo_tudou(int id) {
        ids.put("player_logo_tudou", id);
    }

    public void setIcon_smallscreen(int id) {
        ids.put("icon_smallscreen", id);
    }

    public void setIcon_fullscreen(int id) {
        ids.put("icon_fullscreen", id);
    }

    public void setLayout_mid(int id) {
        ids.put("layout_mid", id);
    }
}
