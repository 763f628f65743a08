/*
 * Builds and runs a login dialog with four ways in: typing an account and password, picking a
 * previously stored user, using a third-party sign-in, or entering as a guest. The constructor
 * inflates the layout, wires every control and chooses between two modes tracked by
 * loginEiditVieVisibility: manual entry, or the stored-user panel showing currentUser. The list
 * adapter calls back through deletedItem and selectItem to change the shown user and the mode.
 * Auth callbacks hand third-party results to the Plugin singleton, which performs every login.
 * Moves to other forms go through the owning PTActivity.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Acts as its own AuthCallBack for the third-party providers and as the listener for the
 * stored-users list adapter, so provider results and list taps all arrive on this form.
 */
public class LoginForm extends BaseForm implements PTConstants, AuthCallBack, LoggedUsersAdapter.UserActionListener {
    public LoginForm(PTActivity activity, HashMap<String, Object> argMap) {
        super(activity);

        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);

        final Context context = getContext();
        setContentView(R.layout.mosdk_form_login_layout);

        // set back button
        boolean isBackable = activity.canBack();

        // Runs before any view is looked up, so each configured provider has this form registered
        // as a listener before its buttons can be pressed.
        initAuths(activity, this);
        
        ImageButton back = (ImageButton)findViewById(MOUtil.getIdResId(context, "mosdk_id_back"));
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the header does
        // not shift when going back is not possible.
        back.setVisibility(isBackable ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // set close button
        ImageButton close = (ImageButton)findViewById(MOUtil.getIdResId(context, "mosdk_id_close"));
        // The close button is wired below but hidden, so onClose cannot be reached through it
        // while it stays invisible.
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        final String pakageName=context.getPackageName();
        PTLog.info("LoginForm.<init>: package - " + pakageName);
        if("com.example.app".equals(pakageName)){
        }



        final PTController controller = PTController.instance();
        final Plugin plugin = Plugin.getInstance();


        loggedUsersLayouyt = (RelativeLayout) findViewById(R.id.mosdk_login_form_logined_user_bg);
        bindButton = (Button) findViewById(R.id.mosdk_login_form_logined_user_item_bind_caltanix_account_btn);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCaltanixAccount();
            }
        });

        // init login form

        usersListView = (ListView) findViewById(R.id.mosdk_login_form_logined_users_list_view);
        // The footer is inflated without a parent and added after setAdapter; it holds the button
        // that switches from the stored-user panel back to manual entry.
        listviewFooter = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_listview_footer_layout, null);
        LoggedUsersAdapter adapter = new LoggedUsersAdapter(usersListView, this, getContext());
        usersListView.setAdapter(adapter);
        usersListView.addFooterView(listviewFooter);

        listViewAdapter = adapter;

        // This toggle and et_user_showLoggedUsers below both show and hide the same usersListView.
        // Each one updates only its own icon.
        final ImageView showUsersButton = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        showUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE);
                    showUsersButton.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
                }
                else {
                    usersListView.setVisibility(View.VISIBLE);
                    // The account, password and stored-user layouts overlap, so bringToFront is
                    // needed for the opened list to draw above whichever layout is showing.
                    usersListView.bringToFront();
                    showUsersButton.setBackgroundResource(R.drawable.mosdk_login_form_hide_logged_users);
                }
            }
        });

        Button addLoginUserButton = (Button) listviewFooter.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn);
        addLoginUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read at click time, so users added or deleted since the form opened
                // are counted. Example: with a maximum of 5 and 5 stored users, the limit message
                // is shown and the form stays in stored-user mode.
                int loggedUsersCount = plugin.getUserCount();
                if (loggedUsersCount >= plugin.getMaxAccounts()) {
                    MOUtil.showInfo(context, MOUtil.getStringByName(context, "mosdk_str_i_acc_num_limit"));
                    return;
                } else {
                    loggedUsersLayouyt.setVisibility(View.GONE);
                    usersListView.setVisibility(View.GONE);
                    // accountEditTextLayout and passWordEditTextLayout are assigned further down
                    // the constructor. This works only because the listener runs after
                    // construction has finished.
                    accountEditTextLayout.setVisibility(View.VISIBLE);
                    accountEditTextLayout.bringToFront();
                    passWordEditTextLayout.setVisibility(View.VISIBLE);
                    passWordEditTextLayout.bringToFront();
                    // Switches the login button to validating the typed account instead of the
                    // token login of the stored user.
                    loginEiditVieVisibility = true;
                    et_user_showLoggedUsers.setVisibility(View.VISIBLE);
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
                }
            }
        });


        accountEditTextLayout = (RelativeLayout) findViewById(R.id.mosdk_et_user_bg);
        passWordEditTextLayout = (RelativeLayout) findViewById(R.id.mosdk_et_pwd_bg);

        // logged users count
        int loggedUsersCount = plugin.getUserCount();
        mETUser = (EditText) findViewById(MOUtil.getIdResId(context, "mosdk_et_user"));

        et_user_showLoggedUsers = (ImageView) findViewById(R.id.mosdk_login_form_et_user_show_users_list_imageview);
        // The dropdown icon next to the account field is hidden when no users are stored, since
        // the list would be empty.
        et_user_showLoggedUsers.setVisibility(loggedUsersCount == 0 ? View.INVISIBLE : View.VISIBLE);

        et_user_showLoggedUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE);
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
                }
                else {
                    usersListView.setVisibility(View.VISIBLE);
                    usersListView.bringToFront();
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_hide_logged_users);
                }
            }
        });

        mETPwd = (EditText) findViewById(MOUtil.getIdResId(context, "mosdk_et_pwd"));
        // Starts the password field masked. The typeface is reset because setting a password input
        // type switches a TextView to a monospace font.
        mETPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mETPwd.setTypeface(Typeface.DEFAULT);
        final ImageButton pw_visible = findViewById(R.id.mosdk_et_pwd_imge_pw_visibility);
        pw_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field counts as visible only when its input type is exactly TYPE_CLASS_TEXT,
                // so any masked combination is switched to plain text and the next tap masks it
                // again.
                if(InputType.TYPE_CLASS_TEXT!= mETPwd.getInputType()) {
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    pw_visible.setBackgroundResource(R.drawable.mosdk_login_form_show_password);
                }else {
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mETPwd.setTypeface(Typeface.DEFAULT);//密码为默认字体
                    pw_visible.setBackgroundResource(R.drawable.mosdk_login_form_hide_password);
                }
            }
        });

        // Must run after the layout fields above are assigned, since both initLoginUI and
        // initLoggedUsersUI change their visibility.
        Object obj = argMap.get("arg.user.name");
        // Manual entry is chosen when there are no stored users or a user name was passed in.
        // Example: 2 stored users and no "arg.user.name" opens the stored-user panel with the
        // first stored user.
        if (loggedUsersCount == 0 || obj != null) { // Input user name and password manully
            loginEiditVieVisibility = true;
            initLoginUI(argMap);
        } else {
            loginEiditVieVisibility = false;
            initLoggedUsersUI();
        }

        // set join button
        Button join = (Button)findViewById(MOUtil.getIdResId(context, "mosdk_id_join"));
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoin();

                PTController controller = PTController.instance();
                controller.customEventStatistics("signip");
            }
        });

        // set login button
        final Button login = (Button)findViewById(MOUtil.getIdResId(context, "mosdk_id_login"));
        login.setEnabled(true);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode flag decides the action: in manual mode the typed credentials are
                // validated and sent, otherwise the stored currentUser is logged in by token. If
                // no user is selected, only an error is logged.
                if (loginEiditVieVisibility) {
                    caltanixAccountLogin(context);
                } else if (currentUser == null) {
                    PTLog.error("mosdk: tokenLogin currentUser == null");
                } else {
                    plugin.tokenLogin(getActivity(), currentUser);
                }
            }
        });
        loginButton = login;

        final Button facebook = (Button)findViewById(R.id.mosdk_id_facebook_login_btn);
        facebook.setEnabled(true);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a statistics event right after starting the provider sign-in. A failure or
                // cancellation sends its own event later through the AuthCallBack methods.
                loginWithFacebook(activity);

                PTController controller = PTController.instance();
                controller.customEventStatistics("fblogin");
            }
        });
        facebookButton = facebook;

        final Button google = (Button)findViewById(R.id.mosdk_id_google_login_btn);
        google.setEnabled(true);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGoogle(activity);

                PTController controller = PTController.instance();
                controller.customEventStatistics("gplogin");
            }
        });
        googleButton = google;

        // set guest button
        final Button guest = (Button)findViewById(MOUtil.getIdResId(context, "mosdk_id_guest"));
        guest.setEnabled(true);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGuest();

                controller.customEventStatistics("guestlogin");
            }
        });
        guestButton = guest;

        //Find Password button
        Button findPasswordBtn = (Button)findViewById(R.id.mosdk_id_find_password_btn);
        findPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPassword();
            }
        });
        // Only the exact value "N" hides the recovery button. Null or any other configured value
        // leaves it visible.
        String findPasswordBtnVisible = controller.getValue("mosdk_login_page_find_pw_btn_visible");
        if (findPasswordBtnVisible != null && "N".equals(findPasswordBtnVisible)) {
            findPasswordBtn.setVisibility(View.INVISIBLE);
        } else {
            findPasswordBtn.setVisibility(View.VISIBLE);
        }

        controller.customEventStatistics("login SDK");
    }

    @Override
    public void onStop() {
        super.onStop();

        PTLog.info("LoginForm.onStop");
    }

    /**
     * Registers callback on every configured provider and tries a login on each provider that is
     * not yet logged in. The first login call that returns false stops the loop. Example: for ids
     * [a, b, c] where a is logged in and b's login returns false, c gets neither a listener nor a
     * login attempt. A null callback or a null id list does nothing.
     */
    public void initAuths(PTActivity activity, AuthCallBack callback) {
        if (callback == null) {
            return;
        }

        PTController controller = PTController.instance();
        String[] authIds = controller.getAuthIds();
        if (authIds == null) {
            return;
        }

        HashMap<String, Object> argMap = new HashMap<>();
        argMap.put("arg.fragment.activity", activity);
        argMap.put("arg.activity", activity);
        argMap.put("arg.context", activity);

        for (String authId : authIds) {
            PTLog.info("mosdk:getAuth: " + authId);
            MOAuth auth = controller.getAuth(authId);
            auth.addAuthListener(callback);
            if (auth.isLoggedIn()) {
                continue;
            }
            if (!auth.login(argMap)) {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        PTActivity activity = getActivity();
        // Does nothing when the activity has no earlier form, which matches the back button being
        // hidden in the constructor.
        if (!activity.canBack()) {
            return;
        }

        activity.back();
    }

    @Override
    public void authLoginSuccess(MOAuth auth) {
        Plugin plugin = Plugin.getInstance();
        plugin.loginWithAuth(getActivity(), auth);
    }

    @Override
    public void authLoginFailure(MOAuth auth, PTError e) {
        // The auth token decides which failure event is counted. Tokens other than the Facebook
        // and Google ones are ignored.
        String token = auth.getToken();
        switch (token) {
            case "auth.facebook":
                PTController controller = PTController.instance();
                controller.customEventStatistics("fbloginfail");
                break;
            case "auth.google":
                controller = PTController.instance();
                controller.customEventStatistics("gploginfail");
                break;
        }
    }

    @Override
    public void authLoginCancelled(MOAuth auth) {
        String token = auth.getToken();
        switch (token) {
            case "auth.facebook":
                PTController controller = PTController.instance();
                controller.customEventStatistics("fbloginfail");
                break;
            case "auth.google":
                controller = PTController.instance();
                controller.customEventStatistics("gploginfail");
                break;
        }
    }

    @Override
    public void authLogoutSuccess(MOAuth auth) {
        PTLog.info("authLoginSuccess: " + auth.getNickname());
        Plugin plugin = Plugin.getInstance();
        plugin.loginWithAuth(getActivity(), auth);
    }

    @Override
    public void authLogoutFailure(MOAuth auth, PTError e) {
    }

    /**
     * Dismisses the dialog before telling Plugin that the login was cancelled.
     */
    private void onClose() {
        getActivity().dismiss();

        Plugin plugin = Plugin.getInstance();
        plugin.cancelLogin();
    }

    private void onJoin() {
        getActivity().state(JoinForm.class, true);
    }

    /**
     * Without a login listener on the controller, the request is dropped with only a log line, so
     * no result would be reported.
     */
    private void login(String account, String password) {
        PTController controller = PTController.instance();

        if (controller.getLoginListener() == null) {
            PTLog.info("LoginForm.login: invalid listener");
            return;
        }

        Plugin plugin = Plugin.getInstance();
        plugin.loginAccount(getActivity(), account, password);
    }

    private void onGuest() {
        PTController controller = PTController.instance();

        if (controller.getLoginListener() == null) {
            PTLog.info("LoginForm.guestLogin: invalid listener");
            return;
        }

        Plugin plugin = Plugin.getInstance();
        plugin.guestLogin(getActivity());
    }

    // user name
    private void initLoginUI(HashMap<String, Object> argMap) {
        final Context context = getContext();

        String user = "";
        Object argObject = argMap.get("arg.user.name");
        if (argObject != null && argObject instanceof String)
            user = (String)argObject;


        loggedUsersLayouyt.setVisibility(View.INVISIBLE);

        accountEditTextLayout.setVisibility(View.VISIBLE);
        accountEditTextLayout.bringToFront();
        passWordEditTextLayout.setVisibility(View.VISIBLE);
        passWordEditTextLayout.bringToFront();

        EditText et = (EditText)findViewById(MOUtil.getIdResId(context, "mosdk_et_user"));
        if (user != null && !user.isEmpty())
            et.setText(user);
    }

    /**
     * Shows the stored-user panel with the first stored user, closes the list, and shows the bind
     * button only for a third-party account that is not yet bound.
     */
    private void initLoggedUsersUI() {
        accountEditTextLayout.setVisibility(View.INVISIBLE);
        passWordEditTextLayout.setVisibility(View.INVISIBLE);

        loggedUsersLayouyt.setVisibility(View.VISIBLE);
        loggedUsersLayouyt.bringToFront();
        usersListView.setVisibility(View.GONE);

        final Context context = getContext();

        final Plugin plugin = Plugin.getInstance();
        PTUser user = plugin.getUser(0);
        currentUser = user;
        boolean caltanixAccountBtnVisible = currentUser == null ? false : currentUser.isThirdAccount() && !currentUser.isThirdAccountBounded();
        bindButton.setVisibility(caltanixAccountBtnVisible ? View.VISIBLE : View.INVISIBLE);

        ImageView userIcon = loggedUsersLayouyt.findViewById(R.id.mosdk_login_form_logined_user_item_tip_image);
        // Icon choice: guest and ordinary accounts get the avatar, and a quick account gets the
        // Facebook or Google badge, with Facebook checked first. A quick account bound to neither
        // keeps whatever icon the layout already has.
        if (user.isGuestAccount())
            userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_logged_user_avatar"));
        else if (user.isQuickAccount()) {
            if (user.isFacebookBound())
                userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_facebook_tip"));
            else if (user.isGoogleBound())
                userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_google_tip"));
        } else
            userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_logged_user_avatar"));
        TextView accountTextView = (TextView) loggedUsersLayouyt.findViewById(R.id.mosdk_login_form_logined_user_item_account_textview);
        String userNameStr = MOUtil.getAccountDisplayName(getContext(), user);
        accountTextView.setText(userNameStr);
        accountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again at click time, because users can be deleted from the list after the
                // panel is built.
                if (plugin.getUserCount() < 1)
                    return;

                if (currentUser == null)
                    return;

                plugin.tokenLogin(getActivity(), currentUser);
            }
        });
    }

    /**
     * Redraws the stored-user panel for currentUser: icon, display name and bind button
     * visibility. It also closes the list and resets the toggle icon to its "show" state. It uses
     * the same icon rules as initLoggedUsersUI and does nothing when no user is selected.
     */
    private void changeUserAccount() {
        if (currentUser == null)
            return;
        
        Context context = getContext();
        
        ImageView userIcon = findViewById(R.id.mosdk_login_form_logined_user_item_tip_image);
        if (currentUser.isGuestAccount())
            userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_logged_user_avatar"));
        else if (currentUser.isQuickAccount()) {
            if (currentUser.isFacebookBound())
                userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_facebook_tip"));
            else if (currentUser.isGoogleBound())
                userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_google_tip"));
        } else
            userIcon.setImageResource(MOUtil.getDrawableResId(context, "mosdk_login_form_logged_user_avatar"));

        TextView accountTextView = findViewById(R.id.mosdk_login_form_logined_user_item_account_textview);
        String userNameStr = MOUtil.getAccountDisplayName(getContext(), currentUser);
        accountTextView.setText(userNameStr);

        boolean caltanixAccountBtnVisible = currentUser == null ? false : currentUser.isThirdAccount() && !currentUser.isThirdAccountBounded();
        bindButton.setVisibility(caltanixAccountBtnVisible ? View.VISIBLE : View.INVISIBLE);

        usersListView.setVisibility(View.GONE);

        ImageView showUsersButton = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        showUsersButton.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
    }

    /**
     * The checks run in this order: account empty after trimming, account not alphanumeric,
     * password empty. Each one focuses the offending field and shows a message. The password is
     * not trimmed, so spaces count as content.
     */
    private void caltanixAccountLogin(final Context context) {
        EditText et = mETUser;
        EditText pwd = mETPwd;
        String account = et.getText().toString().trim();
        String password = pwd.getText().toString();

        if (account == null || account.isEmpty()) {
            et.requestFocus();

            MOUtil.showInfoByKey(context, "mosdk_str_i_acc_empty");

            return;
        }

        if (!MOUtil.isAlphanumeric(account)) {
            et.requestFocus();

            MOUtil.showInfoByKey(context, "mosdk_str_i_invalid_acc");

            return;
        }

        if (password == null || password.isEmpty()) {
            pwd.requestFocus();

            MOUtil.showInfoByKey(context, "mosdk_str_i_pwd_empty");

            return;
        }

        // Only the MD5 digest is sent to login. If the digest is not 32 hex characters, a combined
        // account-or-password error is shown and nothing is sent.
        password = MOUtil.md5(password);
        if (!MOUtil.isHex32(password)) {
            MOUtil.showInfoByKey(context, "mosdk_str_i_acc_or_pwd_error");
            return;
        }

        login(account, password);
        return;
    }

    private void loginWithFacebook(PTActivity activity) {
        PTController controller = PTController.instance();
        // The provider is looked up by its fixed id and started through Plugin. Its result comes
        // back through the AuthCallBack methods of this form.
        MOAuth auth = controller.getAuth("auth.facebook");
        Plugin plugin = Plugin.getInstance();
        plugin.authLogin(activity, auth);
    }

    private void loginWithGoogle(PTActivity activity) {
        PTController controller = PTController.instance();
        MOAuth auth = controller.getAuth("auth.google");
        Plugin plugin = Plugin.getInstance();
        plugin.authLogin(activity, auth);
    }

    private void findPassword() {
        getActivity().state(DLVerificationForm.class, true);
    }


    /**
     * Opens the bind form for the current user, passed under "arg.user". Nothing happens unless
     * that user is a third-party account.
     */
    private void bindCaltanixAccount() {
        if (currentUser == null || !currentUser.isThirdAccount())
            return;

        HashMap<String, Object> argMap = new HashMap<>();
        argMap.put("arg.user", currentUser);
        getActivity().state(BindForm.class, argMap, true);
    }

    @Override
    public void deletedItem(int position, PTUser user) {
        if (currentUser != null && currentUser.getID().equals(user.getID())) {
            updateLoggedUserUI();
        } else {
            ImageView showUsersButton = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
            showUsersButton.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
        }
    }

    /**
     * Makes the tapped user current both in Plugin and here, and refreshes the adapter so it can
     * show the new selection. If the form was in manual entry, it switches to the stored-user
     * panel before redrawing.
     */
    @Override
    public void selectItem(int position, final PTUser user) {
        Plugin plugin = Plugin.getInstance();
        plugin.setCurrentUser(getContext(), user);

        listViewAdapter.notifyDataSetChanged();
        usersListView.setVisibility(View.GONE);
        currentUser = user;

        if (loginEiditVieVisibility) {
            loggedUsersLayouyt.setVisibility(View.VISIBLE);
            loggedUsersLayouyt.bringToFront();
            accountEditTextLayout.setVisibility(View.INVISIBLE);
            passWordEditTextLayout.setVisibility(View.INVISIBLE);
            et_user_showLoggedUsers.setVisibility(View.INVISIBLE);

            loginEiditVieVisibility = false;
        }

        changeUserAccount();
    }
    /**
     * Reloads the first stored user. With none left, the form falls back to manual entry,
     * otherwise it shows the panel for that user.
     */
    private void updateLoggedUserUI() {
        Plugin plugin = Plugin.getInstance();
        currentUser = plugin.getUser(0);

        if (currentUser == null) {
            loggedUsersLayouyt.setVisibility(View.INVISIBLE);

            passWordEditTextLayout.setVisibility(View.VISIBLE);
            accountEditTextLayout.setVisibility(View.VISIBLE);
            passWordEditTextLayout.bringToFront();
            accountEditTextLayout.bringToFront();
            loginEiditVieVisibility = true;
        } else {
            passWordEditTextLayout.setVisibility(View.INVISIBLE);
            accountEditTextLayout.setVisibility(View.INVISIBLE);
            loggedUsersLayouyt.setVisibility(View.VISIBLE);
            loggedUsersLayouyt.bringToFront();
            loginEiditVieVisibility = false;

            changeUserAccount();
        }
    }

    /**
     * Re-enables the guest, Facebook, Google and login buttons.
     */
    public void setAllBtnSendersEnable() {
        guestButton.setEnabled(true);
        facebookButton.setEnabled(true);
        googleButton.setEnabled(true);
        loginButton.setEnabled(true);
    }

    private RelativeLayout loggedUsersLayouyt;
    private Button bindButton;
    private ListView usersListView;
    private RelativeLayout listviewFooter;
    private LoggedUsersAdapter listViewAdapter;
    private RelativeLayout accountEditTextLayout;
    private RelativeLayout passWordEditTextLayout;

    private EditText mETUser;
    private ImageView et_user_showLoggedUsers;

    private EditText mETPwd;


    /**
     * True while the account and password fields are showing, false while the stored-user panel is
     * showing. It decides what the login button does.
     */
    private boolean loginEiditVieVisibility;

    /**
     * The stored user the panel shows and the token login uses. It is null when no users are
     * stored.
     */
    private PTUser currentUser;

    private Button guestButton;
    private Button facebookButton;
    private Button googleButton;
    private Button loginButton;
}
