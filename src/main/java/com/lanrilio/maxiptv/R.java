package com.lanrilio.maxiptv;

public final class R {

    private R() {
    }

    public static final class color {

        public static int black = 0x7f060021;

        public static int botom = 0x7f060022;

        public static int colorPrimary = 0x7f060035;

        public static int ic_channel_background = 0x7f060079;

        public static int ic_launcher_background = 0x7f06007a;

        public static int white = 0x7f060322;

        private color() {
        }
    }

    public static final class drawable {

        public static int background_channel_info = 0x7f08007c;

        public static int button_background = 0x7f080085;

        public static int button_background_focused = 0x7f080086;

        public static int button_background_normal = 0x7f080087;

        public static int ic_action_name = 0x7f0800f1;

        public static int ic_stat_name = 0x7f080104;

        public static int mando = 0x7f080111;

        public static int popup_background = 0x7f080151;

        public static int selectable_item_background = 0x7f080152;

        public static int tv_banner = 0x7f080156;

        private drawable() {
        }
    }

    public static final class id {

        public static int connection_status_text = 0x7f0a0075;

        public static int first_layout = 0x7f0a00e2;

        public static int imageViewLogo = 0x7f0a0106;

        public static int image_view_channel_logo = 0x7f0a0107;

        public static int layout_channel_info = 0x7f0a0113;

        public static int login_button = 0x7f0a011d;

        public static int logo_image = 0x7f0a011e;

        public static int menu_exit = 0x7f0a013a;

        public static int menu_refresh_channels = 0x7f0a013b;

        public static int menu_settings = 0x7f0a013c;

        public static int menu_update_app = 0x7f0a013d;

        public static int password = 0x7f0a018a;

        public static int player_view = 0x7f0a0191;

        public static int progress_bar = 0x7f0a0196;

        public static int radio_group_acceleration = 0x7f0a019a;

        public static int radio_group_format = 0x7f0a019b;

        public static int radio_hardware = 0x7f0a019c;

        public static int radio_m3u8 = 0x7f0a019d;

        public static int radio_software = 0x7f0a019e;

        public static int radio_ts = 0x7f0a019f;

        public static int recycler_view = 0x7f0a01a2;

        public static int recycler_view_channels = 0x7f0a01a3;

        public static int reset_button = 0x7f0a01a5;

        public static int save_button = 0x7f0a01ad;

        public static int saver_image = 0x7f0a01b0;

        public static int subscription_options = 0x7f0a01e8;

        public static int text_loading = 0x7f0a0202;

        public static int text_view_channel_name = 0x7f0a0203;

        public static int text_view_current_time = 0x7f0a0204;

        public static int text_view_derechos_reservados = 0x7f0a0205;

        public static int text_view_title = 0x7f0a0206;

        public static int title_label = 0x7f0a0211;

        public static int toast_icon = 0x7f0a0213;

        public static int toast_text = 0x7f0a0214;

        public static int tv_channel_name = 0x7f0a0224;

        public static int username = 0x7f0a022a;

        private id() {
        }
    }

    public static final class layout {

        public static int activity_main = 0x7f0d001c;

        public static int activity_settings = 0x7f0d001d;

        public static int activity_splash_screen = 0x7f0d001e;

        public static int channel_item = 0x7f0d0022;

        public static int custom_toast = 0x7f0d0024;

        public static int login_activity = 0x7f0d0041;

        public static int menu_bottom_sheet = 0x7f0d0055;

        public static int menu_channel_list = 0x7f0d0056;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_channel = 0x7f0f0000;

        public static int ic_channel_foreground = 0x7f0f0001;

        public static int ic_launcher = 0x7f0f0002;

        public static int ic_launcher_foreground = 0x7f0f0003;

        public static int ic_launcher_round = 0x7f0f0004;

        public static int inicio = 0x7f0f0005;

        public static int logo = 0x7f0f0006;

        public static int tv_banner = 0x7f0f0007;

        public static int tv_banner_background = 0x7f0f0008;

        public static int tv_banner_foreground = 0x7f0f0009;

        private mipmap() {
        }
    }

    public static final class string {

        public static int app_name = 0x7f12001c;

        public static int default_web_client_id = 0x7f120042;

        public static int espere = 0x7f120045;

        public static int firebase_database_url = 0x7f120082;

        public static int gcm_defaultSenderId = 0x7f120083;

        public static int google_api_key = 0x7f120084;

        public static int google_app_id = 0x7f120085;

        public static int google_crash_reporting_api_key = 0x7f120086;

        public static int google_storage_bucket = 0x7f120087;

        public static int loading = 0x7f12008b;

        public static int login = 0x7f12008c;

        public static int password = 0x7f1200ff;

        public static int project_id = 0x7f120105;

        public static int title_activity_login = 0x7f120114;

        public static int username = 0x7f120115;

        private string() {
        }
    }

    public static final class style {

        public static int AppTheme = 0x7f13000b;

        public static int ButtonStyle = 0x7f130120;

        public static int CenteredBottomSheetDialog = 0x7f130124;

        public static int CustomBottomSheetStyle_NoAnimation = 0x7f130125;

        public static int CustomTextAppearance_Large = 0x7f130126;

        private style() {
        }
    }

    public static final class xml {

        public static int data_extraction_rules = 0x7f150000;

        public static int network_security_config = 0x7f150003;

        public static int remote_config_defaults = 0x7f150004;

        private xml() {
        }
    }
}
