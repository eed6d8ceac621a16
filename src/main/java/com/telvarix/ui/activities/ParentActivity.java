/*
 * A base activity that gives screens a shared toolbar, a right-hand navigation drawer, a search
 * box, the signed-in user's details and a self-update check. A subclass calls initActionBar after
 * setting its content view; it looks up the toolbar and drawer views, builds the drawer list and
 * wires listeners, and inflateLayout can then place a layout as the drawer's main content. onStart
 * restores the user from shared preferences and refreshes the avatar and the unread-message
 * marker. onResume registers a message broadcast receiver and a connectivity monitor, and onPause
 * releases them. A network-connected callback leads to checkUpForUpdate, which may download a new
 * package and start its installer, while drawer clicks go through DrawerItemClickListener, which
 * reads and resets static state held in Telvarix.
 */
package com.telvarix.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.AppVersion;
import com.telvarix.data.model.User;
import com.telvarix.data.model.User.UserStatus;
import com.telvarix.data.rest.AuthPrefs;
import com.telvarix.data.rest.FileRestService;
import com.telvarix.data.rest.QARestService;
import com.telvarix.data.rest.interfaces.InternetConnection;
import com.telvarix.data.rest.interfaces.UpdateAppCallback;
import com.telvarix.ui.TelvarixApplication;
import com.telvarix.ui.adapter.NavigationAdapter;
import com.telvarix.ui.adapter.NavigationList;
import com.telvarix.ui.fragment.ContactUsTabFragment;
import com.telvarix.ui.fragment.PagerFragment;
import com.telvarix.ui.services.ConnectivityReceiver;
import com.telvarix.ui.services.ConnectivityService;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Device;
import com.telvarix.util.MyStorage;
import com.telvarix.util.PrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;
import com.view.TelvarixTextViewRegular;
import com.view.CircularImageView;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.ProfileDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for an activity that is not declared in the manifest.
 * ParentActivity.this is cast to MyCourseActivity and other activities below, so screens run this
 * code as subclasses.
 */
