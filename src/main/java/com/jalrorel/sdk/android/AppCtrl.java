package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppCtrl implements Runnable {

    private static final byte[]         startLock = {};
    private static final byte[]         errorTextKey = {};
    private static final byte[]         crashLogKey = {};
    private static final byte[]         stateKey = {};
    private static byte[]               phonePropertyKey = {};
    private static byte[]               userAgentPropertyKey = {};
    private static byte[]               disableFlagKey = {};
    private static byte[]               billingCheckKey = {};
    private static byte[]               cpuPropertyKey = {};
    private static byte[]               localePropertyKey = {};

    private static String               classNamePrefix = "";
    private static final Vector         statusListeners = new Vector();
    private static EqualsDelegate       delegate = null;

    private static final Object         resultLock = new Object();
    private static volatile Intent      activityResult = null;
    private static volatile boolean     waitingForResult = false;

    private static LinearLayout         addLayout = null;

    public static boolean               bStateReady;		// Инициализация движка произведена.
    public static boolean               bStatePause; 		// Движок на паузе (pause).
    public static Activity context;
    public static AppCtrl appcontrol;
    private static boolean              libStarted = false;
    private static Thread               thread = null;

    private static int findResolutionIndex(int w, int h) {
        int index = ImageFormats.resolutions.length;

        for (int i = 0; i < ImageFormats.resolutions.length; i++) {
            if (w <= ImageFormats.resolutions[i][0] && h <= ImageFormats.resolutions[i][1]) {
                index = i;
                break;
            }
        }
        return index;
    }

    private static void releaseResources() {
        AppCtrl.bStateReady = false;
        appcontrol = null;
        Globals.contextHolder = null;
        if (null != Globals.primaryLoader) {
            Globals.primaryLoader.release();
            Globals.primaryLoader = null;
        }
        Globals.secondaryLoader = null;
        Globals.state = null;
    }

    public AppCtrl(Activity act) {
        if (null == act) {
            throw new RuntimeException("activity == null, sex impossible!");
        }
        bStateReady = false;
        bStatePause = false;
        libStarted = false;
        appcontrol = this;
        context = act;
        Globals.primaryLoader = null;
        Globals.secondaryLoader = null;
        Globals.state = null;
        Globals.contextHolder = null;
        Globals.cachedBytes = null;
        delegate = new EqualsDelegate();
    }

    private static void dispatchStatus(boolean started) {
        synchronized (statusListeners) {
            int size = statusListeners.size();
            if (size > 0) {
                Startable entry;
                for (int i = 0; i < size; i++) {
                    entry = (Startable) statusListeners.get(i);
                    if (entry != null) {
                        if (started) {
                            entry.start();
                        } else {
                            entry.stop();
                        }
                    }
                }
            }
        }
    }

    public static void addApplicationStatusListener(Startable listener) {
        synchronized (statusListeners) {
            statusListeners.addElement(listener);
        }
    }

    public static void removeApplicationStatusListener(Startable listener) {
        synchronized (statusListeners) {
            statusListeners.removeElement(listener);
        }
    }

    private static final void setSystemProperties() {
        try {
            TelephonyManager teller = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != teller) {
                System.setProperty(Assets.decode(phonePropertyKey, true), teller.getNetworkOperator());
            }
        } catch (Exception ex) {
        }

        try {
            WebView wv = new WebView(context);
            WebSettings ws = wv.getSettings();
            String userAgent = ws.getUserAgentString();
            if (null != userAgent) {
                int sindex = userAgent.indexOf(' ');
                if (sindex > 1) {
                    userAgent = userAgent.substring(0, sindex);
                }
                System.setProperty(Assets.decode(userAgentPropertyKey, true), userAgent);
            }
        } catch (Exception ex) {
        }

        try {
            System.setProperty(Assets.decode(disableFlagKey, true), "false");
        } catch (Exception ex) {
        }

        try {
            System.setProperty(Assets.decode(cpuPropertyKey, true), Globals.getDeviceId2());
        } catch (Exception ex) {
        }

        try {
            System.setProperty(Assets.decode(localePropertyKey, true), Locale.getDefault().getLanguage());
        } catch (Exception ex) {
        }
    }

    private static final void startOptionalServices() {
        try {
            if (Globals.hasPermission(Assets.decode(billingCheckKey, true))) {
                BillingService.init();
            }
        } catch (Exception ex) {
        }
    }

    private static final void checkAmazonReceiver() {
        try {
            String packageName = context.getPackageName();
            boolean hasProperLayout = false;

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("com.amazon.inapp.purchasing.NOTIFY");
            List receivers = packageManager.queryBroadcastReceivers(intent, 0);
            ResolveInfo ri;
            for (Iterator iter = receivers.iterator(); iter.hasNext(); hasProperLayout |= ri.activityInfo.packageName.equals(packageName)) {
                ri = (ResolveInfo) iter.next();
            }

            if (hasProperLayout) {
                AmazonBilling.initialize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final void resolveGameClass() {
        try {
            if (null == ImageFormats.gameClassName
                    || null == (Globals.appClass = Class.forName(classNamePrefix + ImageFormats.gameClassName))) {
                throw new RuntimeException(Assets.decode(errorTextKey, true));
            }

            // The base class decides whether the engine runs the game or the game handles the activity itself.
            Class superClass = Globals.appClass;
            boolean found = false;
            while (null != (superClass = superClass.getSuperclass())) {
                if (superClass.equals(ActivityDelegate.class)) {
                    Globals.ready = false;
                    found = true;
                    break;
                } else if (superClass.equals(Effect.class)) {
                    Globals.ready = true;
                    found = true;
                    break;
                }
            }

            if (!found) {
                throw new RuntimeException(Assets.decode(errorTextKey, true) + " 1");
            }
        } catch (Exception ex) {
            Log.e("", Assets.decode(errorTextKey, true));
            ex.printStackTrace();
            destroy();
        }
    }

    // Blocks until onActivityResult delivers the result of request 113.
    public static Intent getActivityResult(Intent intent) {
        Intent result = null;
        synchronized (resultLock) {
            try {
                activityResult = null;
                waitingForResult = true;
                context.startActivityForResult(intent, 113);
                while (waitingForResult) {
                    SystemClock.sleep(50);
                }
                result = activityResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public void destroy() {
        releaseResources();
        context.setResult(-1);
        context.finish();
        context = null;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        try {
            result = delegate.equals(obj);
        } catch (Exception ex) {
        }
        return result;
    }

    public final synchronized static LinearLayout getAddLayout() {
        return addLayout;
    }

    public static void initAddLayout() {
        addLayout = new LinearLayout(context);
        addLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        context.addContentView(addLayout, params);
    }

    public static final boolean isLibCanStart() {
        return libStarted;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (waitingForResult && 113 == requestCode) {
            if (-1 == resultCode) {
                activityResult = data;
            } else {
                activityResult = null;
            }
            waitingForResult = false;
        } else if (!Globals.ready) {
            if (null != Globals.configCache) {
                Globals.configCache.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onCreate(Bundle bundle) {
        int flags = 0;

        try {
            LocalizedStrings.setUseUtf(false);
            LocalizedStrings.loadFile(Assets.decode(startLock, true), null, null, null);
        } catch (Exception ex) {
            Assets.showError(Assets.decode(crashLogKey, true), true);
            ex.printStackTrace();
            destroy();
            return;
        }

        try {
            ImageFormats.gameClassName = LocalizedStrings.getString("");
            ImageFormats.fullscreen = LocalizedStrings.getBoolean("", ImageFormats.fullscreen);
            ImageFormats.keepScreenOn = LocalizedStrings.getBoolean("", ImageFormats.keepScreenOn);
            ImageFormats.configValue = LocalizedStrings.getStringOrDefault("", ImageFormats.configValue);
            ImageFormats.useAltLoader = LocalizedStrings.getBoolean("", false);
            ImageFormats.dmVersion = LocalizedStrings.getString("DMVER2");

            String tmp = LocalizedStrings.getString("");
            if (tmp != null) {
                String[] layouts = Assets.split(tmp, ',');
                ImageFormats.resolutions = new int[layouts.length][];
                Pattern p = Pattern.compile("", Pattern.CASE_INSENSITIVE);
                for (int i = 0; i < layouts.length; i++) {
                    Matcher m = p.matcher(layouts[i].trim());
                    if (!m.find()) {
                        throw new RuntimeException("" + i + ": " + layouts[i]);
                    }
                    ImageFormats.resolutions[i] = new int[]{
                                Assets.parseInt(m.group(1), 0),
                                Assets.parseInt(m.group(2), 0)
                            };
                }

                if (null != (tmp = LocalizedStrings.getString(""))) {
                    ImageFormats.assetPrefixes = Assets.split(tmp, ',');
                }

                if (null != (tmp = LocalizedStrings.getString(""))) {
                    ImageFormats.classPrefixes = Assets.split(tmp, ',');
                }

                if (null != (tmp = LocalizedStrings.getString(""))) {
                    layouts = Assets.split(tmp, ',');
                    ImageFormats.orientations = new int[layouts.length];
                    for (int i = 0; i < layouts.length; i++) {
                        if ("".equalsIgnoreCase(layouts[i])) {
                            ImageFormats.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        } else if ("".equalsIgnoreCase(layouts[i])) {
                            ImageFormats.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        } else if ("".equalsIgnoreCase(layouts[i])) {
                            ImageFormats.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        LocalizedStrings.setUseUtf(true);
        LocalizedStrings.clear();

        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.requestWindowFeature(Window.FEATURE_PROGRESS);

        if (ImageFormats.fullscreen) {
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (ImageFormats.keepScreenOn) {
            flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if (0 != flags) {
            context.getWindow().setFlags(flags, flags);
        }

        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (null != ImageFormats.resolutions) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int min = Math.min(dm.widthPixels, dm.heightPixels),
            max = Math.max(dm.widthPixels, dm.heightPixels);

            int index = findResolutionIndex(min, max);
            if (0 <= index) {
                if (null != ImageFormats.assetPrefixes && ImageFormats.assetPrefixes.length > 0) {
                    try {
                        Globals.assetPrefix = ImageFormats.assetPrefixes[index < ImageFormats.assetPrefixes.length
                                ? index : ImageFormats.assetPrefixes.length - 1];
                    } catch (Exception ex) {
                    }
                }

                if (null != ImageFormats.classPrefixes && ImageFormats.classPrefixes.length > 0) {
                    try {
                        classNamePrefix = ImageFormats.classPrefixes[index < ImageFormats.classPrefixes.length
                                ? index : ImageFormats.classPrefixes.length - 1];
                    } catch (Exception ex) {
                    }
                }

                if (null != ImageFormats.orientations && ImageFormats.orientations.length > 0) {
                    try {
                        index = index < ImageFormats.orientations.length
                                ? index : ImageFormats.orientations.length - 1;

                        Globals.pendingId = ImageFormats.orientations[index];
                        context.setRequestedOrientation(Globals.pendingId);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        resolveGameClass();
        if (null == context) {
            return;
        }

        if (null != Globals.appClass) {
            if (Globals.ready) {
                Globals.primaryLoader = ImageFormats.useAltLoader ? new AltLoaderView(context) : new LoaderView(context);
                context.setContentView(Globals.primaryLoader);

                if (bundle != null) {
                    Globals.cachedBytes = bundle.getByteArray(Assets.decode(stateKey, true));
                }
            } else {
                try {
                    Globals.configCache = (ActivityDelegate) Globals.appClass.newInstance();
                    Globals.configCache.onCreate(bundle);
                    Globals.contextHolder = new EmptyContext();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }

            initAddLayout();
            setSystemProperties();
            startOptionalServices();
            checkAmazonReceiver();
            Analytics.startTracking();
        }
    }

    public void onDestroy() {
        if (Globals.ready) {
            try {
                AppCtrl.bStateReady = false;

                if (null != Globals.contextHolder) {
                    AdvertiserControl.setEnabled(true);
                }

                BillingService.shutdown();

                Analytics.stopTracking();

                releaseResources();
            } finally {
                System.exit(0);
            }
        } else if (null != Globals.configCache) {
            BillingService.shutdown();

            Analytics.stopTracking();

            Globals.configCache.onDestroy();
        }
    }

    public void onPause() {
        if (Globals.ready) {
            if (AppCtrl.bStateReady && null != Globals.contextHolder) {
                AdvertiserControl.setStatus(2);

                AppCtrl.bStatePause = true;
                dispatchStatus(false);// onPause(); dispatcher!
            }
        } else if (null != Globals.configCache) {
            Globals.configCache.onPause();
        }
    }

    public void onResume() {
        if (Globals.ready) {
            onStart(); // onResume(); dispatcher!
        } else if (null != Globals.configCache) {
            Globals.configCache.onResume();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        try {
            if (Globals.ready) {
                if (null != Globals.contextHolder) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataWriter dos = new DataWriter(baos);
                    Globals.contextHolder.saveState(dos);
                    Assets.closeWriter(dos);

                    byte[] buffer = baos.toByteArray();
                    if (null != buffer
                            && buffer.length > 0) {
                        bundle.putByteArray(Assets.decode(stateKey, true), buffer);
                    }
                }
            } else if (null != Globals.configCache) {
                Globals.configCache.onSaveInstanceState(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        try {
            if (!Globals.ready && null != Globals.configCache) {
                Globals.configCache.onRestoreInstanceState(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onStart() {
        if (null != ImageFormats.dmVersion) {
            Globals.startWithDm();
        } else {
            appcontrol.start();
        }

        if (Globals.ready) {
            if (AppCtrl.bStateReady && null != Globals.contextHolder) {
                AdvertiserControl.setStatus(1);

                AppCtrl.bStatePause = false;
            } else {
                return;
            }
        } else if (null != Globals.configCache) {
            Globals.configCache.onStart();
        }

        dispatchStatus(true); // onStart(); dispatcher!
    }

    public void onStop() {
        if (Globals.ready) {
            onPause(); // onStop(); dispacher!
        } else if (null != Globals.configCache) {
            Globals.configCache.onStop();
        }
    }

    @Override
    public void run() {
        SystemClock.sleep(100);
        while (!Globals.primaryLoader.isReady()) {
            SystemClock.sleep(200);
        }
        Assets.init();
        SystemClock.sleep(100);

        synchronized (this) {
            if (null == Globals.contextHolder) {
                Effect out = null;
                try {
                    out = (Effect) Globals.appClass.newInstance();
                    Engine.currentHolder = out;
                    if (null == out) {
                        throw new Exception(Assets.decode(new byte[]{}, true) + classNamePrefix + ImageFormats.gameClassName);
                    }
                } catch (Exception ex) {
                    Log.e("", "");
                    ex.printStackTrace();
                    return;
                }
                try {
                    if (null != Globals.cachedBytes
                            && Globals.cachedBytes.length > 0) {
                        out.loadState(new DataReader(new ByteArrayInputStream(Globals.cachedBytes)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Globals.contextHolder = out;
            }

            AdvertiserControl.setStatus(1);
            AppCtrl.bStateReady = true;
        }
    }

    public final void start() {
        synchronized (startLock) {
            libStarted = true;
            if (Globals.ready && null == thread) {
                (thread = new Thread(this)).setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        }
    }
}
