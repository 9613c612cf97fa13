package com.evtetec.data.CTO_Android;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230941;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130968610;
        public static final int adSizes = 2130968611;
        public static final int adUnitId = 2130968612;
        public static final int circleCrop = 2130968697;
        public static final int imageAspectRatio = 2130968815;
        public static final int imageAspectRatioAdjust = 2130968816;

        private attr() {
        }
    }

    public static final class bool {
        public static final int analytics_send_location = 2131034116;

        private bool() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296297;
        public static final int adjust_width = 2131296298;
        public static final int none = 2131296811;

        private id() {
        }
    }

    public static final class integer {
        public static final int analytics_flush_after = 2131361794;
        public static final int analytics_flush_at = 2131361795;
        public static final int analytics_max_queue_size = 2131361796;
        public static final int google_play_services_version = 2131361808;

        private integer() {
        }
    }

    public static final class string {
        public static final int analytics_debug = 2131755071;
        public static final int analytics_host = 2131755072;
        public static final int common_google_play_services_enable_button = 2131755178;
        public static final int common_google_play_services_enable_text = 2131755179;
        public static final int common_google_play_services_enable_title = 2131755180;
        public static final int common_google_play_services_install_button = 2131755181;
        public static final int common_google_play_services_install_title = 2131755183;
        public static final int common_google_play_services_notification_ticker = 2131755185;
        public static final int common_google_play_services_unknown_issue = 2131755186;
        public static final int common_google_play_services_unsupported_text = 2131755187;
        public static final int common_google_play_services_update_button = 2131755188;
        public static final int common_google_play_services_update_text = 2131755189;
        public static final int common_google_play_services_update_title = 2131755190;
        public static final int common_google_play_services_updating_text = 2131755191;
        public static final int common_open_on_phone = 2131755193;
        public static final int common_signin_button_text = 2131755194;
        public static final int common_signin_button_text_long = 2131755195;
        public static final int development_api_key = 2131755226;
        public static final int development_api_secret = 2131755227;
        public static final int in_production = 2131755384;
        public static final int mtm_accept_cert = 2131755467;
        public static final int mtm_accept_servername = 2131755468;
        public static final int mtm_cert_details = 2131755469;
        public static final int mtm_cert_expired = 2131755470;
        public static final int mtm_connect_anyway = 2131755471;
        public static final int mtm_decision_abort = 2131755472;
        public static final int mtm_decision_always = 2131755473;
        public static final int mtm_decision_once = 2131755474;
        public static final int mtm_hostname_mismatch = 2131755475;
        public static final int mtm_notification = 2131755476;
        public static final int mtm_trust_anchor = 2131755477;
        public static final int production_api_key = 2131755523;
        public static final int production_api_secret = 2131755524;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131820875;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130968610, 2130968611, 2130968612};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130968697, 2130968815, 2130968816};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        private styleable() {
        }
    }
}
