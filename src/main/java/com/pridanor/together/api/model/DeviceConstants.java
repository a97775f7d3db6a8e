package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * The inner classes are non-static, so building a Pager needs an enclosing DeviceConstants
 * instance.
 */
public class DeviceConstants implements Serializable {
	public static final int YES = 1;
	public static final int NO = 0;

	public class Switch {
		// 开关正常
		public static final int TURN_ON = 1;
		// 开关关闭
		public static final int TURN_OFF = 0;

		// 开关: 1监听
		public static final int SWITCH_MONITOR = 1;
		// 开关: 2定位追踪
		public static final int SWITCH_GPS = 2;
		// 开关: 3监控定位
		public static final int SWITCH_MONITOR_GPS = 3;
		// 开关: 4监听
		public static final int SWITCH_LISTEN = 4;
		// 开关: 5陌生来电
		public static final int SWITCH_STRANGE_CALL = 5;
		// 开关: 6陌生区域
		public static final int SWITCH_STRANGE_AREA = 6;
		// 开关: 7 蓝牙开关
		public static final int SWITCH_BLUETOOTH = 7;
		// 开关: 8 灯
		public static final int SWITCH_LIGHT = 8;

		// 开关: 9语音设定
		public static final int SWITCH_VOCALIZE = 9;
		/**
		 * These switch codes continue the numbering above after 9.
		 */
		public static final int SWITCH_LISTEN_RECORD = 10;
		public static final int SWITCH_LISTEN_CALL = 11;

	}

	public class LocWay {
		// 定位方式1: GPS
		public static final int GPS = 1;
		// 定位方式2: BS-LBS（基站定位）
		public static final int BS = 2;
		// 定位方式3: WIFI
		public static final int WIFI = 3;
		// 定位方式4: IP
		public static final int IP = 4;
	}

	/**
	 * 实时数据相关参数设置
	 * 
	 */
	public class LocatorData {
		// 定位数据
		public static final int DATA_LOCATION = 1;
	}

	/**
	 * 分页
	 */
	public class Pager {
		/**
		 * These are package-private, so code in this package can read them without the getters.
		 */
		int page;
		int limit;

		// 刷新
		public static final int SIGN_REFRESH = 0;
		// 向前
		public static final int SIGN_FORWORD = 1;
		// 向后
		public static final int SIGN_BACKWORD = 2;

		public Pager(int page, int limit) {
			this.page = page;
			this.limit = limit;

		}

		public int getLimit() {
			return limit;
		}

		public int getPage() {
			return page;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public void setPage(int page) {
			this.page = page;
		}

	}
	
}
