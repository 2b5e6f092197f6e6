/*
 * Holds app-wide constants in a class with no methods. Most are string keys for stored preferences
 * and intent extras; the rest are small integer codes, fixed storage paths and service base
 * addresses. MovieAdapter, for example, reads hidePosterKey and hideTitleAndYearKey through
 * AppPreferences, so a key's string, not its field name, decides which stored value is read.
 * Fields without final can be reassigned at run time, and every class reading them then sees the
 * new value. A group near the end copies other fields' values at class initialisation, so several
 * names can lead to one stored entry.
 */
package com.obsanex.plus.common;

public class AppConfig {


    /**
     * Each _cfg key string equals its field name, so the field name shows exactly which stored
     * entry it reads.
     */
    public final static String clipwatch_cfg = "clipwatch_cfg";

    public static final String upstream_cfg = "upstream_cfg";

    public static final String vidlox_cfg = "vidlox_cfg";
    public static final String aparat_cfg = "aparat_cfg";


    /**
     * With no initializer, defaultSizeMedia is 0, so the size codes run 0 for default, 1 for HD, 2
     * for full HD and 3 for the highest. Reassigning any of them at run time changes that mapping
     * for every reader.
     */
    public static int defaultSizeMedia;

    public static int hdSizeMedia = 1;

    public static int fullHdSizeMedia = 2;

    public static int truHdSizeMedia = 3;

    /**
     * The four list-visibility codes run 1 to 4, so a value of 0 matches none of them.
     */
    public static int hideEpisodeList = 1;
    public static int hideSeasonList = 2;
    public static int showEpisodeListOnly = 3;
    public static int showSeasonListOnly = 4;

    public static String is_auto_backup_data_update = "auto_backup_data_when_update";


    /*
     *PLAYER*/
    public final static String op_user_agent = "op_user_agent";
    /**
     * These player keys are non-final, unlike op_user_agent above. They are therefore read at run
     * time instead of being copied into callers as compile-time constants.
     */
    public static String default_player = "default_player";
    public static String current_volume = "current_volume";
    public static String choose_default_player_main = "choose_default_player_main";
    public static String choose_default_player_link = "choose_default_player_link";
    public static String enable_install_player = "enable_install_player";
    public static String enable_force_player = "enable_force_player";
    public static String title_player = "title_player";
    public static String description_player = "description_player";
    public static String link_download_player = "link_download_player";
    public static String package_name_player = "package_name_player";
    public static String adoech_enable = "adoech_enable";
    public static String openload_domain = "openload_domain";
    public static String gg_analytics_key = "gg_analytics_key";
    public static String bannerPhotoConfigKey = "banner_photo_config";
    public static String priorityCustomAdsKey = "priority_custom_ads";
    public static String bannerLinkConfigKey = "banner_link_config";
    public static String bannerTextConfigKey = "banner_text_config";
    public static String textConfigKey = "text_config";
    public static String enable_admob_network = "enable_admob_network";
    public static String enable_admob_inter = "enable_admob_inter";
    public static String enable_admob_banner = "enable_admob_banner";

    public static String link_not_audio = "link_not_audio";
    public static String content_not_support_audio = "content_not_support_audio";
    public static String package_not_support_audio = "package_not_support_audio";

    /**
     * All of these keys use the count_show_ads prefix in their strings, even where the field names
     * differ; for example, showAdsSearchCountKey reads count_show_ads_search.
     */
    public static String count_show_ads_play = "count_show_ads_play";
    public static String count_show_ads_link = "count_show_ads_link";
    public static String showAdsSearchCountKey = "count_show_ads_search";
    public static String showAdsCollectionCountKey = "count_show_ads_collection";
    public static String showAdsDetailSearchCountKey = "count_show_ads_detail_search";
    public static String showAdsDetailCategoryCountKey = "count_show_ads_detail_category";
    public static String count_show_ads_watchlist = "count_show_ads_watchlist";
    public static String count_show_ads_detail = "count_show_ads_detail";
    public static String count_show_ads_subtitle = "count_show_ads_subtitle";
    public static String showAdsEpisodeCountKey = "count_show_ads_episode";



