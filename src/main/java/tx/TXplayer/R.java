package tx.TXplayer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int connection=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int infor=0x7f020002;
        public static final int infor2=0x7f020003;
        public static final int keyboard=0x7f020004;
        public static final int keyboardbt=0x7f020005;
        public static final int keyboardbw=0x7f020006;
        public static final int mouse=0x7f020007;
        public static final int mouse1=0x7f020008;
        public static final int mousebt=0x7f020009;
        public static final int mousebw=0x7f02000a;
        public static final int point=0x7f02000b;
        public static final int pointbt=0x7f02000c;
        public static final int pointbw=0x7f02000d;
        public static final int screen2=0x7f02000e;
        public static final int start=0x7f02000f;
        public static final int startbt=0x7f020010;
        public static final int startbw=0x7f020011;
        public static final int welcome=0x7f020012;
        public static final int win8=0x7f020013;
        public static final int win8bt=0x7f020014;
        public static final int win8bw=0x7f020015;
        public static final int winclose=0x7f020016;
        public static final int winclosebt=0x7f020017;
        public static final int winclosebw=0x7f020018;
        public static final int wintab=0x7f020019;
        public static final int wintabbt=0x7f02001a;
        public static final int wintabbw=0x7f02001b;
    }
    public static final class id {
        public static final int btconnect=0x7f050003;
        public static final int btinformation=0x7f050004;
        public static final int btkeyboard=0x7f050007;
        public static final int btmouse=0x7f05000c;
        public static final int btstart=0x7f05000d;
        public static final int bttouch=0x7f05000b;
        public static final int btwin8=0x7f050008;
        public static final int btwinclose=0x7f050009;
        public static final int btwintab=0x7f05000a;
        public static final int content=0x7f050002;
        public static final int float_id=0x7f050006;
        public static final int glbuffer_view=0x7f050005;
        public static final int label=0x7f050001;
        public static final int summary=0x7f050000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int game_controller_input_heading=0x7f030001;
        public static final int game_controller_input_text_column=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main1280=0x7f030004;
        public static final int main1920=0x7f030005;
        public static final int main2560=0x7f030006;
        public static final int main800=0x7f030007;
        public static final int main960=0x7f030008;
        public static final int mainscreen=0x7f030009;
        public static final int mainscreen1280=0x7f03000a;
        public static final int mainscreen800=0x7f03000b;
        public static final int mainscreen960=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int radioStr1=0x7f040002;
        public static final int radioStr2=0x7f040003;
        public static final int radioStr3=0x7f040004;
        public static final int status_text_text=0x7f040000;
        public static final int exit_ask=0x7f040005;
        public static final int exit_yes=0x7f040006;
        public static final int exit_no=0x7f040007;
        public static final int timeout_title=0x7f040008;
        public static final int timeout_connect=0x7f040009;
        public static final int timeout_exit=0x7f04000a;
        public static final int wifi_message=0x7f04000b;
        public static final int wifi_incorrect=0x7f04000c;
        public static final int wifi_setting=0x7f04000d;
        public static final int wifi_cancel=0x7f04000e;
        public static final int tx_disconnect=0x7f04000f;
    }
}
