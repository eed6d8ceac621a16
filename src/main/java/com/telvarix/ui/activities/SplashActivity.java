/*
 * Runs the launch screen. On creation it compares the installed version code with a stored one to
 * decide whether the local database must be rebuilt, and it shows the version name. It then loads
 * user info and starts three independent steps: an app update check, a one-time device
 * registration, and Firebase topic subscription. Only the update check's callbacks navigate away.
 * They either download and launch an installer for a new APK, or open HomeActivity or
 * MyCourseActivity, immediately or after the splash delay. Two flags in the default
 * SharedPreferences store, a per-app database version and a "FirstRun" marker, let the upgrade and
 * registration steps stop once they have succeeded.
 */
package com.telvarix.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.data.model.AppVersion;
import com.telvarix.data.model.Database;
import com.telvarix.data.model.User;
import com.telvarix.data.rest.FileRestService;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.UpdateAppCallback;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Device;
import com.telvarix.util.MyStorage;
import com.telvarix.util.PrefManager;
import com.telvarix.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.view.dialog.ConfirmDialog;

import java.io.File;

public class SplashActivity extends Activity {

    //region Fields
    private SharedPreferences appPreferences;
    /**
     * Delay in milliseconds used by GoToHome and GoToCourses before switching screens.
     * GoToHomeWithoutDelay ignores it.
     */
    private int _splashTime = 2500;
    /**
     * The activity itself, kept so the anonymous callbacks below can reach it where `this` would
     * mean the callback object.
     */
    private Context mContext;
    //endregion Fields

    //region OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Telvarix.CurrentActivity = Telvarix.Activities.Home;
        mContext = this;
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Keeps the display awake while the splash screen and any APK download are in progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView txvVersion = findViewById(R.id.txvVersion);

        // The version code drives the database upgrade check. If the package lookup fails, both
        // the upgrade and the version label are skipped and startup continues.
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            UpgradeDatabase(pInfo.versionCode);
            String version = pInfo.versionName;
            txvVersion.setText(String.format(Utils.locale, "%s %s", getString(R.string.version), version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // User info is loaded before the update check, registration and subscription start.
        User.GetUserInfo(mContext);

        // The callbacks of this check are the only code in the activity that leaves the splash
        // screen. Register and SubscribeFCM run while it is pending.
        CheckUpdateForApp();

        Register();

        SubscribeFCM();
    }
    //endregion OnCreate

    //region SubscribeFCM
    private void SubscribeFCM() {
        // Every connected device subscribes to the app-wide topic named by app_name_en. With an
        // app name A and an installed string B, the second topic is "A_B". Devices with UserID
        // zero or below join it, and devices with a positive UserID leave it.
        if (Telvarix.IsConnected(mContext)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_en));
            String installedTopic = getString(R.string.app_name_en) + "_" + getString(R.string.installed);
            if (Telvarix.UserID <= 0) {
                FirebaseMessaging.getInstance().subscribeToTopic(installedTopic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(installedTopic);
                installedTopic = getString(R.string.app_name_en) + "_" + getString(R.string.installed);
                // The current FCM token is uploaded through User.UpdateToken only when no string
                // is stored under the installed-topic key in the default preferences.
                String token = appPreferences.getString(installedTopic, null);
                if (token == null) {
                    token = FirebaseInstanceId.getInstance().getToken();
                    Log.d("TAG1234", "Updating firebase token");
                    User.UpdateToken(this, token);
                }
            }
        }
    }
    //endregion SubscribeFCM

    //region UpgradeDatabase
    private void UpgradeDatabase(int newVersion) {
        // A missing key reads as 0, so on a fresh install any positive version code triggers
        // Create.
        String key = getString(R.string.app_name_en) + "_DbVersion";
        int oldVersion = appPreferences.getInt(key, 0);
        if (oldVersion < newVersion) {
            Database database = new Database(this);
            int ret = database.Create();
            // The stored version only advances when Create returns a positive value, so a failed
            // create is retried on the next launch. For example, with stored 0 and versionCode 12,
            // Create runs; if it returns 1, 12 is stored, and the next launch skips because 12 <
            // 12 is false.
            if (ret > 0)
                setSharePref(key, newVersion);
        }
    }
    //endregion UpgradeDatabase

