/*
 * Holds shared string keys, one boolean flag and one integer used by other code in the repository
 * module. Every field is a public static final compile-time constant, so its value is copied into
 * each class that reads it, and a change takes effect only once those classes are recompiled.
 */
package com.telbeza.constellation.repository.utils;

public class Constants {
	/**
	 * Always true and final, so any branch that tests it is settled when the code is built.
	 */
	public static final boolean enableSplitting = true;
	public static final String PURCHASED_EDITION = "purchased_edition";
	public static final String FREE_EDITION = "free_edition";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_MODEL = "device_model";
	public static final String DEVICE_MANUFACTURER = "device_manufacturer";
	public static final String CATALOG_TIMESTAMP = "catalog_timestamp";
	public static final String USER_ID = "user_id";
	public static final String EDITION_ID = "edition_id";
	public static final String EDITION_DOWNLOAD_URL = "edition_dwld_url";
	public static final String EDITION_SAVE_PATH = "edition_save_path";
	public static final String NOTIFICATION = "from Notification";
	public static final String ZIP_MANIFEST_FILE_NAME = "zip_manifest_file_name";
	public static final String VOUCHER_CODE = "voucher_code";
	public static final String PRODUCT_UUID= "product_uuid";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String PRODUCT_KEY = "product_key";
	public static final String APP_PRODUCT_ID = "app_product_id";
	public static final String DWNLD_NOTIFICATION = "download notification";
	public static final int DWNSNG_NTFY = 12;
	public static final String IS_DOWNLOAD_CANCEL = "is_download_cancel";
	public static final String VOUCHER_ZIP_FILE_PATH = "voucher_zip_file_path";
	public static final String VOUCHER_MANIFEST_FILE_PATH = "voucher_manifest_file_path";
	public static final String IS_PURCHASED_USER = "is_purchased_user";
	public static final String IS_RECEIPT_AVAILABLE = "is_receipt_avaialble";
	public static final String IS_SN_VOUCHER_AVAILABLE = "is_sn_voucher_available";
	public static final String IN_APP_PRODUCT_LIST = "in_app_product_list";
	public static final String EMAIL = "email";
	/**
	 * Unlike the other keys, its field name is lower case, so callers must refer to it exactly as
	 * debugid.
	 */
	public static final String debugid = "debug_id";
}
