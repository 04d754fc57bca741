/*
 * Application subclass whose onCreate runs once per process, before any activity of that process.
 * It stores itself in the static mInstance, resolves the two channel ids and opens the xUtils
 * database. It then configures Umeng sharing and analytics, registers Xiaomi push only in the main
 * process and initializes the global ImageLoader. Last, it has AppSettings create the working
 * folders and files under DIRECTORY_PATH and registers PackageReceiver. Other classes reach the
 * context, database and paths through static members, which hold useful values only after onCreate
 * has run.
 */
package com.dortatec;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.dortatec.receiver.PackageReceiver;
import com.dortatec.utils.FileHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.T;

import java.io.File;
import java.util.List;

public class App extends Application {

    /**
     * Set at the start of onCreate; getInstance, getView and getVersionCode all read it, so
     * calling them before then gets null or fails.
     */
    public static App mInstance = null;
    public DbUtils mDatabase;
    public static int cornerRadiusPixels = 0;
    public static String Agent;// xmw渠道号
    public static String UmengChannel;// umeng渠道号
    public static int errorLoginTime = 0;
    public static int[] zw_colors = {R.color.zw_1, R.color.zw_2, R.color.zw_3,
            R.color.zw_4, R.color.zw_5};
    public static String sqKey = "testcomm";
    public final static String PACKAGENAME = "com.dortatec";
    public static int screenWidth_px, screenHeigh_px;
    /**
     * Every path below is built from this base when the class is loaded. AppSettings.createFile
     * creates the folders in PATH_Dir and the empty files in PATH_file if they are missing.
     */
    public static final String DIRECTORY_PATH = T.getExternalStoragePath() + "/XMW/dortatec";
    public static final String APK_PATH = DIRECTORY_PATH + "/apk";
    public static final String Cache_PATH = DIRECTORY_PATH + "/Cache";
    public static final String PICTURE_PATH = DIRECTORY_PATH + "/Picture";
    public static final String ACCOUNT_PATH = DIRECTORY_PATH + "/Account";
    public static final String Assets_PICTURE_PATH = DIRECTORY_PATH + "/Picture" + "/assets";
    // 请放入需要创建的文件夹信息
    public static final String[] PATH_Dir = new String[]{DIRECTORY_PATH, APK_PATH,
            ACCOUNT_PATH, Cache_PATH, PICTURE_PATH, Assets_PICTURE_PATH};
    public static final String nodelete_path = DIRECTORY_PATH + "/说明.txt";// 不能删除的文件
    public static final String test_file_path = DIRECTORY_PATH + "/test.txt";// 测试输出的文件
    public static final String search_cache = Cache_PATH + "/search_cache.txt";// 保存搜索历史的文件
    public static final String sq_zan_cache = Cache_PATH + "/zan_cache.txt";// 点赞的缓存文件
    public static final String push_history = Cache_PATH + "/推送记录.txt"; // 推送记录
    // 请放入需要创建文件名信息
    public static final String[] PATH_file = new String[]{push_history, search_cache, test_file_path};
    public static boolean isDestroy = true;
    public static Bitmap exitBitmap = null;
    public static ImageLoaderConfiguration DefaultImgConfig;
    public static DisplayImageOptions DefaultImgOpt;

    public static final String DownLoadAction = "dortatec.download";
    public static final String PushChangeAction = "dortatec.push";


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because getAgent and the static helpers called later in this method go
        // through mInstance.
        mInstance = this;
        Agent = getAgent();
        // The second argument is the fallback channel name passed along with the context.
        UmengChannel = T.getUmengChannel(mInstance, "dortatec_guanfang");
        mDatabase = DbUtils.create(this);
        // umeng分享
        Config.DEBUG = true;
        AppSettings.set(mInstance);
        AnalyticsConfig.setChannel(UmengChannel);
        System.out.println("umeng渠道号=");
        System.out.println(UmengChannel);
        System.out.println("xmw渠道号Agent_id=");
        System.out.println(Agent);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
                "YOUR_SINA_APP_SECRET",
                "http://sns.whalecloud.com/sina2/callback");

        // 初始化推送
        UMShareAPI.get(this);
        L.e("regid:" + MiPushClient.getRegId(this));
        // The Application object is created again in every process the app runs in, so this guard
        // keeps push registration, accept time and alias setup to the main process only.
        if (shouldInit()) {
            MiPushClient.registerPush(this, getResources().getString(R.string.XMPUSH_APP_ID), getResources().getString(R.string.XMPUSH_APP_KEY));
            // Accept window runs from 00:00 to 23:59, so pushes are accepted all day.
            MiPushClient.setAcceptTime(this, 0, 0, 23, 59, null);
            MiPushClient.setAlias(this, T.getUUID(), null);
            System.out.println("regid:" + MiPushClient.getRegId(this));
        }

        // Sends the push SDK's log output to Log.d under the package name as tag; the SDK's own
        // tag is ignored.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(PACKAGENAME, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(PACKAGENAME, content);
            }
        };
        Logger.setLogger(this, newLogger);

        //开启ImageLoader
        //加载默认背景的参数
        DefaultImgOpt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .delayBeforeLoading(100)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        //设置ImageLoader默认加载的图片,图片缓存地址
        File cacheDir = FileHelper.makeDirectory(DIRECTORY_PATH + "/imageloader/" + "Cache");
        // Low thread priority (NORM_PRIORITY - 2, that is 3) keeps image loading behind UI work.
        // LIFO order loads the most recently requested images first, which suits fast scrolling
        // lists. Only one decoded size per image URI is kept in memory, and disc cache file names
        // are MD5 hashes of the URIs.
        DefaultImgConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(DefaultImgOpt)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The ImageLoader singleton must be initialized before any display call; doing it in
        // Application.onCreate makes it ready before the first activity starts.
        ImageLoader.getInstance().init(DefaultImgConfig);
        //关闭ImageLoader的log打印
        com.nostra13.universalimageloader.utils.L.disableLogging();
        // 创建所需的文件夹和文件
        AppSettings.createFile();
        // installs and removals reach only receivers registered at run time
        registerReceiver(new PackageReceiver(), PackageReceiver.getIntentFilter());
    }

    // 只在主进程中初始化推送
    public boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // A match needs both this process's pid and a process name equal to the package name; the
        // main process carries exactly that name.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        // Also reached when the running-process list holds no entry for this pid, so push is then
        // not registered.
        return false;
    }

    public DbUtils getDatabase() {
        return mDatabase;
    }

    /**
     * @return the DIRECTORY_PATH
     */
    public static String getApplicationDirectory() {
        return DIRECTORY_PATH;
    }

    /**
     * @return the PICTURE_PATH
     */
    public static String getPictureDirectory() {
        return PICTURE_PATH;
    }

    /**
     * @return the APK_PATH
     */
    public static String getApkDirectory() {
        return APK_PATH;
    }

    public static App getInstance() {
        return mInstance;
    }

    public String getAgent() {
        // Looks up the "channel" value for this app, with "1001" as the fallback.
        return T.getChannel(mInstance, "channel", "1001");
    }

    public static View getView(int resource) {
        LayoutInflater inflater = LayoutInflater.from(App.getInstance());
        // Inflated with a null root, so layout_ attributes on the layout's top element get no
        // parent to apply to until the caller adds the view.
        return inflater.inflate(resource, null);
    }


    public static int getVersionCode() {
        String packageName = getInstance().getPackageName();
        int versionCode = 0;
        try {
            versionCode = getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 when the package lookup throws NameNotFoundException, so callers receive 0
        // rather than an exception.
        return versionCode;
    }
}