    public static final String enableFolderSub = "FullAds";
    public static String main_key = "YOUR_MAIN_KEY";
    public static final String ad_target_fullads_tag = "Banner";
    /**
     * offline_folder is storage_root with one more folder level appended. Both are absolute paths
     * on the device's primary shared storage.
     */
    public static final String offline_folder = "/storage/emulated/0/Download";
    public static final String storage_root = "/storage/emulated/0";
    public static final String admob_ad_unit_id = "YOUR_AD_UNIT_ID";
    public static final String time_zone_bi = "time_zone_bi";

    public static final String firstPlacementId = "YOUR_PLACEMENT_ID_1";
    public static final String secondPlacementId = "YOUR_PLACEMENT_ID_2";
    public static final String thirdPlacementId = "YOUR_PLACEMENT_ID_3";
    public static final String secretKeyOne = "YOUR_SECRET_KEY_1";
    public static final String secretKeyTwo = "YOUR_SECRET_KEY_2";
    public static final String serviceKeyOne = "YOUR_SERVICE_KEY_1";
    public static final String serviceKeyTwo = "YOUR_SERVICE_KEY_2";
    public static final String serviceKeyThree = "YOUR_SERVICE_KEY_3";
    public static final String google_api_key = "YOUR_GOOGLE_API_KEY";
    public static final String service_api_key = "YOUR_SERVICE_API_KEY";


    public static String customFullAdsPhotoKey = "custom_fullads_photo";
    public static String customFullAdsLinkKey = "custom_fullads_link";
    public static String custom_fullads_enable = "custom_fullads_enable";
    public static String customFullAdsGifKey = "custom_fullads_gif";

    public static String is_auto_config_update = "auto_config_update";

    //INTENT
    public static String nextEpisodeKey = "next_episode";
    /**
     * The sending and receiving screens must use the same field here. If they don't, the receiver
     * gets null or its default value for that extra.
     */
    public static String movieIdKey = "movie_id";
    public static String movieImdbIdKey = "movie_imdb_id";
    public static String movieTitleKey = "movie_title";
    public static String movieOverviewKey = "movie_overview";
    public static String movieTypeKey = "movie_type";
    public static String movieYearKey = "movie_year";
    public static String movieThumbKey = "movie_thumb";
    public static String movieCoverKey = "movie_cover";
    public static String seasonNumberKey = "season_number";
    public static String episodeNumberKey = "episode_number";
    public static String durationCurrentKey = "duration_current";
    public static String I_SEASON_COUNT_XXX = "season_count";
    public static String I_EPISODE_COUNT_XXX = "episode_count";
    public static String I_LINK_CHANGE_QUALITY = "play_url";
    public static String I_LINK_LIST_CHANGE_QUALITY = "play_list_url";
    public static String I_SUB_LIST_SELECT = "sub_list_url";
    public static String I_SUB_LINK_SELECTED = "sub_url";
    public static String I_SUB_ENCODE = "sub_encoding";
    public static String seasonsKey = "seasons";
    public static String episodesKey = "episodes";
    public static String I_EPISODE_ID = "episode_id";
    public static String movieRuntimeKey = "movie_runtime";
    public static String movieRateKey = "movie_rate";
    /**
     * imdbIdKey holds the same string as movieImdbIdKey, so an extra put under one is read back
     * under the other.
     */
    public static final String imdbIdKey = "movie_imdb_id";


    public static String is_auto_run_sub = "is_auto_run_sub";

    public static String continueActionType = "continue_action_index_showguide";
    public static String EXTRA_RECENT = "item_recent";
    public static String KEY_COOKIES = "site_cookie_bee";


    //REAL DEBRID
    public static String categoryItemKey = "category_item";
    public static String searchKeyKey = "search_key";
    /**
     * The debrid service's access token, refresh token, token type, client id and client secret
     * each get their own key string.
     */
    public static String allDebridLink = "token_all_debrid";
    public static String realDebridLink = "token_real_debrid";
    public static String realDebridRefreshToken = "token_refresh_real_debrid";
    public static String realDebridType = "token_type_real_debrid";
    public static String realDebridClientId = "client_id_real_debrid";
    public static String realDebridClientSecret = "client_secret_real_debrid";
    public static String realdebrid_only = "realdebrid_only";
    public static String tvdbTokenKey = "token_tvdb";
    public static String traktTokenKey = "token_trakt";
    public static String traktUsername = "username_trakt";
    public static String traktSlugId = "slug_trakt";

