package com.meizu.flyme.scene;

import android.util.LongSparseArray;

/**
 * Scene
 */
public class SceneInfo {
    /**
     * Scene Consts
     */

    //-------------------------------------------------------------------------------------
    // * System Scene Class Part
    //-------------------------------------------------------------------------------------

    /** system class id*/
    public static final int SYSTEM_SCENE_CLASS = 0x00;

    /** system class scene size*/
    public static final int SYSTEM_SCENE_SIZE = 0x02;

    /** system scene base */
    public static final int SYSTEM_SCENE_BASE = (SYSTEM_SCENE_CLASS<<24)+0;

    //-------------------------------------------------------------------------------------
    // * Boosting Scene Class Part
    //-------------------------------------------------------------------------------------

    /** Boost class id */
    public static final int BOOST_SCENE_CLASS = 0x01;

    /** Boost class scene size */
    public static final int BOOST_SCENE_CLASS_SIZE = 27;

    /** Boost scene base */
    public static final int BOOST_SCENE_BASE = (BOOST_SCENE_CLASS<<24)+0;

    /** Boosting application startup */
    public static final int BOOST_APP_START_ID       = BOOST_SCENE_BASE + 0;

    /**
     * Boost ids are BOOST_SCENE_BASE plus an index from 0 to 26. BOOST_APP_START_ID is 0x01000000
     * (16777216), and the index, not the declaration order, sets each id.
     */
    public static final String BOOST_APP_START      = "AppStart";

    /** Boosting application earlier initialization */
    public static final int BOOST_APP_RESUME_EARLY_ID  = BOOST_SCENE_BASE + 2;

    public static final String BOOST_APP_RESUME_EARLY  = "AppResume_Early";

    /** Boosting application cold start */
    public static final int BOOST_APP_COLD_START_ID    = BOOST_SCENE_BASE + 1;

    /**
     * Cold start takes index 1 though it is declared after index 2. Indices must stay contiguous
     * from 0, because addSceneClass enumerates them.
     */
    public static final String BOOST_APP_COLD_START  = "AppColdStart";
    /** Boosting application pause,when lanch new app*/
    public static final int BOOST_APP_PAUSE_EARLY_ID   = BOOST_SCENE_BASE + 3;

    public static final String BOOST_APP_PAUSE_EARLY  = "AppPause_Early";
    /** Boosting application resume,when resume up the application*/
    public static final int BOOST_APP_RESUME_ID        = BOOST_SCENE_BASE + 4;

    public static final String BOOST_APP_RESUME  = "AppResume";
    /** Boosting application pause,when suspend the application */
    public static final int BOOST_APP_PAUSE_ID        = BOOST_SCENE_BASE + 5;

    public static final String BOOST_APP_PAUSE  = "AppPause";
    /** Boosting application resume, late resource loading like image,widget , etc */
    public static final int BOOST_APP_RESUME_APP_ID    = BOOST_SCENE_BASE + 6;

    public static final String BOOST_APP_RESUME_APP  = "AppResume_App";
    /** Boosting application pause, exclude the part of {@link #BOOST_APP_PAUSE}*/
    public static final int BOOST_APP_PAUSE_APP_ID     = BOOST_SCENE_BASE + 7;

    public static final String BOOST_APP_PAUSE_APP  = "AppPause_App";
    /** Boosting application switch, like task switch from desktop to recents apps*/
    public static final int BOOST_APP_SWITCH_ID        = BOOST_SCENE_BASE + 8;

    public static final String BOOST_APP_SWITCH  = "AppSwitch";
    /** Boosting physical/capacitive key event*/
    public static final int BOOST_KEY_ID               = BOOST_SCENE_BASE + 9;

    public static final String BOOST_KEY  = "KeyBoost";
    /** Boosting finger touch event*/
    public static final int BOOST_TOUCH_ID             = BOOST_SCENE_BASE + 10;

    public static final String BOOST_TOUCH  = "TouchBoost";
    /** Boosting finger function */
    public static final int BOOST_FINGERFUNCTION_ID    = BOOST_SCENE_BASE  + 11;

    public static final String BOOST_FINGERFUNCTION  = "FingerFunction";
    /** Boosting touch down event*/
    public static final int BOOST_TOUCH_DOWN_ID        = BOOST_SCENE_BASE  + 12;