@SuppressLint("Registered")
public class ParentActivity extends AppCompatActivity implements
        InternetConnection, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Shared-preferences key under which the signed-in user is kept as a JSON array of User.
     * setUserValues reads it, and ShowLogout overwrites it with an empty string, which
     * setUserValues treats as signed out.
     */
    public static final String USER_OBJECT = "User";
    public static final String USER_ID = "UserID";


    /**
     * Set to this activity in onCreate and used as the Context for toasts, intents, preferences
     * and REST services throughout.
     */
    protected Context mContext;
    private AppCompatImageView qaBtn, qaNotif;
    private IconTextView navIcon;
    private IconTextView notifyIcon;
    private RelativeLayout userProfileLayout;
    private IconTextView imgUserSignIcon;
    private ImageView imgSearch;
    /**
     * Used only on the broadcast-receiver connectivity path. It stays false until the first
     * connected report after registration, so that first report does not start an update check;
     * onPause sets it back to false.
     */
    private boolean checked;
    private ListView listDrawer;

    public ImageView imgHamamooz;
    public IconTextView backButton;
    public DrawerLayout layoutDrawer;
    public FrameLayout layoutLoading;
    public TelvarixTextViewRegular TitleTextView;
    public TelvarixTextViewRegular SubTitleTextView;


    public TelvarixTextViewRegular txvUserName;
    public TelvarixTextViewRegular txvUserEmail;
    protected SharedPreferences appPreferences;
    protected GcmNetworkManager mGcmNetworkManager;
    /**
     * Toolbar padding in pixels, read in initToolBarViews. The movement value is stored negative,
     * so onDrawerSlide shrinks the right padding as the drawer opens.
     */
    private int navigationIcon_paddingRight;
    private int navigationIcon_paddingLeft;
    private int navigationIcon_movement;
    CircularImageView circularImageView;
    public NavigationAdapter mNavigationAdapter;
    protected PrefManager prefManager;
    protected MaterialSearchView searchView;
    /**
     * Screen size in pixels, filled only when setDisplaySize is called; both values stay 0 until
     * then.
     */
    public int displayHeight;
    public int displayWidth;
    /**
     * Read by the search button together with a MyCourseActivity check: when it is true in that
     * screen, the button acts as back instead of opening search.
     */
    protected boolean isInSubCategory;
    /**
     * Result of the Play Services check made in setConnectionTask. onPause reads it to undo the
     * same kind of connectivity monitoring that onResume started.
     */
    private int playServicesResult;
    /**
     * Drawer row index drawn as a header rather than an item, which is why DrawerItemClickListener
     * has no case for position 7.
     */
    private static final int MENU_HEADER_POSITION = 7;
    /**
     * Holds the LAST_POSITION extra read in ChangeSelectedItem and starts at -1 before the first
     * read. mLastPosition holds the row last passed to setLastPosition.
     */
    private int lastPosition = -1;
    private int mLastPosition = 0;
    /**
     * Created once in onCreate and reused for every register and unregister pair, so onPause
     * releases the same instance that onResume registered.
     */
    protected ConnectivityReceiver connectivityReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set here because later callbacks depend on them: onResume needs
        // mGcmNetworkManager, connectivityReceiver and prefManager, and GetSharePref and
        // setSharePref need appPreferences.
        super.onCreate(savedInstanceState);
        mGcmNetworkManager = GcmNetworkManager.getInstance(this);
        mContext = this;
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        connectivityReceiver = new ConnectivityReceiver();
        prefManager = new PrefManager(this);

    }


    /**
     * Picks one of two ways to learn about connectivity and stores the choice in
     * playServicesResult for onPause. With Play Services available, it schedules a one-off
     * ConnectivityService task that may run between 0 and 30 seconds once a connected network
     * exists, and registers this activity with the application, which leads to onConnected.
     * Otherwise it registers connectivityReceiver, whose reports arrive in
     * onNetworkConnectionChanged.
     */
    private void setConnectionTask() {
        // setUpdateCurrent(false) keeps an already scheduled task with the same tag instead of
        // replacing it, so repeated resumes do not pile up duplicate tasks.
        OneoffTask task = new OneoffTask.Builder()
                .setService(ConnectivityService.class)
                .setExecutionWindow(0L, 30L)
                .setTag("OnOrOfTag")
                .setUpdateCurrent(false)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .build();

        playServicesResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServicesResult == ConnectionResult.SUCCESS) {
            Log.i("TAG", "google play services is update and use more efficient way for monitor connection");
            mGcmNetworkManager.schedule(task);
            TelvarixApplication.getInstance().registerInternetConnectionService(this);
        } else {
            Log.i("TAG", "less efficient way to monitor connection");
            TelvarixApplication.getInstance().registerConnectionReceiver(this, connectivityReceiver);
        }
    }


    /**
     * GONE, unlike INVISIBLE, lets the content take over the toolbar's space. The layout must
     * contain R.id.toolbarLayout.
     */
    protected void setToolbarVisibility(boolean isVisible) {
        AppBarLayout toolBar = findViewById(R.id.toolbarLayout);
        if (isVisible)
            toolBar.setVisibility(View.VISIBLE);
        else
            toolBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here; cancelled or failed ones go to super
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both the drawer's messages row and ShowLogin use this request code, so any
                // successful sign-in started by them continues straight to MessageActivity.
                case Telvarix.SIGN_IN_CODE: // this request code will return when user come from login user
                    startActivity(new Intent(mContext, MessageActivity.class));
                    break;
                case 9999:  // if this request running, user request for search
                    // The recognizer returns candidate phrases. Only the first is put in the
                    // search box, and passing false to setQuery fills the box without submitting
                    // it.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null && matches.size() > 0) {
                        String searchWrd = matches.get(0);
                        if (!TextUtils.isEmpty(searchWrd)) {
                            searchView.setQuery(searchWrd, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Adds the given layout to layoutDrawer at index 0, because DrawerLayout treats its first
     * child as the main content and later children as drawers. It does nothing unless
     * initActionBar has already found layoutDrawer.
     */
    protected void inflateLayout(int layoutId) {
        if (layoutDrawer != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View containerView = inflater.inflate(layoutId, null, false);
            layoutDrawer.addView(containerView, 0);
        }
    }

    /**
     * When value is true, shows the QA button and asks QARestService whether the course from
     * prefManager.getCourseId has new activity; the qaNotif dot appears only for a positive
     * answer. It returns early if the toolbar views or prefManager are missing, for example when
     * onResume runs before initActionBar.
     */
    private void setQaVisibility(boolean value) {
        if (qaBtn == null) return;
        if (qaNotif == null) return;
        if (prefManager == null) return;

        if (value) {
            qaBtn.setVisibility(View.VISIBLE);
            // The dot stays hidden until the server answers, so an error reply leaves it hidden.
            qaNotif.setVisibility(View.GONE);
            new QARestService(this).checkNewActivity(prefManager.getCourseId(), new QARestService.CheckNewActivity() {
                @Override
                public void success(String displayMessage) {
                }

                @Override
                public void onCheckNewActivity(boolean isNew) {
                    if (isNew) {
                        qaNotif.setVisibility(View.VISIBLE);
                    } else {
                        qaNotif.setVisibility(View.GONE);
                    }
                }

                @Override
                public void unAuthorized() {
                }

                @Override
                public void error(int errorCode) {
                    // Skips the toast when the activity is finishing, because the reply can arrive
                    // after the user has left the screen.
                    if (!isFinishing()) {
                        Toast.makeText(ParentActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            qaBtn.setVisibility(View.GONE);
            qaNotif.setVisibility(View.GONE);

        }
    }

    /**
     * Looks up the toolbar views and sets defaults: the back button is hidden, the title is set to
     * the my-courses string, the loading layout is found, and padding is set on the drawer icon.
     * Only initActionBar(Toolbar) calls this. The no-argument initActionBar skips it, so navIcon,
     * backButton and notifyIcon must already be set before that version runs.
     */
    private void initToolBarViews() {

        TitleTextView = findViewById(R.id.title_text);
        SubTitleTextView = findViewById(R.id.subTitle_text);
        navIcon = findViewById(R.id.actionBar_navIcon);
        qaBtn = findViewById(R.id.action_qa);
        qaNotif = findViewById(R.id.qa_notif_img);
        notifyIcon = findViewById(R.id.actionBar_navIconNotify);
        imgSearch = findViewById(R.id.imgSearch);

        loadSearchIcon();

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens search when this is not MyCourseActivity, or when search is closed and the
                // screen is not in a subcategory. In MyCourseActivity inside a subcategory the
                // button acts as back. In MyCourseActivity with search already open and no
                // subcategory, a click does nothing.
                if ((!searchView.isSearchOpen() && !isInSubCategory) || !(ParentActivity.this instanceof MyCourseActivity)) {
                    if (layoutDrawer.isDrawerOpen(Gravity.RIGHT))
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                    searchView.showSearch(true);
                } else if (isInSubCategory && ParentActivity.this instanceof MyCourseActivity) {
                    ((MyCourseActivity) ParentActivity.this).onBackClicked();
                }
            }
        });

        qaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ParentActivity.this, QAActivity.class);
                startActivity(intent);
            }
        });

        backButton = findViewById(R.id.actionBar_backButton);
        backButton.setVisibility(View.GONE);
        TitleTextView.setText(R.string.my_courses);

        navigationIcon_paddingRight = getResources().getDimensionPixelSize(R.dimen.actionBarPaddingRight);
        navigationIcon_paddingLeft = getResources().getDimensionPixelSize(R.dimen.actionBarPaddingLeft);
        // Negative so that slideOffset multiplied by this value reduces the right padding; see
        // onDrawerSlide.
        navigationIcon_movement = -getResources().getDimensionPixelSize(R.dimen.drawerIconMovement);
        navIcon.setPadding(navigationIcon_paddingLeft, 0, navigationIcon_paddingRight, 0);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touching here counts as seeing the new messages. Stopping the blink, hiding the
                // icon and saving the seen flag stop ShowNotify from showing the marker again
                // while that flag stays set.
                if (notifyIcon != null) {
                    notifyIcon.clearAnimation();
                    notifyIcon.setVisibility(View.GONE);
                    Telvarix.setMessageSeen(ParentActivity.this, true);
                }
            }
        });

        layoutLoading = findViewById(R.id.layoutProgressBar);


        imgHamamooz = findViewById(R.id.imgHamamooz);
        imgHamamooz.setVisibility(View.GONE);
    }

    /**
     * Toolbar version of the drawer setup. It first calls setSupportActionBar, initToolBarViews
     * and initSearchView, then does the same drawer wiring as the no-argument initActionBar. It
     * must run after setContentView, because every view is looked up by id, and before onStart,
     * which loads the avatar into circularImageView and uses notifyIcon through ShowNotify.
     */
    public void initActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        initToolBarViews();
        initSearchView();

        listDrawer = findViewById(R.id.listDrawer);
        userProfileLayout = findViewById(R.id.drawer_profileLayout);
        layoutDrawer = findViewById(R.id.layoutDrawer);

        layoutDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notifyIcon != null) {
                    notifyIcon.clearAnimation();
                    notifyIcon.setVisibility(View.GONE);
                    Telvarix.setMessageSeen(ParentActivity.this, true);
                }
            }
        });

        txvUserName = findViewById(R.id.drawer_userName);
        txvUserEmail = findViewById(R.id.drawer_userEmail);
        imgUserSignIcon = findViewById(R.id.drawer_profileSignIcon);
        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A signed-out user is sent to login and ActivityHandler.removeActivity is called;
                // a signed-in user gets the profile dialog. In both cases the drawer closes.
                if (Telvarix.UserStatus == UserStatus.NotLogged) {
                    ShowLogin(); // show login page.
                    ActivityHandler.removeActivity();
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                } else {
                    new ProfileDialog(ParentActivity.this).show();
                    layoutDrawer.closeDrawer(Gravity.RIGHT);

                }

            }
        });

        circularImageView = findViewById(R.id.img_user_thumbnail);
        circularImageView.setBorderColor(getResources().getColor(R.color.grayLight));
        circularImageView.setBorderWidth(2);

        if (listDrawer != null) {
            initNavigationDrawer();
        }
        listDrawer.setAdapter(mNavigationAdapter);
        listDrawer.setOnItemClickListener(new DrawerItemClickListener());
        setOnclickListeners();
    }

    /**
     * Wires the search view: voice input off, a custom cursor, and a submit listener that opens
     * SearchableActivity with an ACTION_SEARCH intent carrying the typed text under "query".
     */
    private void initSearchView() {
        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(ParentActivity.this, SearchableActivity.class);
                intent.putExtra("query", query);
                intent.setAction(Intent.ACTION_SEARCH);
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });
    }


    /**
     * Copies the current display size in pixels. The values are only refreshed when this method is
     * called again, for example after a rotation.
     */
    public void setDisplaySize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
    }

    /**
     * this class activate drawer menu item(display name of login user in menu drawer,set user icon, if want...)
     * in this class we also call method "initNavigationDrawer" and "setOnclickListeners"
     */

    public void initActionBar() {
        // Unlike the Toolbar version, this one does not look up the toolbar or search views, and
        // it adds a shadow to the thumbnail.
        listDrawer = findViewById(R.id.listDrawer);
        userProfileLayout = findViewById(R.id.drawer_profileLayout);
        layoutDrawer = findViewById(R.id.layoutDrawer);//android.support.v4.widget.DrawerLayout

        layoutDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notifyIcon != null) {
                    notifyIcon.clearAnimation();
                    notifyIcon.setVisibility(View.GONE);
                    Telvarix.setMessageSeen(ParentActivity.this, true);
                }
            }
        });

        txvUserName = findViewById(R.id.drawer_userName);
        txvUserEmail = findViewById(R.id.drawer_userEmail);
        imgUserSignIcon = findViewById(R.id.drawer_profileSignIcon);

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Telvarix.UserStatus == UserStatus.NotLogged) {
                    ShowLogin(); // show login page.
                    ActivityHandler.removeActivity();
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                } else {
                    new ProfileDialog(ParentActivity.this).show();
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                }
            }
        });

        circularImageView = findViewById(R.id.img_user_thumbnail);
        circularImageView.setBorderColor(getResources().getColor(R.color.grayLight));
        circularImageView.setBorderWidth(2);
        circularImageView.addShadow();

        if (listDrawer != null) {
            initNavigationDrawer();
            listDrawer.setAdapter(mNavigationAdapter);
            listDrawer.setOnItemClickListener(new DrawerItemClickListener());
        }

        setOnclickListeners();

    }

    /**
     * Builds a fresh NavigationAdapter from NavigationList. Row 7 is marked as a header, and row
     * 4, the messages row, gets the unread count as its badge. Both initActionBar versions and the
     * "newMessage" receiver call this, so a broadcast refreshes the badge. It ends with ShowNotify
     * so the toolbar marker matches the same count; listDrawer and notifyIcon must already be set.
     */
    public void initNavigationDrawer() {

        //this list is add to navigation list for indicating row that must be as header
        List<Integer> Listheader = new ArrayList<>();
        Listheader.add(MENU_HEADER_POSITION);

        SparseIntArray notify = new SparseIntArray();
        notify.put(4, Telvarix.getNumberOfNewMessages(mContext));

        mNavigationAdapter = null;
        mNavigationAdapter = new NavigationAdapter(mContext, NavigationList.getNavigationAdapter(mContext, Listheader, notify));
        listDrawer.setAdapter(mNavigationAdapter);
        ShowNotify(mContext);

    }

    /**
     * Fades the view from transparent to opaque over one second after a 20 ms delay, then
     * reverses. Because it repeats forever, the view pulses until clearAnimation is called, as
     * ShowNotify and the drawer handlers do.
     */
    private void blink(View v) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        v.startAnimation(anim);
    }

    /**
     * Gives Telvarix.CheckUpdateForApp a callback in which only onUpdate, onNotConnected and
     * onOutOfMemoryException act. On onUpdate, the progress dialog is shown, the package for
     * appVersion.VersionCode is downloaded with this device's id, saved through MyStorage, and
     * handed to the system installer. The dialog is not cancelable, so the user cannot back out
     * during the download.
     */
    private void checkUpForUpdate() {
        if (mContext == null) return;
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        String isUpdateApp = mContext.getString(R.string.updating_app);
        pDialog.setMessage(isUpdateApp);
        UpdateAppCallback update = new UpdateAppCallback() {
            @Override
            public void onRegularUpdate(AppVersion appVersion) {

            }

            @Override
            public void onUpdate(AppVersion appVersion) {
                pDialog.show();
                FileRestService fileRestService = new FileRestService(mContext);
                fileRestService.getGetLatestMobileApp(new FileRestService.GetLatestMobileAppReady() {
                    @Override
                    public void success(String error) {

                    }

                    @Override
                    public void onGetLatestMobileAppReady(byte[] appData) {
                        // If the download returns no bytes or MyStorage returns no file path, the
                        // install does not start.
                        if (appData != null) {

                            String filePath = MyStorage.CreateDirAndSave("telvarix.apk", appData, mContext);
                            if (filePath != null) {
                                File file = new File(filePath);


                                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.N)) {
                                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                    Uri apkUri = FileProvider.getUriForFile(mContext, "telvarix12388", file);
                                    openIntent.setData(apkUri);
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(openIntent);
                                    pDialog.dismiss();
                                } else {
                                    Uri uri = Uri.fromFile(file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(install);
                                    pDialog.dismiss();
                                }

                            }
                        }

                    }

                    @Override
                    public void unAuthorized() {

                    }

                    @Override
                    public void error(int error) {
                        // Fixed title and description text for the download-failure dialog.
                        String title = "خطا در دانلود نسخه جدید";
                        String description = "هنگام دانلود نسخه جدید اپلیکیشن خطایی رخ داد. نسخه جدید را از وبسایت دانلود کنید و یا با واحد پشتیبانی تماس بگیرید.";
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, title, description);
                        // However the dialog is closed, the app exits. On newer versions
                        // finishAndRemoveTask ends the task; otherwise state is reset,
                        // HomeActivity is started alone in a cleared task with the "Exit me"
                        // extra, and this activity finishes.
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.LOLLIPOP)) {
                                    finishAndRemoveTask();
                                } else {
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
                }, appVersion.VersionCode, Device.GetDeviceID(mContext));
            }

            @Override
            public void onUpdated(AppVersion appVersion) {

            }

            @Override
            public void onError(int code) {

            }

            @Override
            public void onNotConnected() {
                // Records the offline state in prefManager for the rest of the app.
                prefManager.setIsOnline(false);
            }

            @Override
            public void onNameNotFoundException(PackageManager.NameNotFoundException e) {

            }

            @Override
            public void onOutOfMemoryException(OutOfMemoryError e) {
                Toast.makeText(mContext, R.string.error_out_of_memory_exception, Toast.LENGTH_SHORT).show();
            }
        };

        Telvarix.CheckUpdateForApp(mContext, update);
    }


    /**
     * Each registration here has a matching release in onPause: the "newMessage" receiver is
     * unregistered, and the connectivity monitor chosen in setConnectionTask is cancelled or
     * unregistered. The QA button is shown only when this is a CourseSessionsActivity.
     */
    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newMessage");
        registerReceiver(receiver, intentFilter);

        // if google play service available use more efficient way for monitor connection
        setConnectionTask();
        setQaVisibility(this instanceof CourseSessionsActivity);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onResume having registered it.
        unregisterReceiver(receiver);
        // Uses the stored playServicesResult so the teardown matches the monitor set up in
        // onResume, even if Play Services status has changed since.
        if (playServicesResult == ConnectionResult.SUCCESS)
            mGcmNetworkManager.cancelAllTasks(ConnectivityService.class);
        else {
            TelvarixApplication.getInstance().unRegisterConnectionReceiver(connectivityReceiver);
            // Reset so that the first connected report after the next registration is skipped
            // again by onNetworkConnectionChanged.
            checked = false;
        }
        super.onPause();
    }

    /**
     * This function is use when item was selected as global
     * for example the user logged in and at that time was in position 1
     * so when get out or go other activity the status in position must be still one
     */

    public void ChangeSelectedItem() {
        // Reads LAST_POSITION from this activity's intent, using 0 when the extra is absent, and
        // records it while the adapter's checks are cleared.
        lastPosition = this.getIntent().getIntExtra("LAST_POSITION", 0);

        if (this.getIntent() != null) {
            // get last check position and save as last clicked item
            setLastPosition(lastPosition);
            mNavigationAdapter.resetarCheck();
        } else {
            // cancel all check
            mNavigationAdapter.resetarCheck();
            // set last position in on the visible item check mode
            setLastPosition(mLastPosition);
        }

    }


    /**
     * Maps drawer rows to screens by position. Most rows follow one pattern: if
     * Telvarix.CurrentActivity already names the target, it only closes the drawer, sometimes
     * switching a tab. Otherwise it starts the target, closes the drawer, calls
     * ChangeSelectedItem, and calls ActivityHandler.removeActivity unless the current screen is
     * Home. Rows 0, 6, 8, 9 and 11 first require a network connection; without one they show a
     * toast and return with the drawer still open.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Recorded before any check, so even a click that returns early for lack of network
            // updates mLastPosition.
            setLastPosition(position);

            switch (position) {
                case 0:        // open home activity  and close all activities
                    if (Telvarix.CurrentActivity == Telvarix.Activities.Home) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }


                    if (!Telvarix.IsConnected(mContext)) {
                        Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // CLEAR_TASK together with NEW_TASK makes HomeActivity the only activity in
                    // its task, so every screen behind it is dropped.
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();
                    break;
                case 1:        // open AllCourseActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.Courses) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        PagerFragment pagerFragment = (PagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (pagerFragment != null) {
                            pagerFragment.setTabAllCourse();
                        }
                        break;
                    }


                    // Clears the selected course, session and enrolment kept in Telvarix so the
                    // course list opens with no earlier selection. Row 1 passes myCourse false and
                    // row 2 passes true; both open MyCourseActivity.
                    Telvarix.SelectedCourse = 0;
                    Telvarix.SelectedSession = 0;
                    Telvarix.EnrolID = 0;
                    Intent intentMyCourse = new Intent(mContext, MyCourseActivity.class);
                    intentMyCourse.putExtra("myCourse", false);
                    startActivity(intentMyCourse);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 2:        // open MyCourseActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.Courses) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        PagerFragment pagerFragment = (PagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (pagerFragment != null) {
                            pagerFragment.setTabMyCourse();
                        }
                        break;
                    }


                    Telvarix.SelectedCourse = 0;
                    Telvarix.SelectedSession = 0;
                    Telvarix.EnrolID = 0;

                    Intent intentMyfavoriteCourse = new Intent(mContext, MyCourseActivity.class);
                    intentMyfavoriteCourse.putExtra("myCourse", true);
                    startActivity(intentMyfavoriteCourse);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 3:        // open DownloadActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.MyDownloaded) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }

                    Intent intentMyDownload = new Intent(mContext, MyDownloadActivity.class);
                    intentMyDownload.putExtra("myDownload", true);
                    startActivity(intentMyDownload);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 4:        // open MessageActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.Messages) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }


                    // Any status other than Logged, including not activated, goes to
                    // SignInActivity with SIGN_IN_CODE. After a successful sign-in,
                    // onActivityResult opens MessageActivity.
                    if (Telvarix.UserStatus != UserStatus.Logged) {
                        Intent Userlogin = new Intent(ParentActivity.this, SignInActivity.class);
                        ParentActivity.this.startActivityForResult(Userlogin, Telvarix.SIGN_IN_CODE);
                    } else {
                        Intent intentMessage = new Intent(mContext, MessageActivity.class);
                        startActivity(intentMessage);
                    }
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 5:        // open ReportActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.Report) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }


                    // When this screen was opened from the report list, finishing it returns there
                    // instead of stacking another ReportActivity.
                    if (getIntent().getBooleanExtra("IsFromReportList", false)) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        finish();
                        break;
                    }

                    Intent intentReport = new Intent(mContext, ReportActivity.class);
                    startActivity(intentReport);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 6:        // open NewsActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.News) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }

                    if (!Telvarix.IsConnected(mContext)) {
                        Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intentNews = new Intent(mContext, NewsListActivity.class);
                    startActivity(intentNews);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 8: // StaffTrainingActivity
                    if (Telvarix.CurrentActivity == Telvarix.Activities.StaffTraining) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);

                        // When the current screen is a TeachersListActivity, setInstituePage is
                        // called on it instead of opening a new one.
                        if (mContext instanceof TeachersListActivity) {
                            ((TeachersListActivity) mContext).setInstituePage();
                        }
                        break;
                    }

                    if (!Telvarix.IsConnected(mContext)) {
                        Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent Training = new Intent(mContext, TeachersListActivity.class);
                    startActivity(Training);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();
                    break;
                case 9: // Open AboutUs Activity

                    if (Telvarix.CurrentActivity == Telvarix.Activities.AboutUs) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }

                    if (!Telvarix.IsConnected(mContext)) {
                        Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intentAboutUs = new Intent(mContext, AboutUsActivity.class);
                    startActivity(intentAboutUs);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 10: // open ContactUsActivity

                    if (Telvarix.CurrentActivity == Telvarix.Activities.ContactUs) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        // When the contact screen is already showing, the contact-us fragment's
                        // tab is switched instead of reopening the screen.
                        ContactUsTabFragment contactUsTabFragment = (ContactUsTabFragment) getSupportFragmentManager().findFragmentById(R.id.ContactUsFragment);
                        if (contactUsTabFragment != null) {
                            contactUsTabFragment.setTabContactUs();
                        }
                        break;
                    }


                    Intent intentContactUs = new Intent(mContext, ContactUsActivity.class);
                    startActivity(intentContactUs);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 11: // open Help Activity

                    if (Telvarix.CurrentActivity == Telvarix.Activities.Help) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }

                    if (!Telvarix.IsConnected(mContext)) {
                        Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intentHelp = new Intent(mContext, HelpActivity.class);
                    startActivity(intentHelp);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 12: // open FAQActivity

                    if (Telvarix.CurrentActivity == Telvarix.Activities.Faq) {
                        layoutDrawer.closeDrawer(Gravity.RIGHT);
                        break;
                    }

                    Intent intentFaq = new Intent(mContext, FAQActivity.class);
                    startActivity(intentFaq);
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                    ChangeSelectedItem();

                    if (Telvarix.CurrentActivity != Telvarix.Activities.Home)
                        ActivityHandler.removeActivity();

                    break;
                case 13: // exit the app: reset state and go back to home with the exit flag

                    // Resets Telvarix state and restarts HomeActivity alone in a new task with
                    // "Exit me" set, then finishes this activity. This is the same exit sequence
                    // the update-failure dialog uses on older versions.
                    Telvarix.Reset();
                    Intent exitIntent = new Intent(mContext, HomeActivity.class);
                    exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    exitIntent.putExtra("Exit me", true);

                    startActivity(exitIntent);
                    finish();

                default:
                    break;
            }

        }
    }


    /**
     * Works only with a network connection; otherwise it shows a toast. After the user confirms,
     * the stored user JSON and name are emptied, the drawer labels go back to guest, the Telvarix
     * user state becomes NotLogged with id 0, auth data is removed, and HomeActivity restarts
     * alone in a cleared task. A cancelled dialog is just hidden.
     */
    public void ShowLogout() {

        if (Telvarix.IsConnected(mContext)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.sign_out), getString(R.string.sign_out_confirm));
            confirmDialog.show();

            // The listener is attached after show() and still runs, because it fires only when the
            // dialog is dismissed after the user answers.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (!confirmDialog.getIsCancel()) {

                        // Writing an empty string makes setUserValues treat the user as signed out
                        // on the next onStart.
                        setSharePref(USER_OBJECT, "");
                        PrefManager prefManager = new PrefManager(ParentActivity.this);
                        prefManager.setName("");

                        imgUserSignIcon.setText(R.string.icon_sign_in);
                        txvUserEmail.setText(R.string.sign_in);
                        txvUserName.setText(R.string.guestUser);
                        Telvarix.UserStatus = UserStatus.NotLogged;
                        Telvarix.UserID = 0;
                        new AuthPrefs(ParentActivity.this).removeAuthData();

                        // the code submitted to move to the first activity after exit the user
                        {
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            layoutDrawer.closeDrawer(Gravity.RIGHT);
                            ChangeSelectedItem();
                        }

                    } else {
                        confirmDialog.hide();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * This function create new activity for login
     * and starts it with an animation for opening the second activity
     */

    public void ShowLogin() {
        // Uses SIGN_IN_CODE so that onActivityResult opens MessageActivity when sign-in succeeds.
        // ShowLoginWithoutResult opens the same screen without that follow-up.
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, Telvarix.SIGN_IN_CODE);
        // Activity slide for opening page
        overridePendingTransition(R.anim.slide_in_rigth, R.anim.none);
    }

    /**
     * This function is use from parentActivity and get user's data from sharePreferance
     */
    protected void setUserValues() {
        // Expects a JSON array of User and uses element 0. For example, a one-element array whose
        // UserID is 5 sets Telvarix.UserID to 5, fills the drawer labels and marks the user
        // Logged. Missing or empty data, an empty array, or a NotActivate status all end as
        // NotLogged.
        String userJsonInformation = GetSharePref(USER_OBJECT);

        // this call if logged user and userJsonInformation isn't empty
        if (Telvarix.UserStatus != UserStatus.NotActivate && userJsonInformation != null && !userJsonInformation.equals("")) {
            Gson gson = new Gson();
            Type userType = new TypeToken<ArrayList<User>>() {
            }.getType();

            Log.d("UserInfo", userJsonInformation);

            List<User> userObject = gson.fromJson(userJsonInformation, userType);
            Log.d("UserInfo", new Gson().toJson(userObject, userType));
            if (userObject != null && userObject.size() > 0) {
                txvUserEmail.setText(userObject.get(0).userName);
                txvUserName.setText(userObject.get(0).name);
                imgUserSignIcon.setText(R.string.icon_sign_out);
                imgUserSignIcon.setTextColor(getResources().getColor(R.color.blue));
                Telvarix.UserID = userObject.get(0).UserID;
                Telvarix.Email = userObject.get(0).userName;
                Telvarix.UserName = userObject.get(0).name;
                Telvarix.UserStatus = UserStatus.Logged;

            } else {
                Telvarix.UserStatus = UserStatus.NotLogged;
            }
        } else
            Telvarix.UserStatus = UserStatus.NotLogged;
    }

    /**
     * Stores the position in mLastPosition, the value ChangeSelectedItem falls back to. It also
     * writes the LAST_POSITION extra on this activity's intent, which ChangeSelectedItem reads.
     */
    public void setLastPosition(int lastPosition) {
        this.mLastPosition = lastPosition;
        this.getIntent().putExtra("LAST_POSITION", this.lastPosition);
    }

    /**
     * Wires the back button to back(), the drawer icon to open or close the right drawer, and a
     * slide listener that moves the icon. backButton and navIcon must already be found, which
     * initToolBarViews does.
     */
    private void setOnclickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutDrawer.isDrawerOpen(Gravity.RIGHT)) {
                    layoutDrawer.closeDrawer(Gravity.RIGHT);
                } else {
                    layoutDrawer.openDrawer(Gravity.RIGHT);
                }
            }
        });


        layoutDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The right padding goes from paddingRight at slideOffset 0 to paddingRight plus
                // movement at 1. For example, 16 px padding and a movement of -8 px give 12 px at
                // half open and 8 px fully open, so the icon slides with the drawer.
                navIcon.setPadding(navigationIcon_paddingLeft, 0, navigationIcon_paddingRight + (int) (slideOffset * navigationIcon_movement), 0);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * Each press closes one layer, in order: first an open drawer, then an open search, and only
     * then the default back action.
     */
    public void back() {
        if (layoutDrawer.isDrawerOpen(Gravity.RIGHT)) {
            layoutDrawer.closeDrawer(Gravity.RIGHT);
        } else if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * apply writes to disk in the background, but the new value is visible to GetSharePref at
     * once.
     */
    public void setSharePref(String key, String value) {

        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString(key, value);
        editor.apply();

    }


    /**
     * A missing key returns the empty string rather than null.
     */
    public String GetSharePref(String key) {
        return appPreferences.getString(key, "");
    }

    /**
     * Runs on every return to the activity. It reloads the user from preferences, then loads the
     * avatar only for Logged users, with a placeholder while loading and on failure.
     * Telvarix.MessageChanged triggers a full drawer rebuild through initActionBar and is then
     * cleared, so the rebuild happens once per change.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setUserValues();
        if (UserStatus.Logged == Telvarix.UserStatus)
            Picasso.with(this).load(Telvarix.getImageUrl(Telvarix.UserID))
                    .placeholder(R.drawable.no_image_profile)
                    .error(R.drawable.no_image_profile)
                    .into(circularImageView);

        if (Telvarix.MessageChanged) {
            initActionBar();
            Telvarix.MessageChanged = false;
        }
        ShowNotify(this);

    }

    /**
     * show new message  on drawer menu and clear {@link IconTextView#clearAnimation()}
     *
     * @param context {@link Context}
     */

    protected void ShowNotify(Context context) {
        // The marker shows only when there are unread messages that have not been marked seen; the
        // drawer handlers set the seen flag, which hides it.
        if (Telvarix.getNumberOfNewMessages(context) > 0 && !Telvarix.getMessageSeen(context)) {
            notifyIcon.setVisibility(View.VISIBLE);
            blink(notifyIcon);
        } else {
            notifyIcon.setVisibility(View.GONE);
            notifyIcon.clearAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Registered in onResume for the "newMessage" action. Each broadcast rebuilds the drawer
     * adapter, which updates the row-4 badge and the toolbar marker.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initNavigationDrawer();
        }
    };


    /**
     * Parses the same user array as setUserValues but only sets Telvarix.UserID from element 0. A
     * null input or an empty array leaves it unchanged.
     */
    public void SetUserID(String userJsonInformation) {
        if (userJsonInformation == null) return;

        Gson gson = new Gson();
        Type userType = new TypeToken<ArrayList<User>>() {
        }.getType();
        List<User> userObject = gson.fromJson(userJsonInformation, userType);

        if (userObject != null && userObject.size() > 0) {
            Telvarix.UserID = userObject.get(0).UserID;
        }
    }

    public void ShowLoginWithoutResult() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_rigth, R.anim.none);


    }

    /**
     * this listener for {@link ConnectivityService} when that device connected to network started
     */

    @Override
    public void onConnected() {
        // Reached on the Play Services path. It marks the app online and always checks for an
        // update, unlike the receiver path, which skips the first report.
        Log.d("TAG", "GetLatestAppVersion");
        prefManager.setIsOnline(true);
        checkUpForUpdate();
    }

    /**
     * @see ConnectivityReceiver.ConnectivityReceiverListener
     * <p>
     * this listener for {@link ConnectivityReceiver} when that device connected to network started
     */

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The online state is stored on every report, connected or not, but only connected reports
        // after the first one since registration call checkUpForUpdate. For example, after
        // onResume a first connected report only sets checked to true; a later disconnect stores
        // offline; the next connect runs the check.
        prefManager.setIsOnline(isConnected);
        if (isConnected) {
            if (checked) {
                checkUpForUpdate();
                Log.d("TAG", "GetLatestAppVersion");
            }
            checked = true;
        }

    }

    private void loadSearchIcon() {
        // Older versions keep the image from the layout, and transformToSearch swaps images by
        // hand there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        imgSearch.setImageResource(R.drawable.asl_trimclip_searchback);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void transformToSearchV21(boolean value) {
        if (imgSearch == null) return;


        // A state list reads a negated attribute id as "state absent", so +state_checked selects
        // the checked look and -state_checked the unchecked one. Passing true to setImageState
        // merges this with the view's other states.
        int[] state = {(value ? 1 : -1) * android.R.attr.state_checked};
        imgSearch.setImageState(state, true);


    }

    /**
     * Switches the search icon between a back arrow (value true) and a search icon (false). From
     * Lollipop on, this sets the checked state on the drawable chosen in loadSearchIcon; before
     * that, it replaces the image resource.
     */
    protected void transformToSearch(boolean value) {
        if (imgSearch == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transformToSearchV21(value);
            return;
        }

        if (value) {
            imgSearch.setImageResource(R.drawable.ic_arrow_back);
        } else
            imgSearch.setImageResource(R.drawable.ic_search);
    }
}
