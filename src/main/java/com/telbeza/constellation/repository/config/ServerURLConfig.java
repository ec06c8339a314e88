/*
 * Collects the server endpoints as string constants. Most are full addresses, while the
 * user-exist, login and password-reset names are bare path segments with no host, paired by their
 * placement with a base URL above them. The last two constants are built from the login base when
 * the class loads, so editing that base changes them too. The short grouping comments mark the
 * licence, catalog, title server and backup/restore endpoints.
 */
package com.telbeza.constellation.repository.config;

public class ServerURLConfig {

    public static final String BASE_URL_FOR_LOGIN = "https://groupapi.vendor.example/api/";
    public static final String BASE_URL_FOR_USER_STATUS = "https://api.vendor.example/api/";
    /**
     * Relative endpoint names only; they carry no scheme or host of their own.
     */
    public static final String USER_EXIST_API = "customer";
    public static final String LOGIN_API = "login";
    public static final String REGISTER_API = "https://account.vendor.example/registration";
    public static final String ACCOUNT_CREATED_URL = "https://account.vendor.example/account-created";

    public static final String FORGOT_PASSWORD_BASE_URL = "https://api.vendor.example/api/";
    /**
     * Relative name paired with the forgot-password base just above it.
     */
    public static final String FORGOT_PASSWORD_API = "resetpasswordlink";

    //licence check
    public static final String VALIDATE_PRODUCT_API = "https://catalogapi.vendor.example/api/v2/validateproduct";

    //License agreement terms
    public static final String LICENSE_AGREEMENT_URL =
            "https://cdn.vendor.example/images/LoneStar/license_agreement/lonestar_licenseagreement.htm";

    //Support
    public static final String CHAT_SUPPORT_URL =
            "https://static.vendor.example/InfoScreen/Lonestar.html";

    //Catalog
    public static final String CATALOG_CONTENTS_API = "https://catalogapi.vendor.example/api/catalogv2/data";
    public static final String CHECK_CATALOG_CONTENTS_UPDATE_API ="https://catalogapi.vendor.example/api/catalog/IsDataUpdated";

    public static final String  FAQ = "https://static.vendor.example/Lonestar/FAQ/App/MiniSMLfaqpage.html";
    public static final String  DELETE_ACCOUNT_URL = "https://www.vendor.example/DeleteAccount/DeleteMyAccount.aspx";

    //title server
    public static final String BASE_LS_TITLE_SERVER_URL = "https://download.vendor.example/download/ota/lonestar/";
    /**
     * Sibling download folders on one host, one per content family; each base ends with a slash.
     */
    public static final String BASE_TZ_TITLE_SERVER_URL = "https://download.vendor.example/download/ota/testzapp/";
    public static final String BASE_BUNDLE_SERVER_URL = "https://download.vendor.example/download/ota/constellation/";
    public static final String CATALOG_IMAGES_API =
            "https://cdn.vendor.example/images/LoneStar/LoneStar_Catalog_Images/Lonestar_catalog_unzip_images/";

    //TZ backup restore api
    public static final String TZ_BACKUP_API = "https://tzapi.vendor.example/api/studentreports";
    public static final String TZ_RESTORE_API = "https://tzapi.vendor.example/api/studentreport";
    public static final String TZ_CHECK_BACKUP_AVAILABLE_API = "https://tzapi.vendor.example/api/studentreport/available";
    public static final String VERIFY_RECEIPT_URL = "https://catalogapi.vendor.example/api/receipt";



    public static final String MEDBEATS_URL = "https://medbeats.vendor.example/";
    public static final String NURSE_BEATS_URL = "https://nursebeats.vendor.example/";

    /**
     * Built by plain concatenation: the login base already ends in a slash, so no separator is
     * added here, and changing that base moves both this and the institution endpoint.
     */
    public static final String USER_INFORMATION_URL = BASE_URL_FOR_LOGIN + "publishedData";
    public static final String UPDATE_INSTITUTION_API = BASE_URL_FOR_LOGIN + "institution";
}
