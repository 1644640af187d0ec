/*
 * Holds three mutable static strings shared across the app, null until assigned, and four getters
 * that each return a fixed endpoint string. Three of those strings end in a question mark, ready
 * for query parameters to be appended.
 */
package app.model;

public abstract class ApiUrls {

    public static String qqGroupNum;
    public static String qqKey;
    public static String qqOnline;

    public static String getDoWhatUrl() {
        return "https://www.app-service.example/app/doWhat";
    }

    public static String getPersonalInfoUrl() {
        return "http://www.app-service.example/appchanneldata/Personalinfo-collect?";
    }

    public static String getPrivacyUrl() {
        return "http://www.app-service.example/appchanneldata/app_privacy?";
    }

    public static String getPartnersInfoUrl() {
        return "http://www.app-service.example/appchanneldata/partners_info?";
    }
}