    public static final String BOOST_TOUCH_DOWN  = "TouchDownBoost";
    /** Boosting fling*/
    public static final int BOOST_FLING_ID             = BOOST_SCENE_BASE  + 14;

    public static final String BOOST_FLING  = "FlingBoost";
    /** Boosting application install*/
    public static final int BOOST_APP_INSTALL_ID       = BOOST_SCENE_BASE  + 15;

    public static final String BOOST_APP_INSTALL  = "AppInstall";
    /** Boosting listiew fast obtain*/
    public static final int BOOST_LIST_OBTAIN_ID       = BOOST_SCENE_BASE  + 13;

    /**
     * Declared after indices 14 and 15 but fills index 13, so the run stays unbroken.
     */
    public static final String BOOST_LIST_OBTAIN  = "ListObtainBoost";
    /** Boosting application uninstall*/
    public static final int BOOST_APP_UNINSTALL_ID     = BOOST_SCENE_BASE  + 16;

    public static final String BOOST_APP_UNINSTALL  = "AppUninstall";
    /** Boosting application fast install*/
    public static final int BOOST_APP_FAST_INSTALL_ID     = BOOST_SCENE_BASE  + 17;

    public static final String BOOST_APP_FAST_INSTALL  = "AppFastInstall";
    /** Boosting brightness animation*/
    public static final int BOOST_BRIGHTNESS_ANIMATION_ID     = BOOST_SCENE_BASE  + 19;

    public static final String BOOST_BRIGHTNESS_ANIMATION  = "BrightnessAnimation";
    /** Boosting window showing animation */
    public static final int BOOST_WINDOW_ANIMATION_ID     = BOOST_SCENE_BASE  + 18;

    public static final String BOOST_WINDOW_ANIMATION  = "WindowAnimation";
    /** Boosting Wechat click lucky money */
    public static final int BOOST_WEIXIN_LUCKY_MONEY_ID   = BOOST_SCENE_BASE  + 21;

    public static final String BOOST_WEIXIN_LUCKY_MONEY  = "WeixinLuckyMoney";

    /** Boosting Benchmark testing */
    public static final int BOOST_BENCHMARK_ID = BOOST_SCENE_BASE  + 20;
    public static final String BOOST_BENCHMARK  = "Benchmark";

    /** Boosting CtsSensor testing */
    public static final int BOOST_CTS_SENSOR_TEST_ID = BOOST_SCENE_BASE  + 22;
    public static final String BOOST_CTS_SENSOR_TEST  = "CtsSensorTest";

    /**Boosting PowerMode change to High*/
    public static final int BOOST_POWER_MODE_HIGH_ID = BOOST_SCENE_BASE + 23;
    public static final String BOOST_POWER_MODE_HIGH  = "PowerModeHigh";

    /**Boosting PowerMode change to Normal*/
    public static final int BOOST_POWER_MODE_NORMAL_ID = BOOST_SCENE_BASE + 24;
    public static final String BOOST_POWER_MODE_NORMAL  = "PowerModeNormal";

    /**Boosting PowerMode change to Low*/
    public static final int BOOST_POWER_MODE_LOW_ID = BOOST_SCENE_BASE + 25;
    public static final String BOOST_POWER_MODE_LOW  = "PowerModeLow";

    /**Boosting PowerMode change to Powersaver-Benchmark*/
    public static final int BOOST_POWER_MODE_BENCHMARK_ID = BOOST_SCENE_BASE + 26;
    /**
     * Index 26 is the last boost id, so BOOST_SCENE_CLASS_SIZE is 27. A new boost scene would take
     * index 27 and raise the size to 28.
     */
    public static final String BOOST_POWER_MODE_BENCHMARK  = "PowerModeBench";

    /**
     * Maps a class id to how many ids the class holds. Classes not put here count as 0.
     */
    private static LongSparseArray<Integer> CLASS_NUM = new LongSparseArray<Integer>();
    static{
        // Runs once when the class loads. The constants it reads are compile-time constants, so
        // declaring them further down does not leave them at zero here.
        initClassSize();
    }
    
    /**
     * Putting the same keys again overwrites them with the same values, so a second call changes
     * nothing.
     */
    public static void initClassSize(){
        CLASS_NUM.put(BOOST_SCENE_CLASS, BOOST_SCENE_CLASS_SIZE);
        CLASS_NUM.put(NETEASE_SCENE_CLASS, NETEASE_SCENE_CLASS_SIZE);
        CLASS_NUM.put(TENCENT_GAME_SCENE_CLASS, TENCENT_GAME_SCENE_SIZE);
        CLASS_NUM.put(SYSTEM_SCENE_CLASS, SYSTEM_SCENE_SIZE);
    }
    
