package com.velletec.mobile;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static int activity_platform = 0x7f0b001c;
    }

    public static final class id {
        private id() {}

        public static int platformWebView = 0x7f080142;
        public static int platformLoading = 0x7f080141;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_status = 0x7f070079;
        public static int ic_launcher_foreground = 0x7f0700b0;
        public static int velletec_launcher_wood = 0x7f0700a0;
        public static int velletec_wood_fill = 0x7f0700a3;
        public static int velletec_kite_fill = 0x7f07009c;
        public static int velletec_kite_foreground = 0x7f07009d;
        public static int velletec_launcher_background = 0x7f07009e;
        public static int velletec_launcher_foreground = 0x7f07009f;
        public static int velletec_wood_background = 0x7f0700a2;
        public static int ic_stat_velletec = 0x7f0700b9;
        public static int velletec_logo_adaptive = 0x7f0700a1;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0003;
        public static int velletec_logo_adaptive = 0x7f0d0000;
        public static int ic_velletec_launcher = 0x7f0d0001;
        public static int ic_velletec_launcher_wood = 0x7f0d0002;
    }

    public static final class color {
        private color() {}

        public static int velletec_surface = 0x7f05006d;
        public static int velletec_icon_green = 0x7f05006a;
        public static int velletec_green = 0x7f050068;
        public static int velletec_green_dark = 0x7f050069;
        public static int velletec_text = 0x7f05006f;
        public static int velletec_navy = 0x7f05006c;
        public static int velletec_launcher_wood = 0x7f05006b;
        public static int velletec_system_bar = 0x7f05006e;
    }

    public static final class style {
        private style() {}

        public static int Theme_VELLETEC = 0x7f11022e;
        public static int Theme_VELLETEC_Starting = 0x7f11022f;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
        public static int project_id = 0x7f1000b7;
        public static int google_api_key = 0x7f100048;
        public static int google_app_id = 0x7f100049;
        public static int google_storage_bucket = 0x7f10004a;
        public static int gcm_defaultSenderId = 0x7f100047;
    }

    public static final class xml {
        private xml() {}

        public static int compartilhar_paths = 0x7f130000;
    }
}
