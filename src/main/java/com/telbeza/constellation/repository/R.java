package com.telbeza.constellation.repository;

public final class R {
    public static final class raw {
        public static final int skyscape_web_certificate = 2131886082;
        private raw() {

        }
    }
    public static final class layout {
        public static final int custom_notification_layout = 2131492908;
        private layout() {

        }
    }
    public static final class string {

        private string() {

        }

        public static final int DownloadCompleteAction = 2131951616;
        public static final int api_permission_description = 2131951653;
        public static final int api_permission_label = 2131951654;
        public static final int app_name = 2131951657;
    }
    public static final class id {
        public static final int noti_icon = 2131296803;
        public static final int notificationLoadingBar = 2131296804;
        public static final int progress_percentage = 2131296867;
        public static final int titleNametxtView = 2131297043;
        public static final int titlesQueued = 2131297051;
        private id() {

        }
    }
    private R() {

    }
}