    /**
     * Unknown categories give 0, so addSceneClass adds no scenes for them.
     */
    public static int getSceneClassNum(int category){
        int result = 0;
        if (CLASS_NUM.get(category) != null){
            result = CLASS_NUM.get(category).intValue();
        }
        return result;
    }
    //-------------------------------------------------------------------------------------
    // * NetEase Game Class Id Part
    //-------------------------------------------------------------------------------------

    /** NetEase class id*/
    public static final int NETEASE_SCENE_CLASS = 0x10;

    /** NetEase class scene size*/
    public static final int NETEASE_SCENE_CLASS_SIZE = 5;

    /** NetEase scene base */
    public static final int NETEASE_SCENE_BASE = (NETEASE_SCENE_CLASS<<24)+0;

    /** NetEase login*/
    public static final int NETEASE_LOGIN_ID = NETEASE_SCENE_BASE + 0;
    /**
     * NetEase ids run from 0x10000000 (268435456) to 0x10000004. NETEASE_SCENE_CLASS_SIZE of 5
     * must match that count.
     */
    public static final String NETEASE_LOGIN = "Netease_login";

    /** NetEase enter main city */
    public static final int NETEASE_MAIN_CITY_ID = NETEASE_SCENE_BASE + 1;
    public static final String NETEASE_MAIN_CITY = "Netease_main_city";

    /** NetEase show heros */
    public static final int NETEASE_SHOW_HEROS_ID = NETEASE_SCENE_BASE + 2;
    public static final String NETEASE_SHOW_HEROS = "Netease_show_heros";

    /** NetEase select hero */
    public static final int NETEASE_SELECT_HERO_ID = NETEASE_SCENE_BASE + 3;
    public static final String NETEASE_SELECT_HERO = "Netease_select_hero";

    /** NetEase 4 heros war */
    public static final int NETEASE_4_HEROS_WAR_ID = NETEASE_SCENE_BASE + 4;
    public static final String NETEASE_4_HEROS_WAR = "Netease_4_heros_war";

    //-------------------------------------------------------------------------------------
    // * TenCent Game Class Id Part
    //-------------------------------------------------------------------------------------

    /** tencent class id*/
    public static final int TENCENT_GAME_SCENE_CLASS = 0x11;

    /** tencent class scene size*/
    public static final int TENCENT_GAME_SCENE_SIZE = 20;

    /** tencent scene base */
    public static final int TENCENT_GAME_SCENE_BASE = (TENCENT_GAME_SCENE_CLASS<<24)+0;

     /** tencent game starting */
    public static final int TENCENT_GAME_STARTING_ID = TENCENT_GAME_SCENE_BASE + 0;
    /**
     * Tencent ids run from 0x11000000 (285212672) to 0x11000013. TENCENT_GAME_SCENE_SIZE of 20
     * must match that count.
     */
    public static final String TENCENT_GAME_STARTING = "tencent_game_starting";

    /** tencent game updating */
    public static final int TENCENT_GAME_UPDATING_ID = TENCENT_GAME_SCENE_BASE + 1;
    public static final String TENCENT_GAME_UPDATING = "tencent_game_updating";

    /** tencent game logining */
    public static final int TENCENT_GAME_LOGINING_ID = TENCENT_GAME_SCENE_BASE + 2;
    public static final String TENCENT_GAME_LOGINING = "tencent_game_logining";

    /** tencent game lobby */
    public static final int TENCENT_GAME_LOBBY_ID = TENCENT_GAME_SCENE_BASE + 3;
    public static final String TENCENT_GAME_LOBBY = "tencent_game_lobby";

     /** tencent game loading_self */
    public static final int TENCENT_GAME_LOADING_SELF_ID = TENCENT_GAME_SCENE_BASE + 4;
    public static final String TENCENT_GAME_LOADING_SELF = "tencent_game_loading_self";

     /** tencent game loading_other */
    public static final int TENCENT_GAME_LOADING_OTHER_ID = TENCENT_GAME_SCENE_BASE + 5;
    public static final String TENCENT_GAME_LOADING_OTHER = "tencent_game_loading_other";

