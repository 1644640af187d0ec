/*
 * Static shortcuts that read the channel metadata value, version code and version name through
 * AppUtils, using App's application context.
 */
package app.adid;

import com.taltedex.calculation.App;

public abstract class ChannelInfo {
    public static String getChannel(){
        return AppUtils.readMetaData(App.getAppContext(),"BaiduMobAd_CHANNEL");
    }

    public static int getVersionCode(){
        return AppUtils.getVersionCode(App.getAppContext());
    }

    public static String getVersionName(){
        return AppUtils.getVersionName(App.getAppContext());
    }

}