    /**
     * Play codes run 1 to 5 and download codes are 6, 7, 9 and 10, so a play code never equals a
     * download code. No constant here takes 8; type_download_local is 9.
     */
    public static int type_play_random = 1, type_play_save = 2, type_play_url = 3, type_play_local = 4, type_play_from_three = 5;

    public static int type_download_random = 6, type_download_save = 7, type_download_local = 9, type_download_from_three = 10;


    public static String subtitle_size_index = "index_subtitle_size";

    public static String name_cate_movie = "name_cate_movie";
    public static String item_cate_movie = "id_cate_movie";
    public static String name_cate_tv = "name_cate_tv";
    public static String item_cate_tv = "id_cate_tv";
    public static String defaultSubtitleTokenKey = "token_open_default_sub";


    //ADS
    public static final String last_time_show_ads_bee = "last_time_show_ads_beetv";
    public static final String adsSuperBee = "super_bee";
    public static final String adsBanner = "banner";
    public static final String adsFull = "video";
    public static final String amz_ads_key = "amz_ads_key_261";
    public static String ads_priority = "ads_priority";
    public static String ads_amazon = "amazon";
    public static String ads_unity = "unity";
    public static String KEY_UNITY_GAME_ID = "unt_game_id";
    public static String default_ads_app_id = "YOUR_APP_ID";
    public static String DEFAULT_UNITY_GAME_ID = "YOUR_GAME_ID";
    public static String videoAdsType = "videoads";
    public static String ecpm_floor_mz = "ecpm_floor_mz";
    public static String is_banner_auto = "is_banner_auto";


    public final static String id_banner = "YOUR_BANNER_ID";
    /**
     * main_url starts at "://" with no scheme, so a caller must put one in front; for example,
     * "https" + main_url gives a full base address.
     */
    public final static String main_url = "://api.themoviedb.org";
    public final static String trakt_url = "https://api.trakt.tv";
    public static final String bandroid_key = "YOUR_API_KEY";

    /**
     * Each image base ends in a width segment, matching the number in the field name, followed by
     * a slash. Appending a file path such as "abc.jpg" therefore yields a complete image address
     * at that width.
     */
    public static final String getImageUrl_342 = "http://image.tmdb.org/t/p/w342/";
    public static final String getImageUrl_780 = "http://image.tmdb.org/t/p/w780/";
    public static final String getImageEpisodeUrl_185 = "http://image.tmdb.org/t/p/w185/";


    public static String index_language = "index_language";

    /**
     * The second set of language and country keys ends in _two, so two languages and countries can
     * be stored side by side without overwriting each other.
     */
    public static String countryNameKey = "country_name";
    public static String country_code_alpha2 = "country_code_alpha2";
    public static String countryCodeAlpha3Key = "country_code_alpha3";

    public static String index_language_two = "index_language_two";

    public static String countryNameTwoKey = "country_name_two";
    public static String country_code_alpha2_two = "country_code_alpha2_two";
    public static String countryCodeAlpha3TwoKey = "country_code_alpha3_two";


    public static String enable_download_adm = "enable_download_adm";

    /**
     * key_sub_encode's stored string is "is_show_dialog_subtitles", so code reading by either the
     * field or that string shares one entry.
     */
    public static String key_sub_encode = "is_show_dialog_subtitles";
    public static String index_rotation = "index_rotation";
    public static String color_sub = "color_sub";
    /**
     * color_sub, color_sub_code and subtitle_color_index have different strings, so three
     * subtitle-colour values can be stored at once.
     */
    public static String color_sub_code = "subtitle_color_code";
    public static String subtitle_color_index = "subtitle_color_index";
    public static String default_tab_new_one = "default_tab_new_one";
    public static String time_delay_subtitles = "time_delay_subtitles";

    public static String opensub_username = "opensub_username";
    public static String  opensub_password = "opensub_password";



    public static String is_show_survey = "is_show_survey";

    /**
     * These two constants encode a boolean as an int: 0 for false and 1 for true.
     */
    public static final int default_false = 0;
    public static final int default_true = 1;

    public static String subsceneName = "Subscene";
    public static String openSubtitlesName = "OpenSubtitles";

