/*
 * Holds the string constants for this package, grouped under short heading comments by screen or
 * feature, with no methods or logic. Each field is a public static final String set from a
 * literal, so it is a compile-time constant that the Java compiler copies into every class that
 * reads it: a changed value reaches a caller only once that caller is recompiled, while a renamed
 * field breaks callers at compile time. Most values are lowercase snake_case with suffixes such as
 * _resume, _click, _key or _count, and many share prefixes, so prefix or suffix matching over them
 * can catch more constants than intended.
 */
package com.melravan.norrazo.diagnostics;

/**
 * Every member is static and the class declares no constructor, so the implicit public no-argument
 * one allows instances that hold no state of their own.
 */
public class EventKeys {
    // Report 错误
    public static final String errorReportDownload = "error_report_download";
    /**
     * The error strings pair an error_report_ value with shorter values that reuse its middle
     * word, as error_report_download and error_download_key do, so a text search for that word
     * finds both halves.
     */
    public static final String errorDownloadKey = "error_download_key";
    public static final String errorReportProvider = "error_report_provider";
    public static final String errorProviderKey = "error_provider_key";
    /**
     * These two values extend error_provider_key with a suffix, so
     * "error_provider_key_setting".startsWith("error_provider_key") is true and a prefix test on
     * the base key matches three constants, not one.
     */
    public static final String errorProviderKeySetting = "error_provider_key_setting";
    public static final String errorProviderKeyDownload = "error_provider_key_download";
    public static final String errorReportService = "error_report_service";
    public static final String errorServiceKey = "error_service_key";
    public static final String errorReportActivity = "error_report_activity";
    public static final String errorActivityKey = "error_activity_key";
    /**
     * error_activity_key_null begins with error_activity_key, so only an exact equals comparison
     * tells the two apart.
     */
    public static final String errorActivityKeyNull = "error_activity_key_null";
    public static final String errorReportView = "error_report_view";
    public static final String errorViewKey = "error_view_key";
    /**
     * Unlike its neighbours, this value follows neither the error_report_ form nor the _key form.
     */
    public static final String errorGsonException = "error_gson_exception";
    public static final String errorReportLogin = "error_report_login";
    public static final String errorLoginKey = "error_login_key";
    /**
     * error_login_key_exception begins with error_login_key, which gives the same prefix overlap
     * as the provider and activity keys above.
     */
    public static final String errorLoginKeyException = "error_login_key_exception";
    public static final String errorReportOther = "error_report_other";
    public static final String errorOtherUser = "error_other_user";
    public static final String errorOtherUtils = "error_other_utils";
    public static final String errorOtherView = "error_other_view";
    public static final String errorOtherPage = "error_other_page";
    /**
     * error_report_other_push and error_report_other_play both begin with error_report_other, so a
     * prefix test on that string matches three constants.
     */
    public static final String errorReportOtherPush = "error_report_other_push";
    public static final String errorReportOtherPlay = "error_report_other_play";

    public static final String errorReportIo = "error_report_io";
    /**
     * The digit is joined straight to the word, with no underscore, so the exact literal
     * package_signature4 is the only spelling that matches.
     */
    public static final String packageSignature4 = "package_signature4";
    /**
     * The splash strings here split into one error_report_-style value, one key value and the five
     * splash_value_ values that follow.
     */
    public static final String splashUpdateDatabase = "splash_update_database";
    public static final String splashKeyResult = "splash_key_result";
    /**
     * Declared among the splash values, yet it shares the error_db_key prefix with the six other
     * error_db_key constants further down; a prefix test on error_db_key matches all seven.
     */
    public static final String errorDbKeyNull = "error_db_key_null";
    /**
     * The five splash_value_ strings run from splash_value_succ down to
     * splash_value_update_crc_error; the three update ones also share splash_value_update_.
     */
    public static final String splashValueSucc = "splash_value_succ";
    public static final String splashValueSdcardFull = "splash_value_sdcard_full";
    public static final String splashValueUpdateDeleteError = "splash_value_update_delete_error";
    public static final String splashValueUpdateException = "splash_value_update_exception";
    public static final String splashValueUpdateCrcError = "splash_value_update_crc_error";
    public static final String modeResume = "mode_resume";

