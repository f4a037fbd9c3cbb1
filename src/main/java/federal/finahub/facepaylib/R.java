package federal.finahub.facepaylib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int baseline_expand_more_black_24dp = 2131230826;
        public static final int button_background = 2131230835;
        public static final int cb_selector = 2131230836;
        public static final int check_circle_filled = 2131230837;
        public static final int client_button_background = 2131230838;
        public static final int edit_text_bg_answer = 2131230859;
        public static final int edit_text_bg_error_kyc = 2131230860;
        public static final int edit_text_bg_kyc = 2131230861;
        public static final int facepay_logo = 2131230862;
        public static final int ic_baseline_arrow_back_24 = 2131230867;
        public static final int ic_check_box = 2131230868;
        public static final int ic_empty = 2131230869;
        public static final int ic_federal_bank = 2131230870;
        public static final int ic_fingerprint_black_24dp = 2131230871;
        public static final int icon_fingerprint = 2131230872;
        public static final int line = 2131230874;
        public static final int smilepay_logo = 2131230889;
        public static final int spinner_background = 2131230890;
        public static final int times_circle = 2131230892;

        private drawable() {
        }
    }

    public static final class id {
        public static final int amount = 2131296319;
        public static final int amountText = 2131296320;
        public static final int backIcon = 2131296324;
        public static final int bankIcon = 2131296325;
        public static final int bankSpinner = 2131296326;
        public static final int checkImg = 2131296333;
        public static final int checkbox_consent = 2131296335;
        public static final int consentText = 2131296339;
        public static final int dateTime = 2131296345;
        public static final int doneBtn = 2131296350;
        public static final int errorAmountText = 2131296353;
        public static final int errorText = 2131296354;
        public static final int failText = 2131296357;
        public static final int lineView = 2131296383;
        public static final int loadingProgressBar = 2131296386;
        public static final int logoImageView = 2131296388;
        public static final int mainText = 2131296390;
        public static final int paidText = 2131296402;
        public static final int powerLayout = 2131296404;
        public static final int reasonText = 2131296408;
        public static final int rootView = 2131296411;
        public static final int statusTextView = 2131296439;
        public static final int submit = 2131296441;
        public static final int topBar = 2131296466;
        public static final int txnText = 2131296468;
        public static final int typeSpinner = 2131296469;
        public static final int uidText = 2131296470;
        public static final int versionText = 2131296475;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_face_pay = 2131492892;
        public static final int activity_failed = 2131492893;
        public static final int activity_response = 2131492894;
        public static final int custom_dialogue = 2131492896;

        private layout() {
        }
    }

    public static final class string {
        public static final int consent_ekyc = 2131755056;
        public static final int version_number = 2131755086;

        private string() {
        }
    }

    public static final class raw {
        public static final int shortsucces = 2131689473;
        public static final int success = 2131689474;
        public static final int success_sound = 2131689475;

        private raw() {
        }
    }
}
