package org.cocos2dx.lib;

public final class R {

	public static final class string {
		public static final int str_dialog_select_ok = 2131034112;
	}

}
