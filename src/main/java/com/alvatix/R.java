package com.alvatix;

public final class R {

    public static final class array {
        public static int REQUIRED_PERMISSIONS = 2130903040;
        public static int pref_debug_labels = 2130903044;
        public static int pref_debug_values = 2130903045;
        public static int pref_freqMoving_labels = 2130903046;
        public static int pref_freqMoving_values = 2130903047;
        public static int pref_freqPowerSaving_labels = 2130903048;
        public static int pref_freqPowerSaving_values = 2130903049;
        public static int pref_freqStop_labels = 2130903050;
        public static int pref_freqStop_values = 2130903051;
        public static int pref_freqSync_labels = 2130903052;
        public static int pref_freqSync_values = 2130903053;
        public static int pref_freqTurnByTurn_labels = 2130903054;
        public static int pref_freqTurnByTurn_values = 2130903055;
        public static int pref_idleLimit_labels = 2130903056;
        public static int pref_idleLimit_values = 2130903057;
        public static int pref_intervalLabels = 2130903058;
        public static int pref_intervalValues = 2130903059;
        public static int pref_movingMinSpeed_labels = 2130903060;
        public static int pref_movingMinSpeed_values = 2130903061;
        public static int pref_movingMinTime_labels = 2130903062;
        public static int pref_movingMinTime_values = 2130903063;
        public static int pref_speedLimit_labels = 2130903064;
        public static int pref_speedLimit_values = 2130903065;
        public static int pref_thresholdValues = 2130903066;
        public static int pref_travelStopMinTime_labels = 2130903067;
        public static int pref_travelStopMinTime_values = 2130903068;
        public static int pref_turnByTurnDegrees_labels = 2130903069;
        public static int pref_turnByTurnDegrees_values = 2130903070;

        private array() {
        }
    }

    public static final class color {
        public static int a = 2131099648;
        public static int b = 2131099678;
        public static int black = 2131099683;
        public static int blue = 2131099684;
        public static int blue_dark = 2131099685;
        public static int blue_darker = 2131099686;
        public static int blue_light = 2131099687;
        public static int c = 2131099696;
        public static int gray_dark = 2131099760;
        public static int gray_darker = 2131099761;
        public static int gray_highlight = 2131099762;
        public static int gray_light = 2131099763;
        public static int green_dark = 2131099764;
        public static int green_darker = 2131099765;
        public static int green_light = 2131099766;
        public static int item_alternate_normal = 2131099769;
        public static int item_alternate_pressed = 2131099770;
        public static int item_alternate_selected = 2131099771;
        public static int item_unread_normal = 2131099772;
        public static int item_unread_pressed = 2131099773;
        public static int item_unread_selected = 2131099774;
        public static int listitem_alternate = 2131099775;
        public static int listitem_unread = 2131099776;
        public static int red = 2131100445;
        public static int red_dark = 2131100446;
        public static int red_darker = 2131100447;
        public static int red_light = 2131100448;
        public static int transparent = 2131100470;
        public static int white = 2131100473;
        public static int white_cream = 2131100474;
        public static int yellow_dark = 2131100475;
        public static int yellow_darker = 2131100476;
        public static int yellow_light = 2131100477;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131165330;
        public static int padding_large = 2131165978;
        public static int padding_medium = 2131165979;
        public static int padding_small = 2131165980;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arrow_24 = 2131230842;
        public static int arrow_disabled_24 = 2131230844;
        public static int background_image_landscape = 2131230848;
        public static int background_image_portrait = 2131230849;
        public static int bkg_blue = 2131230854;
        public static int bkg_collapse_button = 2131230855;
        public static int bkg_draft = 2131230856;
        public static int bkg_error = 2131230857;
        public static int bkg_footer = 2131230858;
        public static int bkg_footer_button = 2131230859;
        public static int bkg_footer_newmsg = 2131230860;
        public static int bkg_gray = 2131230861;
        public static int bkg_green = 2131230862;
        public static int bkg_highlight = 2131230863;
        public static int bkg_layout = 2131230864;
        public static int bkg_pagetitle = 2131230865;
        public static int bkg_red = 2131230866;
        public static int bkg_solid = 2131230867;
        public static int bkg_toolbar = 2131230868;
        public static int bkg_toolbar_button = 2131230869;
        public static int btn_action = 2131230871;
        public static int btn_black = 2131230875;
        public static int btn_blue = 2131230876;
        public static int btn_green = 2131230882;
        public static int btn_mainmenu = 2131230890;
        public static int btn_red = 2131230903;
        public static int btn_sent_64 = 2131230906;
        public static int btn_white = 2131230918;
        public static int field_gray = 2131230958;
        public static int grpbox_default = 2131230964;
        public static int ic_action_time = 2131230988;
        public static int ic_launcher = 2131230998;
        public static int ic_launcher_background = 2131230999;
        public static int ic_launcher_foreground = 2131231000;
        public static int ic_refresh = 2131231012;
        public static int ic_refresh_inverse = 2131231013;
        public static int loader = 2131231028;
        public static int moving = 2131231051;
        public static int square_blue = 2131231135;
        public static int square_gray = 2131231136;
        public static int square_green = 2131231137;
        public static int square_lightgreen = 2131231138;
        public static int square_orange = 2131231139;
        public static int square_red = 2131231140;
        public static int square_salmon = 2131231141;
        public static int square_yellow = 2131231142;
        public static int stationary = 2131231145;
        public static int vt_icon = 2131231166;
        public static int vt_notify = 2131231168;
        public static int vt_notify1 = 2131231169;
        public static int vt_notify2 = 2131231170;
        public static int vt_notify3 = 2131231171;
        public static int vt_notify_icon = 2131231172;
        public static int vt_sync_icon = 2131231173;

