package com.lormemex.libaddview;

public final class R {
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class id {
        public static final int appImage=0x7f0b0017;
        public static final int descriptionText=0x7f0b0018;
        public static final int mainLayout=0x7f0b0015;
        public static final int nameText=0x7f0b0016;
        public static final int thumbNailLayout=0x7f0b001a;
        public static final int thumbNailScroll=0x7f0b0019;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int app_list=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
    }
    public static final class style {
        public static final int AppListDialogTheme=0x7f070001;
    }

    public static final class styleable {
    }
}