    /**
     * The choose_ group mixes one _resume value with click values; a suffix test on _click matches
     * all but this first constant.
     */
    public static final String chooseBookResume = "choose_book_resume";
    public static final String chooseGridePhotoClick = "choose_gride_photo_click";
    public static final String choosePressCameraClick = "choose_press_camera_click";
    public static final String chooseFeedbackClick = "choose_feedback_click";
    /**
     * These two values are identical except for the subject word between download_ and _click, so
     * that word alone decides which one a comparison matches.
     */
    public static final String chooseGradeDownloadYingyuClick = "choose_grade_download_yingyu_click";
    public static final String chooseGradeDownloadYuwenClick = "choose_grade_download_yuwen_click";
    public static final String chooseBookDownloadClick = "choose_book_download_click";
    public static final String chooseBookOnlineUseClick = "choose_book_online_use_click";
    /**
     * String.equals is exact and case-sensitive, so the literal text of each value, character for
     * character, is what any matching code compares against.
     */
    public static final String downloadBookBackgroudClick = "download_book_backgroud_click";
    public static final String downloadBookCardClick = "download_book_card_click";

    //in main
    public static final String mainResume = "main_resume";
    /**
     * The main_ values continue at mainSettingClick under a second in-main heading further down;
     * both places use the same main_ prefix.
     */
    public static final String mainWordSearchClick = "main_word_search_click";
    public static final String mainBookClick = "main_book_click";
    public static final String mainCameraClick = "main_camera_click";
    public static final String mainWordCardClick = "main_word_card_click";
    public static final String mainVedioClick = "main_vedio_click";
    public static final String mainShareClick = "main_share_click";
    public static final String mainPictureClick = "main_picture_click";
    //database
    public static final String databaseCorruption3 = "database_corruption3";
    /**
     * database_corruption3 puts its digit straight after the word, while the key value ends in
     * key1; both digits are part of the exact value.
     */
    public static final String databaseCorruptionKey1 = "database_corruption_key1";
    //debug
    public static final String debugErrer = "debug_errer";
    /**
     * This value puts an underscore before its digit (errer_key_1), unlike
     * database_corruption_key1 and package_signature4 above.
     */
    public static final String errerKey1 = "errer_key_1";
    //share
    public static final String shareQq = "share_qq";
    /**
     * Each of the five share targets has four values: a base, then _success, _faild and _cancel,
     * for twenty constants in all. Prefixes overlap: "share_qqzone_success".startsWith("share_qq")
     * is true, so matching on share_qq alone also catches the four share_qqzone values.
     */
    public static final String shareQqSuccess = "share_qq_success";
    public static final String shareQqFaild = "share_qq_faild";
    public static final String shareQqCancel = "share_qq_cancel";
    public static final String shareQqzone = "share_qqzone";
    public static final String shareQqzoneSuccess = "share_qqzone_success";
    public static final String shareQqzoneFaild = "share_qqzone_faild";
    public static final String shareQqzoneCancel = "share_qqzone_cancel";
    public static final String shareWxzone = "share_wxzone";
    public static final String shareWxzoneSuccess = "share_wxzone_success";
    public static final String shareWxzoneFaild = "share_wxzone_faild";
    public static final String shareWxzoneCancel = "share_wxzone_cancel";
    public static final String shareWxfriend = "share_wxfriend";
    public static final String shareWxfriendSuccess = "share_wxfriend_success";
    public static final String shareWxfriendFaild = "share_wxfriend_faild";
    public static final String shareWxfriendCancel = "share_wxfriend_cancel";
    public static final String shareSinaweibo = "share_sinaweibo";
    public static final String shareSinaweiboSuccess = "share_sinaweibo_success";
    public static final String shareSinaweiboFaild = "share_sinaweibo_faild";
    public static final String shareSinaweiboCancel = "share_sinaweibo_cancel";
    //SystemSetting
    public static final String systemSettingResume = "system_setting_resume";
    //Splash
    public static final String splashResume = "splash_resume";
    /**
     * package_info sits under the splash heading but does not carry the splash_ prefix.
     */
    public static final String packageInfo = "package_info";
    //BookWordDetail
    public static final String wordDetailCloseClick = "word_detail_close_click";
    //login
    public static final String loginResume = "login_resume";
    /**
     * login_type_key extends login_type, so only exact comparison separates the two.
     */
    public static final String loginType = "login_type";
    public static final String loginTypeKey = "login_type_key";