        private drawable() {
        }
    }

    public static final class id {
        public static int actions = 2131296326;
        public static int activity_drawing_pad = 2131296329;
        public static int btnCancel = 2131296374;
        public static int btnClear = 2131296376;
        public static int btnColor = 2131296378;
        public static int btnDismissNotification = 2131296383;
        public static int btnLeft = 2131296393;
        public static int btnOk = 2131296398;
        public static int btnPicture = 2131296402;
        public static int btnRefresh = 2131296405;
        public static int btnRight = 2131296407;
        public static int btnSnoozeNotification = 2131296413;
        public static int btnThickness = 2131296419;
        public static int btnUndo = 2131296421;
        public static int btn_switchCamera = 2131296424;
        public static int btn_takepicture = 2131296425;
        public static int calibration_status = 2131296428;
        public static int calibration_threshold = 2131296429;
        public static int date = 2131296479;
        public static int dialog_layout_root = 2131296499;
        public static int fieldsLayout = 2131296535;
        public static int imgNotification = 2131296584;
        public static int imgPriority = 2131296585;
        public static int imgSend = 2131296589;
        public static int item_camera = 2131296605;
        public static int item_gallery = 2131296608;
        public static int lblReading = 2131296670;
        public static int lblSignBelow = 2131296675;
        public static int lblTitle = 2131296682;
        public static int linearLayout1 = 2131296695;
        public static int lst = 2131296700;
        public static int lstItems = 2131296703;
        public static int relativeLayout = 2131296857;
        public static int relativeLayout1 = 2131296858;
        public static int rowLayout = 2131296872;
        public static int tbxContent = 2131296975;
        public static int tbxIcon = 2131296996;
        public static int tbxMessage = 2131297001;
        public static int tbxMsg = 2131297004;
        public static int tbxPrintName = 2131297013;
        public static int tbxQtty = 2131297015;
        public static int tbxTitle = 2131297024;
        public static int texture = 2131297049;
        public static int time = 2131297050;
        public static int toolbar = 2131297056;
        public static int tvTextNotification = 2131297071;
        public static int tvTitleNotification = 2131297072;
        public static int tvw_spinner_item = 2131297074;

        private id() {
        }
    }