    //region GoToCourses
    private void GoToCourses() {
        // A Handler created on the UI thread posts to the main looper. The Thread object serves
        // only as a Runnable, so run() executes on the UI thread after _splashTime and no new
        // thread is started.
        new Handler().postDelayed(new Thread() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MyCourseActivity.class);
                intent.putExtra("myCourse", true);
                startActivity(intent);
                // Finishing removes the splash screen from the back stack, so Back does not return
                // to it.
                finish();
            }
        }, _splashTime);
    }
    //endregion GoToCourses

    //region GoToHomeWithoutDelay
    private void GoToHomeWithoutDelay() {
        // Used when the update check reports a regular update or cannot read the package info.
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    //endregion GoToHomeWithoutDelay

    //region GoToHome
    private void GoToHome() {
        new Handler().postDelayed(new Thread() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, _splashTime);
    }
    //endregion GoToHome

    //region CheckUpdateForApp
    private void CheckUpdateForApp() {
        // The progress dialog is built up front but shown only in onUpdate. It is not cancelable,
        // so it stays up during the download; every branch of onGetLatestMobileAppReady dismisses
        // it.
        final ProgressDialog pDialog = new ProgressDialog(SplashActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.updating_app));

        // onUpdate downloads the new APK. onRegularUpdate and onNameNotFoundException go home at
        // once, and onUpdated and onError go home after the delay. onNotConnected opens courses
        // after the delay and marks the app offline. onOutOfMemoryException only shows a toast and
        // does not navigate.
        Telvarix.CheckUpdateForApp(this, new UpdateAppCallback() {
            @Override
            public void onUpdate(AppVersion appVersion) {
                pDialog.show();
                (new FileRestService(SplashActivity.this)).getGetLatestMobileApp(new FileRestService.GetLatestMobileAppReady() {
                    @Override
                    public void onGetLatestMobileAppReady(byte[] bytes) {
                        if (bytes != null) {
                            // The bytes are saved as telvarix.apk through MyStorage. Null bytes or
                            // a null saved path fall back to the normal delayed home navigation.
                            String mFilePath = MyStorage.CreateDirAndSave("telvarix.apk", bytes, mContext);
                            if (mFilePath != null) {
                                File outputFile = new File(mFilePath);
                                // On newer API levels the APK is exposed through a FileProvider
                                // content URI. The authority string has to match a FileProvider
                                // declared for the app, or getUriForFile throws.
                                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.N)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri downloadedApk = FileProvider.getUriForFile(mContext, "telvarix12388", outputFile);
                                    intent.setData(downloadedApk);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                    // After the installer is launched, the splash stays open and
                                    // no navigation is scheduled.
                                    pDialog.dismiss();
                                } else {
                                    // Older API levels use a plain file URI, with the APK MIME
                                    // type set so the package installer handles the view intent.
                                    Uri uri = Uri.fromFile(outputFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    pDialog.dismiss();
                                }
                            } else {
                                pDialog.dismiss();
                                GoToHome();
                            }
                        } else {
                            pDialog.dismiss();
                            GoToHome();
                        }
                    }

                    @Override
                    public void success(String message) {

                    }

                    @Override
                    public void error(int number) {
                        // When the download fails, dismissing this dialog closes the app. Above
                        // Lollipop, as reported by Telvarix.apiBiggerThan, finishAndRemoveTask
                        // drops the task. Otherwise app state is reset and HomeActivity is
                        // relaunched on a cleared task with the "Exit me" extra.
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "خطا در دانلود نسخه جدید", "هنگام دانلود نسخه جدید اپلیکیشن خطایی رخ داد. نسخه جدید را از وبسایت دانلود کنید و یا با واحد پشتیبانی تماس بگیرید.");
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.LOLLIPOP))
                                    finishAndRemoveTask();
                                else {
                                    Telvarix.Reset();
                                    Intent intent = new Intent(mContext, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Exit me", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        confirmDialog.setCancelable(true);
                        confirmDialog.show();
                    }

                    @Override
                    public void unAuthorized() {
                    }
                }, appVersion.VersionCode, Device.GetDeviceID(mContext));
            }

            @Override
            public void onRegularUpdate(AppVersion appVersion) {
                GoToHomeWithoutDelay();
            }

            @Override
            public void onUpdated(AppVersion appVersion) {
                GoToHome();
            }

            @Override
            public void onError(int number) {
                GoToHome();
            }

            @Override
            public void onNameNotFoundException(PackageManager.NameNotFoundException e) {
                GoToHomeWithoutDelay();

            }

            @Override
            public void onOutOfMemoryException(OutOfMemoryError e) {
                Toast.makeText(mContext, R.string.error_out_of_memory_exception, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotConnected() {
                GoToCourses();
                // The offline flag is stored after the delayed courses navigation has been
                // scheduled.
                new PrefManager(SplashActivity.this).setIsOnline(false);
            }
        });
    }
    //endregion CheckUpdateForApp

    //region OnPause
    @Override
    protected void onPause() {
        super.onPause();
    }
    //endregion OnPause

    //region OnResume
    @Override
    protected void onResume() {
        super.onResume();
    }
    //endregion OnResume

    //region Register
    private void Register() {
        // Registration runs only when the device is online and the "FirstRun" preference is
        // absent. Device details plus screen size are serialized with Gson and sent through
        // UserRestService.firstRun.
        if (Telvarix.IsConnected(mContext)) {
            String firstRun = appPreferences.getString("FirstRun", null);

            Gson gson = new Gson();
            Device PhoneInfo = new Device();
            PhoneInfo.GetDeviceInformation(mContext);
            try {
                // The pixel size of the default display is written into Device_Height and
                // Device_Width. If reading it throws, the values from GetDeviceInformation remain.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                PhoneInfo.Device_Height = dm.heightPixels;
                PhoneInfo.Device_Width = dm.widthPixels;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                PhoneInfo.Device_Height = dm.heightPixels;
                PhoneInfo.Device_Width = dm.widthPixels;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String deviceInfo = gson.toJson(PhoneInfo);
            if (firstRun == null && deviceInfo != null) {
                UserRestService userService = new UserRestService(this);
                userService.firstRun(new UserRestService.FirstRunReady() {

                    @Override
                    public void success(String message) {
                    }

                    @Override
                    public void onFirstRunReady(String response) {
                        // The response must be a decimal integer string. A positive value stores
                        // FirstRun, so later launches skip registration, while zero or a negative
                        // value leaves it to be retried.
                        Integer result = Integer.valueOf(response);
                        if (result > 0)
                            setSharePref();
                    }

                    @Override
                    public void unAuthorized() {
                    }

                    @Override
                    public void error(int number) {
                    }
                }, deviceInfo);
            }
        }
    }
    //endregion Register

    //region setSharePref
    public void setSharePref() {
        // apply() writes to disk asynchronously, but the new value is visible to reads in this
        // process at once.
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString("FirstRun", "1");
        editor.apply();
    }
    //endregion setSharePref

    //region setSharePref
    public void setSharePref(String key, int value) {
        // UpgradeDatabase uses this to record the version code whose database was created.
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    //endregion setSharePref
}
