package com.ixvora.ixvora;

public final class R {
    private R() {
    }

    public static final class anim {

        public static final int move = 2130772009;

        private anim() {
        }
    }

    public static final class color {
        public static final int irSharingLabelBgColor = 2131099784;
        public static final int irSharingLabelBorderColor = 2131099785;
        public static final int irSharingLabelTextColor = 2131099786;
        public static final int irWorldSharingLabelBgColor = 2131099787;
        public static final int irWorldSharingLabelBorderColor = 2131099788;
        public static final int irWorldSharingLabelTextColor = 2131099789;
        public static final int ir_actionbarDefaultBg = 2131099790;
        public static final int ir_actionbarDefaultTitleColor = 2131099791;
        public static final int ir_referCodeCopyBtnBgColor = 2131099792;
        public static final int ir_referCodeCopyBtnTextColor = 2131099793;
        public static final int ir_referralCodeBgColor = 2131099794;
        public static final int ir_referralCodeBorderColor = 2131099795;
        public static final int ir_referralCodeLabelTextColor = 2131099796;
        public static final int ir_referralCodeTextColor = 2131099797;
        public static final int ir_shareIconTextColor = 2131099798;
        public static final int ir_share_screen_background_color = 2131099799;
        public static final int ir_statsBgColor = 2131099800;
        public static final int ir_statsBorderColor = 2131099801;
        public static final int ir_statsTextColor = 2131099802;
        public static final int ir_statusBarColor = 2131099803;
        public static final int ir_tncBgColor = 2131099804;
        public static final int ir_tncBorderColor = 2131099805;
        public static final int ir_tncTextColor = 2131099806;

        private color() {
        }
    }

    public static final class drawable {

        public static final int arrow = 2131230814;
        public static final int closenv = 2131230826;
        public static final int cross_nv_new = 2131230869;
        public static final int dotted = 2131230877;
        public static final int ir_facebook = 2131231184;
        public static final int ir_gmail = 2131231185;
        public static final int ir_instagram = 2131231186;
        public static final int ir_messenger = 2131231187;
        public static final int ir_more = 2131231188;
        public static final int ir_sms = 2131231189;
        public static final int ir_twitter = 2131231190;
        public static final int ir_whatsapp = 2131231191;
        public static final int share = 2131231234;
        public static final int small = 2131231235;

        private drawable() {
        }
    }

    public static final class integer {
        public static final int irSharingLabelBorderWidth = 2131427340;
        public static final int irSharingLabelTextSize = 2131427341;
        public static final int irWorldSharingLabelBorderWidth = 2131427342;
        public static final int irWorldSharingLabelTextSize = 2131427343;
        public static final int ir_MobieNoDigitLimit = 2131427344;
        public static final int ir_refCodeBorderStyle = 2131427345;
        public static final int ir_refCodeBottomMargin = 2131427346;
        public static final int ir_refCodeLabelBottomMargin = 2131427347;
        public static final int ir_refCodeLabelTopMargin = 2131427348;
        public static final int ir_referCodeBorderDashGap = 2131427349;
        public static final int ir_referCodeBorderDashWidth = 2131427350;
        public static final int ir_referCodeBorderRadius = 2131427351;
        public static final int ir_referCodeBorderWidth = 2131427352;
        public static final int ir_referCodeCopyBtnTextSize = 2131427353;
        public static final int ir_referCodeLabelTextSize = 2131427354;
        public static final int ir_referCodeTextSize = 2131427355;
        public static final int ir_shareIconFontSize = 2131427356;
        public static final int ir_showActionbarOnScreen = 2131427357;
        public static final int ir_showStatsView = 2131427358;
        public static final int ir_statsNTncBorderWidth = 2131427359;
        public static final int ir_statsTextSize = 2131427360;
        public static final int ir_titleFontSize = 2131427361;
        public static final int ir_tncTextSize = 2131427362;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886158;
        public static final int irSharingLabelText = 2131886317;
        public static final int irSharingLabelTextStyle = 2131886318;
        public static final int irWorldSharingLabelText = 2131886319;
        public static final int irWorldSharingLabelTextStyle = 2131886320;
        public static final int ir_Invalid_mobie = 2131886321;
        public static final int ir_actionbarBackground = 2131886322;
        public static final int ir_actionbarLoginScreenTitle = 2131886324;
        public static final int ir_actionbarShareScreenTitle = 2131886325;
        public static final int ir_actionbarTitleColor = 2131886326;
        public static final int ir_actionbarTitleStyle = 2131886327;
        public static final int ir_err_msg = 2131886329;
        public static final int ir_facebookIconName = 2131886330;
        public static final int ir_fontStyle = 2131886331;
        public static final int ir_gmailIconName = 2131886332;
        public static final int ir_how_it_works = 2131886333;
        public static final int ir_instagramIconName = 2131886334;
        public static final int ir_loading_message = 2131886335;
        public static final int ir_login_buttonText = 2131886336;
        public static final int ir_login_userEmailHint = 2131886337;
        public static final int ir_login_userMobileHint = 2131886338;
        public static final int ir_login_userNameHint = 2131886339;
        public static final int ir_messengerIconName = 2131886340;
        public static final int ir_moreIconName = 2131886341;
        public static final int ir_referralCodeCopyBtn = 2131886342;
        public static final int ir_referralCodeCopyBtnTextStyle = 2131886343;
        public static final int ir_referralCodeLabelText = 2131886344;
        public static final int ir_referralCodeLabelTextStyle = 2131886345;
        public static final int ir_referralCodeTagName = 2131886346;
        public static final int ir_referralCodeToastMsg = 2131886347;
        public static final int ir_screenBackgroundImg = 2131886348;
        public static final int ir_smsIconName = 2131886349;
        public static final int ir_stats = 2131886350;
        public static final int ir_statsTextStyle = 2131886351;
        public static final int ir_tnc = 2131886352;
        public static final int ir_tncTextStyle = 2131886353;
        public static final int ir_twitterIconName = 2131886354;
        public static final int ir_valid_email = 2131886355;
        public static final int ir_whatsappIconName = 2131886356;

        private string() {
        }
    }
}
