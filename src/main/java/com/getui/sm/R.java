package com.getui.sm;

public final class R {
    public static final class drawable {
        public static final int push=2131231730;
    }
    public static final class id {
        public static final int getui_big_bigtext_defaultView=2131362569;
    public static final int getui_big_bigview_defaultView=2131362570;
    public static final int getui_big_defaultView=2131362571;
    public static final int getui_big_default_Content=2131362572;
    public static final int getui_big_imageView_headsup=2131362573;
    public static final int getui_big_imageView_headsup2=2131362574;
    public static final int getui_big_notification=2131362575;
    public static final int getui_big_notification_content=2131362576;
    public static final int getui_big_notification_date=2131362577;
    public static final int getui_big_notification_icon=2131362578;
    public static final int getui_big_notification_icon2=2131362579;
    public static final int getui_big_notification_title=2131362580;
    public static final int getui_big_notification_title_center=2131362581;
    public static final int getui_big_text_headsup=2131362582;
    public static final int getui_bigview_banner=2131362583;
    public static final int getui_bigview_expanded=2131362584;
    public static final int getui_headsup_banner=2131362585;
    public static final int getui_icon_headsup=2131362586;
    public static final int getui_message_headsup=2131362587;
    public static final int getui_notification_L=2131362588;
    public static final int getui_notification_L_context=2131362589;
    public static final int getui_notification_L_icon=2131362590;
    public static final int getui_notification_L_line1=2131362591;
    public static final int getui_notification_L_line2=2131362592;
    public static final int getui_notification_L_line3=2131362593;
    public static final int getui_notification_L_right_icon=2131362594;
    public static final int getui_notification_L_time=2131362595;
    public static final int getui_notification__style2_title=2131362596;
    public static final int getui_notification_bg=2131362597;
    public static final int getui_notification_date=2131362598;
    public static final int getui_notification_download_L=2131362599;
    public static final int getui_notification_download_content=2131362600;
    public static final int getui_notification_download_content_L=2131362601;
    public static final int getui_notification_download_info_L=2131362602;
    public static final int getui_notification_download_progressBar_L=2131362603;
    public static final int getui_notification_download_progressbar=2131362604;
    public static final int getui_notification_download_title_L=2131362605;
    public static final int getui_notification_headsup=2131362606;
    public static final int getui_notification_icon=2131362607;
    public static final int getui_notification_icon2=2131362608;
    public static final int getui_notification_l_layout=2131362609;
    public static final int getui_notification_style1=2131362610;
    public static final int getui_notification_style1_content=2131362611;
    public static final int getui_notification_style1_title=2131362612;
    public static final int getui_notification_style2=2131362613;
    public static final int getui_notification_style3=2131362614;
    public static final int getui_notification_style3_content=2131362615;
    public static final int getui_notification_style4=2131362616;
    public static final int getui_notification_title_L=2131362617;
    public static final int getui_root_view=2131362618;
    public static final int getui_time_headsup=2131362619;
    public static final int getui_title_headsup=2131362620;
    }
    public static final class layout {
        public static final int getui_notification=2131493192;
    }
    public static final class raw {
        public static final int keep=2131755009;
    }
    public static final class string {
        public static final int app_name=2131820578;
        public static final int appid=2131820581;
        public static final int appkey=2131820582;
        public static final int appsecret=2131820584;
        public static final int mastersecret=2131820682;
        public static final int videoDuration=2131821233;
        public static final int version=2131821231;

        public static final int add_tag=2131820575;
        public static final int begin=2131820591;
        public static final int bind_alias=2131820592;
        public static final int bindcell=2131820593;
        public static final int clear=2131820604;
        public static final int down=2131820621;
        public static final int enablelog=2131820623;
        public static final int end=2131820624;
        public static final int exit=2131820632;
        public static final int getclientid=2131820637;
        public static final int hello=2131820641;
        public static final int no_clientid=2131820686;
        public static final int pmsg=2131820703;
        public static final int psmsg=2131820706;
        public static final int send_msg=2131820992;
        public static final int set_heartbeat=2131820993;
        public static final int silentime=2131820998;
        public static final int start=2131821136;
        public static final int stop=2131821138;
        public static final int unbind_alias=2131821229;
        public static final int up=2131821230;
    }
}
