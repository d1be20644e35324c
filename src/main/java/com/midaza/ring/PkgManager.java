/*
 * Picks the logo, title image, loading picture, theme color and main-tab icons for whichever app
 * variant is running, chosen by the suffix of the installed package name. Every branded lookup
 * checks the "yadi" suffix first, then "car_city", then falls back to a default. The nested
 * interfaces only re-export generated resource ids as constants, so other code can refer to
 * layouts, views and drawables through this class.
 */
package com.midaza.ring;

import com.midaza.ring.yadi.R;

public class PkgManager {

	/**
	 * Built when the class is first loaded, and the field below reads the application singleton at
	 * that moment. The first use of PkgManager must therefore come after RingApplication.onCreate
	 * has run, or getPackageName is called on null.
	 */
	private static PkgManager instance = new PkgManager();
	/**
	 * Read once and cached, so every branding decision below is fixed for the life of the process.
	 */
	private String mPkgName = RingApplication.getInstance().getPackageName();

	public static PkgManager getInstance() {
		return instance;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public int getLogo() {
		// For example, a package ending in "car_city" gets ic_logo_car_city, and a package ending
		// in neither suffix gets the launcher icon.
		return mPkgName.endsWith("yadi") ? R.drawable.ic_logo_yadi
				: (mPkgName.endsWith("car_city") ? R.drawable.ic_logo_car_city
						: R.drawable.ic_launcher);
	}

	public int getLogoTitle() {
		return mPkgName.endsWith("yadi") ? R.drawable.ic_logo_little_yadi
				: (mPkgName.endsWith("car_city") ? R.drawable.ic_logo_title_car_city
						: R.drawable.ic_launcher);
	}

	public int getLoadingPicId() {
		// The car_city picture is also the default, so a package ending in neither suffix gets the
		// same loading image as car_city.
		int loadingPicId = R.drawable.pic_loading_car_city;
		if (mPkgName.endsWith("yadi")) {
			loadingPicId = R.drawable.pic_loading_yadi;
		} else if (mPkgName.endsWith("car_city")) {
			loadingPicId = R.drawable.pic_loading_car_city;
		}
		return loadingPicId;
	}

	public int getThemeColor() {
		// ARGB values with full alpha: orange for yadi, green for car_city, opaque black
		// otherwise.
		return mPkgName.endsWith("yadi") ? 0xFFFFA500
				: (mPkgName.endsWith("car_city") ? 0xFF6EBB44
						: 0xFF000000);
	}

	/**
	 * Builds a drawable name and resolves it at run time with getIdentifier, which returns 0 when
	 * no drawable has that name. For example, position 3, selected, in a yadi package gives
	 * "ic_main_tab_03_selected_yadi". Position 12, unselected, in another package gives
	 * "ic_main_tab_12_normal" with no suffix.
	 */
	public int getMainTabIconId(int position, boolean selected) {
		StringBuilder sb = new StringBuilder();
		sb.append("ic_main_tab_");
		// Positions below 10 are zero-padded to two digits so they match the resource names.
		// Positions from 10 up are appended unchanged.
		sb.append(position < 10 ? "0" + position : position);
		if (selected) {
			sb.append("_selected");
		} else {
			sb.append("_normal");
		}
		if (mPkgName.endsWith("yadi")) {
			sb.append("_yadi");
		} else if (mPkgName.endsWith("car_city")) {
			sb.append("_car_city");
		}
		// Looks the name up in this package's own resources, so the drawable must ship with the
		// running variant.
		return RingApplication.getInstance().getResources()
				.getIdentifier(sb.toString(), "drawable", mPkgName);
	}

	public interface LayoutId {
		int activity_changeuser = R.layout.activity_changeuser;
		int activity_about = R.layout.activity_about;
		int actionbar_indeterminate_progress = R.layout.actionbar_indeterminate_progress;
		int activity_login = R.layout.activity_login;
		int activity_register = R.layout.activity_register;
		/** 主页Fragment */
		int fragment_home = R.layout.fragment_home;
		/** 睡眠监测 */
		int fragment_sleep = R.layout.fragment_sleep;
		/** 运动 */
		int fragment_sports = R.layout.fragment_sports;
		int fragment_mine = R.layout.fragment_mine;
		/** 设置 首页 */
		int fragment_setup = R.layout.fragment_setup;
		/** 设置 子页 */
		int fragment_setup_item = R.layout.fragment_setup_item;
		int activity_my_alarm_item = R.layout.activity_my_alarm_item;
		int activity_device_scan_item = R.layout.activity_device_scan_item;
	}

	public interface ViewId {
		int tv_home = R.id.tv_home;
		int reg_user_edit = R.id.reg_user_edit;
		int reg_email_edit = R.id.reg_email_edit;
		int reg_phone_edit = R.id.reg_phone_edit;
		int reg_height_edit = R.id.reg_height_edit;
		int reg_weight_edit = R.id.reg_weight_edit;
		int reg_birthday_edit = R.id.reg_birthday_edit;
		int reg_nick_edit = R.id.reg_nick_edit;
		int rb_male = R.id.rb_male;

		int device_name = R.id.device_name;
		int device_address = R.id.device_address;

		int textView = R.id.textView;
		int editText = R.id.editText;
		int button = R.id.button;
		int editText2 = R.id.editText2;
		int checkBox = R.id.checkBox;
		int button2 = R.id.button2;
		int radioGroup = R.id.radioGroup;
		int imageView = R.id.imageView;
		int tv_1 = R.id.tv_1;
		int tv_2 = R.id.tv_2;
		int tv_3 = R.id.tv_3;
		int tv_4 = R.id.tv_4;
		int tv_5 = R.id.tv_5;
		int tv_6 = R.id.tv_6;
		int tv_7 = R.id.tv_7;
		int circleBar = R.id.circleBar;

		int tv_target_percent = R.id.tv_target_percent;
		int tv_target_step = R.id.tv_target_step;
		int tv_step = R.id.tv_step;
		int tv_distance = R.id.tv_distance;
		int tv_calory = R.id.tv_calory;
		int pb_step = R.id.pb_step;
		int pb_distance = R.id.pb_distance;
		int pb_calory = R.id.pb_calory;
		int listView2 = R.id.listView2;
		int listView = R.id.listView;
		int ll_bottom = R.id.ll_bottom;
		int tv_real_time_sync = R.id.tv_real_time_sync;
		int tv_sleep_score = R.id.tv_sleep_score;
		int tv_time = R.id.tv_time;
		int tv_date = R.id.tv_date;
		int tv_sleep_duration = R.id.tv_sleep_duration;
		int tv_sleep_time = R.id.tv_sleep_time;
		int tv_status = R.id.tv_status;
		int iv_logo = R.id.iv_logo;
		int iv_logo_title = R.id.iv_logo_title;
		int tv_name = R.id.tv_name;
		int iv_delete = R.id.iv_delete;
		int view = R.id.view;
		int tv_edit = R.id.tv_edit;
		int barChart = R.id.barChart;
		int ratingView = R.id.ratingView;
		int tv_step_aerobic = R.id.tv_step_aerobic;
		int pb_step_aerobic = R.id.pb_step_aerobic;
		int tv_choose = R.id.tv_choose;
		int awesomeTextView = R.id.awesomeTextView;
		
		/** 深睡时间 */
		int tv_deep_sleep_duration = R.id.tv_deep_sleep_duration;
		/** 浅睡时间 */
		int tv_shallow_sleep_duration = R.id.tv_shallow_sleep_duration;
		/** 清醒时间 */
		int tv_not_sleep_duration = R.id.tv_not_sleep_duration;
		/** INFO: 重复 */

		int ll_repeat = R.id.ll_repeat;
		int tv_repeat_value = R.id.tv_repeat_value;
		int tv_pair = R.id.tv_pair;
	}

	public interface DrawableId {
		int pic_ring_bind_btn = R.drawable.pic_ring_bind_btn;
		/**
		 * Always points at the yadi loading picture whatever the package; getLoadingPicId is the
		 * lookup that depends on the variant.
		 */
		int pic_loading = R.drawable.pic_loading_yadi;
		int item_bg_first = R.drawable.preference_first_item;
		int item_bg_middle = R.drawable.preference_item;
		int item_bg_last = R.drawable.preference_last_item;
	}
}
