package com.DalveBex.subwoofer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int skinIDs=0x7f060001;
        public static final int skinNames=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int amplified=0x7f020000;
        public static final int amplified_cone=0x7f020001;
        public static final int amplified_driver=0x7f020002;
        public static final int amplified_grill=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int box=0x7f020005;
        public static final int box_off=0x7f020006;
        public static final int box_on=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int kicker=0x7f020009;
        public static final int kicker_cone=0x7f02000a;
        public static final int kicker_driver=0x7f02000b;
        public static final int metalic=0x7f02000c;
        public static final int metalic_cone=0x7f02000d;
        public static final int metalic_driver=0x7f02000e;
        public static final int metalic_grill=0x7f02000f;
        public static final int none=0x7f020010;
        public static final int progress=0x7f020011;
        public static final int secprogress=0x7f020012;
        public static final int simple=0x7f020013;
        public static final int simple_cone=0x7f020014;
        public static final int simple_driver=0x7f020015;
        public static final int spk=0x7f020016;
        public static final int styled_progress=0x7f020017;
        public static final int switchbar=0x7f020018;
    }
    public static final class id {
        public static final int SecondaryProgress=0x01010000;
        public static final int TextView2=0x7f090022;
        public static final int adView=0x7f090000;
        public static final int advanced=0x7f090026;
        public static final int backgroundCheckBox=0x7f090021;
        public static final int backgroundLayout=0x7f090005;
        public static final int barLayout0=0x7f09000e;
        public static final int barLayout1=0x7f090011;
        public static final int barLayout2=0x7f090014;
        public static final int barLayout3=0x7f090017;
        public static final int barLayout4=0x7f09001a;
        public static final int barLayout5=0x7f09001d;
        public static final int calibrate=0x7f090027;
        public static final int delayBar=0x7f090004;
        public static final int delayView=0x7f090003;
        public static final int equalizer=0x7f090025;
        public static final int fqText0=0x7f090008;
        public static final int fqText1=0x7f090009;
        public static final int fqText2=0x7f09000a;
        public static final int fqText3=0x7f09000b;
        public static final int fqText4=0x7f09000c;
        public static final int fqText5=0x7f09000d;
        public static final int minAvgBar=0x7f090023;
        public static final int playBtn=0x7f090002;
        public static final int preferences=0x7f090024;
        public static final int seekBar0=0x7f09000f;
        public static final int seekBar1=0x7f090012;
        public static final int seekBar2=0x7f090015;
        public static final int seekBar3=0x7f090018;
        public static final int seekBar4=0x7f09001b;
        public static final int seekBar5=0x7f09001e;
        public static final int tableLayout1=0x7f090006;
        public static final int tableRow1=0x7f090007;
        public static final int textView2=0x7f090001;
        public static final int visBar0=0x7f090010;
        public static final int visBar1=0x7f090013;
        public static final int visBar2=0x7f090016;
        public static final int visBar3=0x7f090019;
        public static final int visBar4=0x7f09001c;
        public static final int visBar5=0x7f09001f;
        public static final int visualizerView=0x7f090020;
    }
    public static final class layout {
        public static final int calibrate=0x7f030000;
        public static final int equalizer=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings_message=0x7f030003;
    }
    public static final class menu {
        public static final int more_tab_menu=0x7f080000;
    }
    public static final class raw {
        public static final int calibrate=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class xml {
        public static final int advanced=0x7f040000;
        public static final int prefs=0x7f040001;
    }
}