    //kkc
    public static final String kkcLoginResume = "kkc_login_resume";
    /**
     * Each of the five kkc_ values, kkcLoginResume included, ends in _resume.
     */
    public static final String kkcRegisterResume = "kkc_register_resume";
    public static final String kkcResetpwdResume = "kkc_resetpwd_resume";
    public static final String kkcSetpwdResume = "kkc_setpwd_resume";
    public static final String kkcValidationResume = "kkc_validation_resume";
    //in offlinePackage
    public static final String offlinePackageResume = "offline_package_resume";
    //in downLoadPage
    public static final String downloadPageResume = "download_page_resume";
    /**
     * One of the few values ending in _count rather than _click or _resume.
     */
    public static final String downloadStoragePathUpdateCount = "download_storage_path_update_count";
    public static final String downloadBookDownloadClick = "download_book_download_click";
    public static final String downloadBookUpdateClick = "download_book_update_click";
    public static final String downloadBookDeleteClick = "download_book_delete_click";
    //in page
    public static final String pageResume = "page_resume";
    /**
     * The page_ click values differ only in the word between page_ and _click.
     */
    public static final String pageGenduClick = "page_gendu_click";
    public static final String pageLianduClick = "page_liandu_click";
    public static final String pageFanyiClick = "page_fanyi_click";
    public static final String pageSearchClick = "page_search_click";
    public static final String pageBackgroundPlay = "page_background_play";
    //in catalog
    public static final String unitCatalogResume = "unit_catalog_resume";
    /**
     * The catalog resume value starts with unit_catalog_, but these click values start with
     * catalog_, so a prefix test on catalog_ misses unitCatalogResume.
     */
    public static final String catalogWordTableClick = "catalog_word_table_click";
    public static final String catalogDownloadClick = "catalog_download_click";
    public static final String catalogUpdateClick = "catalog_update_click";
    public static final String catalogChangeBookClick = "catalog_change_book_click";
    //in main
    public static final String mainSettingClick = "main_setting_click";
    //in search
    public static final String searchResume = "search_resume";
    /**
     * search_ prefixes all of this group except contentType, whose value content_type is also a
     * suffix of search_content_type.
     */
    public static final String searchInputClearClick = "search_input_clear_click";
    public static final String searchDetailShowCount = "search_detail_show_count";
    public static final String searchContentType = "search_content_type";
    public static final String contentType = "content_type";
    public static final String searchClearHistoryClick = "search_clear_history_click";
    //in camera
    public static final String cameraResume = "camera_resume";
    /**
     * camera_bar_code and camera_cover are also prefixes of the matching _click values two lines
     * below, so a prefix match on either catches two constants.
     */
    public static final String cameraBarCode = "camera_bar_code";
    public static final String cameraCover = "camera_cover";
    public static final String cameraPage = "camera_page";
    public static final String cameraBarCodeClick = "camera_bar_code_click";
    public static final String cameraCoverClick = "camera_cover_click";
    public static final String cameraFlashClick = "camera_flash_click";
    public static final String cameraSetBookClick = "camera_set_book_click";
    public static final String cameraSetPageClick = "camera_set_page_click";
    // in screenImage
    public static final String screenShotImageResume = "screen_shot_image_resume";