    public static final class layout {
        public static int calibration_activity = 2131492902;
        public static int camera_control = 2131492903;
        public static int conversation = 2131492906;
        public static int custom_notification = 2131492908;
        public static int datetime_picker = 2131492909;
        public static int dialog_list = 2131492927;
        public static int dialog_msg = 2131492928;
        public static int dialog_msg_item = 2131492929;
        public static int dialog_msg_multiple = 2131492930;
        public static int dialog_title_message = 2131492934;
        public static int general_status = 2131492949;
        public static int inbox = 2131492952;
        public static int inbox_listviewitem = 2131492953;
        public static int photodrawcapture = 2131493033;
        public static int preference_listviewitem = 2131493035;
        public static int signaturecapture = 2131493046;
        public static int spinner_item = 2131493050;
        public static int spinner_item_title_basiccontent = 2131493053;

        private layout() {
        }
    }

    public static final class menu {
        public static int mnu_photodraw_picture = 2131623951;
        public static int mnu_photodraw_thickness = 2131623952;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static int Messages = 2131886107;
        public static int add = 2131886140;
        public static int app_restURL = 2131886176;
        public static int authentication = 2131886191;
        public static int btn_accept = 2131886207;
        public static int btn_apply = 2131886208;
        public static int btn_cancel = 2131886209;
        public static int btn_clear = 2131886210;
        public static int btn_close = 2131886211;
        public static int btn_deny = 2131886214;
        public static int btn_discard = 2131886215;
        public static int btn_no = 2131886220;
        public static int btn_nothanks = 2131886221;
        public static int btn_ok = 2131886222;
        public static int btn_openInbox = 2131886223;
        public static int btn_reply = 2131886225;
        public static int btn_updatesettings = 2131886231;
        public static int btn_yes = 2131886232;
        public static int calibrate = 2131886256;
        public static int camera = 2131886257;
        public static int cannotWriteTechMessage = 2131886258;
        public static int change_permissions = 2131886265;
        public static int configuration_changed = 2131886303;
        public static int createdOn = 2131886320;
        public static int credentials_invalid = 2131886321;
        public static int default_notification_channel_id = 2131886325;
        public static int delete = 2131886327;
        public static int downloading = 2131886339;
        public static int draft = 2131886340;
        public static int draw = 2131886342;
        public static int due_date = 2131886345;
        public static int event_bootCompleted = 2131886356;
        public static int event_hearBeat = 2131886357;
        public static int event_idlingEnd = 2131886358;
        public static int event_idlingStart = 2131886359;
        public static int event_ignitionOff = 2131886360;
        public static int event_ignitionOn = 2131886361;
        public static int event_moving = 2131886362;
        public static int event_speedingEnd = 2131886363;
        public static int event_speedingStart = 2131886364;
        public static int event_stopped = 2131886365;
        public static int event_travelStart = 2131886366;
        public static int event_travelStop = 2131886367;
        public static int event_turnByTurn = 2131886368;
        public static int event_unplugged = 2131886369;
        public static int external_dir = 2131886376;
        public static int failed_processing_data = 2131886379;
        public static int firstsync_failed = 2131886388;
        public static int gallery = 2131886397;
        public static int google_api_key = 2131886400;
        public static int google_project_id = 2131886403;
        public static int gpsagent_destroyed = 2131886405;
        public static int ignition_off = 2131886428;
        public static int ignition_on = 2131886429;
        public static int manual = 2131886506;
        public static int masterdetail_title_assets = 2131886513;
        public static int masterdetail_title_items = 2131886514;
        public static int masterdetail_title_lists = 2131886515;
        public static int masterdetail_title_locations = 2131886516;
        public static int masterdetail_title_regular = 2131886517;
        public static int messaging = 2131886552;
        public static int messaging_entermsg = 2131886553;
        public static int messaging_messagesReceived = 2131886554;
        public static int messaging_newMessage = 2131886555;
        public static int messaging_newMessages = 2131886556;
        public static int minutes = 2131886557;
        public static int moving = 2131886566;
        public static int ndefFormattedWriteFailed = 2131886666;
        public static int ndefStoredData = 2131886667;
        public static int ndefUnformattedWriteFailed = 2131886668;
        public static int ndefWriteFailed = 2131886669;
        public static int ndefWriteFailed_msg = 2131886670;
        public static int ndefWriteSuccess = 2131886671;
        public static int network_connection_check = 2131886672;
        public static int network_connection_disabled = 2131886673;
        public static int nfcAvailableDisabled = 2131886675;
        public static int nfcAvailableEnabled = 2131886676;
        public static int nfcBeamAvailableDisabled = 2131886677;
        public static int nfcBeamAvailableEnabled = 2131886678;
        public static int nfcBeamed = 2131886679;
        public static int nfcSettingDisabled = 2131886680;
        public static int nfcSettingEnabled = 2131886681;
        public static int noNfcMessage = 2131886686;
        public static int notifyAssignedSurveys = 2131886690;
        public static int notifyProcessing = 2131886691;
        public static int notifyTitle = 2131886692;
        public static int notifyTitleProgress = 2131886693;
        public static int permissions_denied_gps = 2131886712;
        public static int permissions_denied_msg = 2131886713;
        public static int permissions_denied_title = 2131886715;
        public static int permissions_denied_to = 2131886716;
        public static int permissions_granted_to = 2131886717;
        public static int permissions_message = 2131886718;
        public static int permissions_required = 2131886719;
        public static int power_connected = 2131886723;
        public static int power_disconnected = 2131886724;
        public static int pref_accelerometer_title = 2131886725;
        public static int pref_appVersion_summary = 2131886726;
        public static int pref_appVersion_title = 2131886727;
        public static int pref_appVersion_value = 2131886728;
        public static int pref_debug_manual = 2131886729;
        public static int pref_debug_summary = 2131886730;
        public static int pref_debug_title = 2131886731;
        public static int pref_debug_value = 2131886732;
        public static int pref_deviceID_summary = 2131886733;
        public static int pref_deviceID_title = 2131886734;
        public static int pref_deviceID_value = 2131886735;
        public static int pref_features_title = 2131886736;
        public static int pref_formSettings_summary = 2131886737;
        public static int pref_formSettings_title = 2131886738;
        public static int pref_freqMoving_summary = 2131886739;
        public static int pref_freqMoving_title = 2131886740;
        public static int pref_freqMoving_value = 2131886741;
        public static int pref_freqPowerSaving_summary = 2131886742;
        public static int pref_freqPowerSaving_title = 2131886743;
        public static int pref_freqPowerSaving_value = 2131886744;
        public static int pref_freqStop_summary = 2131886745;
        public static int pref_freqStop_title = 2131886746;
        public static int pref_freqStop_value = 2131886747;
        public static int pref_freqSync_manual = 2131886748;
        public static int pref_freqSync_summary = 2131886749;
        public static int pref_freqSync_title = 2131886750;
        public static int pref_freqSync_value = 2131886751;
        public static int pref_freqTurnByTurn_summary = 2131886752;
        public static int pref_freqTurnByTurn_title = 2131886753;
        public static int pref_freqTurnByTurn_value = 2131886754;
        public static int pref_freq_title = 2131886755;
        public static int pref_gpsSettings_summary = 2131886756;
        public static int pref_gpsSettings_title = 2131886757;
        public static int pref_hasBarcodeScanner_off = 2131886758;
        public static int pref_hasBarcodeScanner_on = 2131886759;
        public static int pref_hasBarcodeScanner_summary = 2131886760;
        public static int pref_hasBarcodeScanner_title = 2131886761;
        public static int pref_hasIgnition_summary = 2131886762;
        public static int pref_hasIgnition_title = 2131886763;
        public static int pref_hideNotifications_off = 2131886764;
        public static int pref_hideNotifications_on = 2131886765;
        public static int pref_hideNotifications_summary = 2131886766;
        public static int pref_hideNotifications_title = 2131886767;
        public static int pref_idleLimit_summary = 2131886768;
        public static int pref_idleLimit_title = 2131886769;
        public static int pref_idleLimit_value = 2131886770;
        public static int pref_intervalDefault = 2131886771;
        public static int pref_interval_summary = 2131886772;
        public static int pref_interval_title = 2131886773;
        public static int pref_movingMinSpeed_summary = 2131886774;
        public static int pref_movingMinSpeed_title = 2131886775;
        public static int pref_movingMinSpeed_value = 2131886776;
        public static int pref_movingMinTime_summary = 2131886777;
        public static int pref_movingMinTime_title = 2131886778;
        public static int pref_movingMinTime_value = 2131886779;
        public static int pref_onoff_off = 2131886780;
        public static int pref_onoff_on = 2131886781;
        public static int pref_onoff_summary = 2131886782;
        public static int pref_onoff_title = 2131886783;
        public static int pref_params_title = 2131886784;
        public static int pref_powerSaving_summary = 2131886785;
        public static int pref_powerSaving_title = 2131886786;
        public static int pref_saveDraft_summary = 2131886787;
        public static int pref_saveDraft_title = 2131886788;
        public static int pref_serverIP_summary = 2131886789;
        public static int pref_serverIP_title = 2131886790;
        public static int pref_serverIP_value = 2131886791;
        public static int pref_serverPort_summary = 2131886792;
        public static int pref_serverPort_title = 2131886793;
        public static int pref_serverPort_value = 2131886794;
        public static int pref_server_title = 2131886795;
        public static int pref_setPreDefinedCameraUri_summary = 2131886796;
        public static int pref_setPreDefinedCameraUri_title = 2131886797;
        public static int pref_showLog_off = 2131886798;
        public static int pref_showLog_on = 2131886799;
        public static int pref_showLog_summary = 2131886800;
        public static int pref_showLog_title = 2131886801;
        public static int pref_speedLimit_summary = 2131886802;
        public static int pref_speedLimit_title = 2131886803;
        public static int pref_speedLimit_value = 2131886804;
        public static int pref_status_summary = 2131886805;
        public static int pref_status_title = 2131886806;
        public static int pref_thresholdDefault = 2131886807;
        public static int pref_threshold_summary = 2131886808;
        public static int pref_threshold_title = 2131886809;
        public static int pref_threshold_value = 2131886810;
        public static int pref_timeoutDefault = 2131886811;
        public static int pref_timeout_summary = 2131886812;
        public static int pref_timeout_title = 2131886813;
        public static int pref_timeout_value = 2131886814;
        public static int pref_trackingChannel_0 = 2131886815;
        public static int pref_trackingChannel_1 = 2131886816;
        public static int pref_trackingChannel_summary = 2131886817;
        public static int pref_trackingChannel_title = 2131886818;
        public static int pref_trackingSave_off = 2131886819;
        public static int pref_trackingSave_on = 2131886820;
        public static int pref_trackingSave_summary = 2131886821;
        public static int pref_trackingSave_title = 2131886822;
        public static int pref_travelStopMinTime_summary = 2131886823;
        public static int pref_travelStopMinTime_title = 2131886824;
        public static int pref_travelStopMinTime_value = 2131886825;
        public static int pref_turnByTurnDegrees_summary = 2131886826;
        public static int pref_turnByTurnDegrees_title = 2131886827;
        public static int pref_turnByTurnDegrees_value = 2131886828;
        public static int pref_userName_summary = 2131886829;
        public static int pref_userName_title = 2131886830;
        public static int pref_userName_value = 2131886831;
        public static int print = 2131886874;
        public static int print_error = 2131886875;
        public static int print_message = 2131886876;
        public static int rationale_message_audio = 2131886890;
        public static int rationale_message_camera = 2131886891;
        public static int rationale_message_coarselocation = 2131886892;
        public static int rationale_message_contacts = 2131886893;
        public static int rationale_message_finelocation = 2131886894;
        public static int rationale_message_images = 2131886895;
        public static int rationale_message_location = 2131886896;
        public static int rationale_message_readstorage = 2131886897;
        public static int rationale_message_video = 2131886898;
        public static int rationale_message_writestorage = 2131886899;
        public static int rationale_title_audio = 2131886900;
        public static int rationale_title_camera = 2131886901;
        public static int rationale_title_coarselocation = 2131886902;
        public static int rationale_title_contacts = 2131886903;
        public static int rationale_title_finelocation = 2131886904;
        public static int rationale_title_images = 2131886905;
        public static int rationale_title_location = 2131886906;
        public static int rationale_title_readstorage = 2131886907;
        public static int rationale_title_video = 2131886908;
        public static int rationale_title_writestorage = 2131886909;
        public static int readEmptyMessage = 2131886912;
        public static int readMultipleRecordNDEFMessage = 2131886913;
        public static int readNonNDEFMessage = 2131886914;
        public static int readSingleRecordNDEFMessage = 2131886915;
        public static int readUnparsableNDEFMessage = 2131886916;
        public static int refresh = 2131886920;
        public static int refresh_markers = 2131886921;
        public static int seconds = 2131886975;
        public static int setPreDefinedCameraUri_changeTo_off = 2131886982;
        public static int setPreDefinedCameraUri_changeTo_on = 2131886983;
        public static int setPreDefinedCameraUri_changeTo_title = 2131886984;
        public static int settings = 2131886988;
        public static int showdays = 2131886990;
        public static int signature_name = 2131886995;
        public static int signature_signbelow = 2131886996;
        public static int signature_title = 2131886997;
        public static int sort_by = 2131887007;
        public static int sort_by_field = 2131887008;
        public static int sort_by_message = 2131887009;
        public static int stopped = 2131887013;
        public static int switch_camera = 2131887018;
        public static int sync_data_notfound = 2131887020;
        public static int sync_failed = 2131887021;
        public static int sync_now = 2131887022;
        public static int sync_now_message = 2131887023;
        public static int sync_retry = 2131887024;
        public static int sync_running = 2131887025;
        public static int synchronization = 2131887026;
        public static int tagNotWritable = 2131887030;
        public static int tagTooSmallMessage = 2131887031;
        public static int take_picture = 2131887055;
        public static int title = 2131887061;
        public static int today = 2131887089;
        public static int update_settings_camera_message = 2131887090;
        public static int update_settings_camera_title = 2131887091;
        public static int update_settings_contacts_message = 2131887092;
        public static int update_settings_contacts_title = 2131887093;
        public static int update_settings_location_message = 2131887094;
        public static int update_settings_location_title = 2131887095;
        public static int update_settings_storage_message = 2131887096;
        public static int update_settings_storage_title = 2131887097;
        public static int updated_on = 2131887098;
        public static int validating_credentials = 2131887103;
        public static int when_moving = 2131887112;
        public static int wroteFormattedTag = 2131887134;
        public static int wroteUnformattedTag = 2131887135;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131951628;
        public static int AppTheme = 2131951629;
        public static int Button_Action = 2131951908;
        public static int Collapse_Button = 2131951934;
        public static int Draft_Label = 2131951935;
        public static int Draw_Clear = 2131951936;
        public static int Draw_Color = 2131951937;
        public static int Draw_Picture = 2131951938;
        public static int Draw_Thickness = 2131951939;
        public static int Draw_Undo = 2131951940;
        public static int Footer = 2131951954;
        public static int Footer_Button = 2131951955;
        public static int Footer_White = 2131951956;
        public static int LabelSubtitle = 2131951959;
        public static int Label_Paging = 2131951966;
        public static int Label_Qtty = 2131951967;
        public static int Layout_Conversation = 2131951969;
        public static int MyTheme = 2131951993;
        public static int Toolbar = 2131952442;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2132082692;
        public static int settings = 2132082693;

        private xml() {
        }
    }

    private R() {
    }
}
