package com.dalberel.yunmei.base.zxing;

/**
 * The source of the intent that started this activity.
 */
enum IntentSource {
	/**
	 * Enum order fixes ordinal(), so add new sources at the end to keep existing ordinals stable.
	 */
	NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