    // in bookWord
    public static final String bookWordResume = "book_word_resume";
    /**
     * The book_word_ values start a group whose detail screen uses the separate word_detail_
     * prefix below.
     */
    public static final String bookWordVoiceClick = "book_word_voice_click";
    public static final String bookWordItemClick = "book_word_item_click";
    // in bookWordDetail
    public static final String wordDetailResume = "word_detail_resume";
    public static final String wordDetailUsaVoiceClick = "word_detail_usa_voice_click";
    public static final String wordDetailEngVoiceClick = "word_detail_eng_voice_click";
    public static final String wordDetailDownloadClick = "word_detail_download_click";
    /**
     * download_name carries no word_detail_ prefix even though it is declared in this group.
     */
    public static final String downloadName = "download_name";
    /**
     * The matching close value, word_detail_close_click, is declared earlier under the
     * BookWordDetail heading.
     */
    public static final String wordDetailOpenClick = "word_detail_open_click";
    //in package channel
    public static final String packageChannel = "package_channel";
    //in tradeCenter
    public static final String tradePageResume = "trade_page_resume";
    public static final String tradeItemClick = "trade_item_click";
    /**
     * trade_item_click_key extends trade_item_click, so the two overlap under a prefix test.
     */
    public static final String tradeItemClickKey = "trade_item_click_key";
    //current book
    public static final String currentBookId = "current_book_id";
    /**
     * current_book_id and current_book_key share the current_book_ prefix; current_press_key does
     * not.
     */
    public static final String currentBookKey = "current_book_key";
    public static final String currentPressKey = "current_press_key";
    //in displayAnimation
    public static final String displayModeAnimationResume = "display_mode_animation_resume";
    //in wordCardResume
    public static final String wordCardResume = "word_card_resume";
    /**
     * The three word_card_ values after the resume one end in _play, _detail and _click, so no
     * single suffix matches all of them.
     */
    public static final String wordCardAudioPlay = "word_card_audio_play";
    public static final String wordCardLookDetail = "word_card_look_detail";
    public static final String wordCardCatalogClick = "word_card_catalog_click";
    //vedio
    public static final String vedioListResume = "vedio_list_resume";
    /**
     * The list click values start with vediolist_ and no underscore inside, while the resume value
     * above is vedio_list_resume, so a prefix test on vedio_list_ matches only that resume value.
     */
    public static final String vedioListLowClick = "vediolist_low_click";
    public static final String vedioListHighClick = "vediolist_high_click";
    public static final String vedioListAllClick = "vediolist_all_click";
    public static final String vedioListDwonloadClick = "vediolist_dwonload_click";
    public static final String vedioListDwonloadGradeId = "vediolist_dwonload_grade_id";
    /**
     * This value starts with dwonload_, unlike the vediolist_dwonload_ prefix of the two values
     * just above it.
     */
    public static final String dwonloadVedioKey = "dwonload_vedio_key";
    public static final String vedioPlayResume = "vedio_play_resume";
    public static final String vedioManagerResume = "vedio_manager_resume";
    public static final String vedioDownloadingClick = "vedio_downloading_click";
    public static final String vedioDownloadedClick = "vedio_downloaded_click";
    public static final String vedioEditClick = "vedio_edit_click";
    public static final String vedioDeleteClick = "vedio_delete_click";
    //pictureList
    public static final String pictureListResume = "picture_list_resume";
    /**
     * The picture_list_ prefix is shared with the picture list download group further down.
     */
    public static final String pictureListDownloadClick = "picture_list_download_click";
    //setting
    public static final String settingResume = "setting_resume";
    public static final String settingMobileVoice = "setting_mobile_voice";
    /**
     * setting_mobile_voice_key extends setting_mobile_voice, with the same prefix overlap as the
     * other base-and-key pairs.
     */
    public static final String settingMobileVoiceKey = "setting_mobile_voice_key";
    public static final String settingPushMessageClick = "setting_push_message_click";
    public static final String settingCleanCacheClick = "setting_clean_cache_click";
    public static final String settingSysPromptClick = "setting_sys_prompt_click";
    /**
     * The three setting_sys_prompt_ values end in _click, _time and _key, so the prompt setting
     * has one constant for each.
     */
    public static final String settingSysPromptTime = "setting_sys_prompt_time";
    public static final String settingSysPromptKey = "setting_sys_prompt_key";
    public static final String settingBookClick = "setting_book_click";
    public static final String settingFeedbackClick = "setting_feedback_click";
    public static final String settingGuliClick = "setting_guli_click";
    public static final String settingShareClick = "setting_share_click";
    /**
     * setting_share_click_key starts with setting_share_click, so a prefix test on the click value
     * matches both.
     */
    public static final String settingShareClickKey = "setting_share_click_key";
    public static final String settingAboutClick = "setting_about_click";
    public static final String settingAddQqgroupClick = "setting_add_qqgroup_click";
    /**
     * qqgroup_num has no setting_ prefix, though it is declared in the setting group.
     */
    public static final String qqgroupNum = "qqgroup_num";
    //settingPush
    public static final String settingPushResume = "setting_push_resume";
    //about
    public static final String aboutResume = "about_resume";
    //userProtocol
    public static final String userProtocolResume = "user_protocol_resume";
    //MinePage
    public static final String mineLoginClick = "mine_login_click";
    /**
     * Every mine_ value here ends in _click; mineShareCodeClick also begins with mine_share_, the
     * prefix of mineShareClick.
     */
    public static final String mineDownloadClick = "mine_download_click";
    public static final String mineSettingClick = "mine_setting_click";
    public static final String mineOtherAppClick = "mine_other_app_click";
    public static final String mineShareClick = "mine_share_click";
    public static final String mineShareCodeClick = "mine_share_code_click";
    //userInfo
    public static final String userInfoResume = "user_info_resume";

