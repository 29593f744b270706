package net.hockeyapp.android;

public final class R {
	public final static class drawable {
		public static final int button_update = 0x7f0200a8;
		public static final int button_update_normal = 0x7f0200a9;
		public static final int button_update_pressed = 0x7f0200aa;
		public static final int button_update_selected = 0x7f0200ab;
		public static final int header_update_landscape = 0x7f0200e9;
		public static final int header_update_portrait = 0x7f0200ea;
	}

	public final static class id {
		public static final int header_image_view = 0x7f060297;
		public static final int header_start = 0x7f06029c;
		public static final int header_view = 0x7f060296;
		public static final int icon_view = 0x7f060298;
		public static final int name_label = 0x7f06029a;
		public static final int update_button = 0x7f060299;
		public static final int version_label = 0x7f06029b;
		public static final int web_view = 0x7f06029d;
	}

	public final static class layout {
		public static final int update_view = 0x7f0300de;
		public static final int web_view_list_item = 0x7f0300df;
	}

	public final static class string {
		public static final int app_name = 0x7f080072;
		public static final int crash_dialog_message = 0x7f080074;
		public static final int crash_dialog_negative_button = 0x7f080075;
		public static final int crash_dialog_positive_button = 0x7f080076;
		public static final int crash_dialog_title = 0x7f080073;
		public static final int download_cancle_dialog_message = 0x7f080080;
		public static final int download_cancle_dialog_ok = 0x7f080081;
		public static final int download_cancle_dialog_title = 0x7f08007f;
		public static final int download_failed_dialog_message = 0x7f080078;
		public static final int download_failed_dialog_negative_button = 0x7f080079;
		public static final int download_failed_dialog_positive_button = 0x7f08007a;
		public static final int download_failed_dialog_title = 0x7f080077;
		public static final int update_dialog_message = 0x7f08007c;
		public static final int update_dialog_negative_button = 0x7f08007d;
		public static final int update_dialog_positive_button = 0x7f08007e;
		public static final int update_dialog_title = 0x7f08007b;
	}
}