    /**
     * MovieAdapter reads hidePosterKey and hideTitleAndYearKey through AppPreferences.getBoolean
     * once, when each adapter is built.
     */
    public static String hidePosterKey = "hide_poster";
    public static String hideTitleAndYearKey = "hide_title_and_year";
    public static String hideEpisodeThumbKey = "hide_episode_thumb";
    public static String hideSeasonKey = "hide_season";
    public static String hideEpisodeKey = "hide_episode";
    /**
     * KEY_TV_MODE's stored entry is found by the string "force_tv_landscape", not by anything
     * resembling the field name.
     */
    public static String KEY_TV_MODE = "force_tv_landscape";
    public static String mediaPosterSizeKey = "media_poster_size";
    public static String adultEnableKey = "adult_enable";
    public static String collectionDataKey = "collection_data";
    public static String is_lock = "is_lock";
    public static String captcha_site_cf = "captcha_site_cf";
    public static String leftMenuImageKey = "left_menu_image";
    public static String enable_cms = "enable_cms";
    public static String tmdbKeyKey = "tmdb_key";




    public static String action_default_click_link = "action_default_click_link";
    public static String number_link_auto_play_next = "number_link_auto_play_next";
    public static String action_auto_play_next_epispde = "auto_play_next_epispde";




    /**
     * The menu keys come in link and text pairs, one pair for phones and one for TV, each under
     * its own two strings.
     */
    public static String menuPhoneLinkKey = "menu_link_phone";
    public static String menuPhoneTextKey = "menu_text_phone";
    public static String menuTvLinkKey = "menu_link_tv";
    public static String menuTvTextKey = "menu_text_tv";


    public static String apikey_premiumize = "apikey_premiumize";

    public static String lite_mode = "lite_mode";


    public static String survey_link = "survey_link";
    public static String survey_type = "survey_type";
    public static String survey_title = "survey_title";
    public static String survey_content = "survey_content";
    public static String oneplayer_version_build = "oneplayer_version_build";

    public static String showHindiKey = "show_hindi";


    public static String update_link = "update_link";
    public static String update_title = "update_title";
    public static String update_content = "update_content";
    public static String update_build = "update_build";
    public static String update_version = "update_version";
    public static String update_isapk = "update_isapk";
    public static String update_isforce = "update_isforce";

    public static String pkg_uninstall = "pkg_uninstall_278";
    public static String pkg_uninstall_content = "pkg_uninstall_content";

    public static String link_downloader = "link_downloader";
    public static final String downloader_package_name = "downloader_package_name";
    public static final String downloader_name = "downloader_name";

    /**
     * Caller names that must read the same extra or preference as the field they name.
     */
    public static String categoryKey = categoryItemKey;
    /**
     * These copies are taken once during class initialisation, so later reassigning
     * categoryItemKey or the other source fields does not change them. They must stay below the
     * fields they read, because Java rejects such forward references by simple name.
     */
    public static String movieCategory = searchKeyKey;
    public static String overviewKey = movieOverviewKey;
    public static String tokenKey = traktTokenKey;
    /**
     * adNetworkIdTwo starts with the value of DEFAULT_UNITY_GAME_ID, so both names give the same
     * id until either one is reassigned.
     */
    public static String adNetworkIdTwo = DEFAULT_UNITY_GAME_ID;

    /**
     * Extras the SeriesGuide extension sends to SplashActivity: the detail screen's own keys.
     */
    public static String EXTRA_MOVIE_ID = movieIdKey;
    /**
     * Each pair here holds one string, so an extra put under EXTRA_TITLE is read by movieTitleKey.
     * Likewise, EXTRA_POSITION is read by durationCurrentKey and EXTRA_FLAG by nextEpisodeKey.
     */
    public static String EXTRA_TITLE = movieTitleKey;
    public static String EXTRA_YEAR = movieYearKey;
    public static String EXTRA_TYPE = movieTypeKey;
    public static String EXTRA_BACKDROP = movieCoverKey;
    public static String EXTRA_POSTER = movieThumbKey;
    public static String EXTRA_POSITION = durationCurrentKey;
    public static String EXTRA_FLAG = nextEpisodeKey;

    public static String mediaTypeKey = "media_type";
    public static String storedSettingKey = "stored_setting";
    public static String storedSettingDefault = "";
    public static String externalBrowserKey = "trailer_in_browser";

    /**
     * Kinds of watch-list entries (trakt_type column): a movie, a show, a season, an episode.
     */
    public static final int traktTypeMovie = 1, traktTypeShow = 2, traktTypeSeason = 3, traktTypeEpisode = 4;

}