    //packageChannel
    public static final String packageChannelKey = "package_channel_key";
    /**
     * Though it sits under the packageChannel heading, this value shares the
     * bookword_read_setting_ prefix with the bookword read setting values further down.
     */
    public static final String bookwordReadSettingReadCountKey = "bookword_read_setting_read_count_key";
    /**
     * network_type_choose_book begins with network_type, so a prefix test on networkType's value
     * matches three constants, networkTypeKey included.
     */
    public static final String networkTypeChooseBook = "network_type_choose_book";

    //downloadDict
    public static final String downloadDictResume = "download_dict_resume";
    /**
     * Each download_dict_ value but the resume one ends in _click, apart from download_dict_name.
     */
    public static final String downloadDictDownloadClick = "download_dict_download_click";
    public static final String downloadDictName = "download_dict_name";
    public static final String downloadDictUpdateClick = "download_dict_update_click";
    public static final String downloadDictDeleteClick = "download_dict_delete_click";
    /**
     * These two add to the error_db_key family, and errorDbKeyNull and the four at the end of the
     * class share the same prefix.
     */
    public static final String errorDbKeyZero = "error_db_key_zero";
    public static final String errorDbKeyDict = "error_db_key_dict";

    // unitWordTable
    public static final String pageUnitWordTable = "page_unit_word_table";
    // vedio
    public static final String vedioOnlinePlayCount = "vedio_online_play_count";
    /**
     * The vedio_online_play_ values come as _count, _id and _key, and the grade values below pair
     * each _grade_id with a _grade_key.
     */
    public static final String vedioOnlinePlayId = "vedio_online_play_id";
    public static final String vedioOnlinePlayKey = "vedio_online_play_key";
    public static final String vedioOnlineGradeId = "vedio_online_grade_id";
    public static final String vedioCatalogGradeId = "vedio_catalog_grade_id";
    public static final String vedioMoreVedioResume = "vedio_more_vedio_resume";
    public static final String vedioCatalogGradeKey = "vedio_catalog_grade_key";
    public static final String vedioOnlineGradeKey = "vedio_online_grade_key";
    public static final String vedioCatalogResume = "vedio_catalog_resume";
    // pressLevel
    public static final String pressLevel = "PRESS_LEVEL";
    /**
     * pressLevel, just above, is the only value here written in upper case (PRESS_LEVEL); since
     * equals is case-sensitive, press_level would not match it, and press_level_camera and
     * press_level_choose_book below share only the lowercase form.
     */
    public static final String levelKey = "level_key";
    public static final String levelCatalogItem = "level_catalog_item";
    public static final String levelCatalogDownload = "level_catalog_download";
    public static final String levelCatalogWordTable = "level_catalog_word_table";
    public static final String levelDownloadPage = "level_download_page";
    public static final String levelMianWord = "level_mian_word";
    public static final String pressLevelCamera = "press_level_camera";
    public static final String pressLevelChooseBook = "press_level_choose_book";
    //pictureListDownload
    public static final String pictureListDownloadResume = "picture_list_download_resume";
    public static final String pictureListDialogDownloadClick = "picture_list_dialog_download_click";
    /**
     * The middle word here is dwonload while pictureListDownloadKey's is download, so a search for
     * picture_list_download finds the key but not this count.
     */
    public static final String pictureListDwonloadCount = "picture_list_dwonload_count";
    public static final String pictureListDownloadKey = "picture_list_download_key";
    /**
     * The pause and continue values match the picture_manager_ pair below except for their prefix.
     */
    public static final String pictureListPauseClick = "picture_list_pause_click";
    public static final String pictureListContinueClick = "picture_list_continue_click";
    //pictureBook
    public static final String pictureBookResume = "picture_book_resume";
    /**
     * The picture_book_ click values follow the page_ click naming of page_<word>_click.
     */
    public static final String pictureBookFanyiClick = "picture_book_fanyi_click";
    public static final String pictureBookReplayClick = "picture_book_replay_click";
    //pictureManager
    public static final String pictureManagerResume = "picture_manager_resume";
    /**
     * Each picture_manager_ value but the resume one ends in _click, seven in all.
     */
    public static final String pictureManagerEditClick = "picture_manager_edit_click";
    public static final String pictureManagerCancelClick = "picture_manager_cancel_click";
    public static final String pictureManagerDeleteClick = "picture_manager_delete_click";
    public static final String pictureManagerDownloadedClick = "picture_manager_downloaded_click";
    public static final String pictureManagerDownloadingClick = "picture_manager_downloading_click";
    public static final String pictureManagerPauseClick = "picture_manager_pause_click";
    public static final String pictureManagerContinueClick = "picture_manager_continue_click";
    //page read setting
    public static final String pageReadSetting = "page_read_setting";
    /**
     * The page read setting keys are speed, interval and read count; the bookword settings reuse
     * the interval and read count endings but not speed.
     */
    public static final String pageReadSettingSpeedKey = "page_read_setting_speed_key";
    public static final String pageReadSettingIntervalKey = "page_read_setting_interval_key";
    public static final String pageReadSettingReadCountKey = "page_read_setting_read_count_key";
    //bookword设置
    public static final String bookwordReadSetting = "bookword_read_setting";
    /**
     * The bookword_read_setting_ prefix also covers bookwordReadSettingReadCountKey, declared
     * earlier under another heading.
     */
    public static final String bookwordReadSettingFayinKey = "bookword_read_setting_fayin_key";
    /**
     * English and America are capitalised, unlike almost every other value here, and are plain
     * words with no prefix, so any comparison must use that exact casing.
     */
    public static final String english = "English";
    public static final String america = "America";
    public static final String bookwordReadSettingIntervalKey = "bookword_read_setting_interval_key";
    /**
     * network_type is also the prefix of network_type_key and network_type_choose_book.
     */
    public static final String networkType = "network_type";
    //点读机模式
    public static final String pageDianduModeClick = "page_diandu_mode_click";
    /**
     * The six page_chaci_mode_ values start here; page_chaci_mode_click is itself a prefix of
     * page_chaci_mode_click_space, so only exact comparison separates them.
     */
    public static final String pageChaciModeClick = "page_chaci_mode_click";
    public static final String pageChaciModeFailed = "page_chaci_mode_failed";
    public static final String pageChaciModeClickSpace = "page_chaci_mode_click_space";
    public static final String pageChaciModeSuccess = "page_chaci_mode_success";
    public static final String pageChaciModeLookDetailClick = "page_chaci_mode_look_detail_click";
    public static final String pageChaciModePlayEnglishClick = "page_chaci_mode_play_english_click";
    /**
     * The ab and single read values and the anchor value end in _click, like the mode clicks
     * above.
     */
    public static final String pageAbReadClick = "page_ab_read_click";
    public static final String pageSingleReadClick = "page_single_read_click";
    public static final String pageAnchorShowButtonClick = "page_anchor_show_button_click";
    //network
    public static final String networkTypeKey = "network_type_key";
    public static final String networkRequest = "network_request";
    /**
     * network_request_trade_key extends network_request, and network_mobile_type_key extends
     * network_mobile_type below.
     */
    public static final String networkRequestTradeKey = "network_request_trade_key";
    public static final String networkMobileType = "network_mobile_type";
    public static final String networkMobileTypeKey = "network_mobile_type_key";
    //machine
    public static final String machineCpu = "machine_cpu";
    /**
     * machine_cpu_key extends machine_cpu in the same base-and-key form.
     */
    public static final String machineCpuKey = "machine_cpu_key";
    //activity
    public static final String activityResume = "activity_resume";
    /**
     * "true_activity_resume".endsWith("activity_resume") is true, so a suffix test on
     * activity_resume catches both resume values but not activity_pause.
     */
    public static final String trueActivityResume = "true_activity_resume";
    public static final String activityPause = "activity_pause";
    //bbs
    public static final String bbsLoginError = "bbs_login_error";
    //download
    public static final String downloadStart = "download_start";
    /**
     * download_start_key_p extends download_start_key, which extends download_start, so a prefix
     * test on download_start matches all three.
     */
    public static final String downloadStartKey = "download_start_key";
    public static final String downloadStartKeyP = "download_start_key_p";

    public static final String errorReportDb = "error_report_db";
    /**
     * error_db_key is the base of seven values in total, counting the null, zero and dict ones
     * declared earlier and the three that follow.
     */
    public static final String errorDbKey = "error_db_key";
    public static final String errorDbKeyMaterial = "error_db_key_material";
    public static final String errorDbKeyVoice = "error_db_key_voice";
    public static final String errorDbKeyBook = "error_db_key_book";
}