    /** tencent game playing */
    public static final int TENCENT_GAME_PLAYING_ID = TENCENT_GAME_SCENE_BASE + 6;
    public static final String TENCENT_GAME_PLAYING = "tencent_game_playing";

    /** tencent game watching */
    public static final int TENCENT_GAME_WATCHING_ID = TENCENT_GAME_SCENE_BASE + 7;
    public static final String TENCENT_GAME_WATCHING = "tencent_game_watching";

     /** tencent game victory */
    public static final int TENCENT_GAME_VICTORY_ID = TENCENT_GAME_SCENE_BASE + 8;
    public static final String TENCENT_GAME_VICTORY = "tencent_game_victory";

     /** tencent game hero war */
    public static final int TENCENT_GAME_HEROS_WAR_ID = TENCENT_GAME_SCENE_BASE + 9;
    public static final String TENCENT_GAME_HEROS_WAR = "tencent_game_heros_war";

     /** tencent game net delay */
    public static final int TENCENT_GAME_NET_DELAY_ID = TENCENT_GAME_SCENE_BASE + 10;
    public static final String TENCENT_GAME_NET_DELAY = "tencent_game_net_delay";

     /** tencent game frame rate */
    public static final int TENCENT_GAME_FRAMERATE_ID = TENCENT_GAME_SCENE_BASE + 11;
    public static final String TENCENT_GAME_FRAMERATE = "tencent_game_framerate";

     /** tencent game target frame rate */
    public static final int TENCENT_GAME_FRAMERATE_TARGET_ID = TENCENT_GAME_SCENE_BASE + 12;
    public static final String TENCENT_GAME_FRAMERATE_TARGET = "tencent_game_framerate_target";

     /** tencent game frame miss */
    public static final int TENCENT_GAME_FRAME_MISS_ID = TENCENT_GAME_SCENE_BASE + 13;
    public static final String TENCENT_GAME_FRAME_MISS = "tencent_game_frame_miss";

     /** tencent game media resolution */
    public static final int TENCENT_GAME_RESOLUTION_ID = TENCENT_GAME_SCENE_BASE + 14;
    public static final String TENCENT_GAME_RESOLUTION = "tencent_game_resolution";

    /** tencent game cgi */
    public static final int TENCENT_GAME_CGI_ID = TENCENT_GAME_SCENE_BASE + 15;
    public static final String TENCENT_GAME_CGI = "tencent_game_cgi";

     /** tencent game hero dead */
    public static final int TENCENT_GAME_HERO_DEAD_ID = TENCENT_GAME_SCENE_BASE + 16;
    public static final String TENCENT_GAME_HERO_DEAD = "tencent_game_hero_dead";

    /** tencent game Hero offline,don't reconnect */
    public static final int TENCENT_GAME_HERO_OFFLINE_ID = TENCENT_GAME_SCENE_BASE + 17;
    public static final String TENCENT_GAME_HERO_OFFLINE = "tencent_game_hero_offline";

     /** tencent game recording */
    public static final int TENCENT_GAME_RECORDING_ID = TENCENT_GAME_SCENE_BASE + 18;
    public static final String TENCENT_GAME_RECORDING = "tencent_game_recording";

     /** tencent game tid */
    public static final int TENCENT_GAME_TID_ID = TENCENT_GAME_SCENE_BASE + 19;
    /**
     * Index 19 is the last tencent id. A new one would take index 20 and raise
     * TENCENT_GAME_SCENE_SIZE to 21.
     */
    public static final String TENCENT_GAME_TID = "tencent_game_tid";

    //-------------------------------------------------------------------------------------
    // * System Game Class Id Part
    //-------------------------------------------------------------------------------------

     /** system game normal scene*/
    public static final int SYSTEM_GAME_NORMAL_ID = SYSTEM_SCENE_BASE + 1;

    /**
     * System scenes use class 0 with base 0, so SYSTEM_TEMP_TRI_ID is 0 and this id is 1.
     * SYSTEM_SCENE_SIZE of 2 covers both.
     */
    public static final String SYSTEM_GAME_NORMAL = "SystemGameNormal";

    /** system temp tri scene*/
    public static final int SYSTEM_TEMP_TRI_ID = SYSTEM_SCENE_BASE ;

    /**
     * Id 0 is a valid scene, since notifyScene rejects only negative ids.
     */
    public static final String SYSTEM_TEMP_TRI = "SystemTempTri";
}
