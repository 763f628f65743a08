/*
 * Holds a logged-in user's identity and derives the account kind from the ending of the name.
 * "@yk" marks a guest, and the part before it becomes the device string; "@google" and "@facebook"
 * give the Google or Facebook ID. Each constructor copies the name into both mName and mAccount
 * and then runs the same suffix check, so a suffix overrides any device, Google or Facebook value
 * passed in. Binding state comes only from bindAccount, which the query methods test for being
 * non-empty.
 */
package com.ralnelia.lohsy.ljsomsh;

/*
MO System 的用户数据
 */
public class PTUser {

    /**
     * 用户id
     */
    private String mID;

    /**
     * 用户名称 --> 也是 mAccount
     */
    private String mName;

    /**
     * 用户token
     */
    private String mToken;

    /**
     * 设备串码
     */
    private String mDevice;

    /*
    是否是游客用户
     */
    private boolean mIsGuestAccount;

    /**
     * Facebook ID
     */
    private String mFacebook;

    /**
     * Google ID
     */
    private String mGoogle;

    /**
     * 权限
     */
    private int mModifiers;

    /**
     * 账号
     */
    private String mAccount;
    /**
     * 绑定账号
     */
    private String bindAccount;

    /**
     * Set only by the suffix check, never by a constructor argument; isThirdAccount reads it
     * together with the guest and Facebook flags.
     */
    private boolean mIsGoogleAccount;

    private  boolean mIsFacebookAccount;

    /*
    用户自定义
     */
    public PTUser (String ID, String Name,String bindAccount,String Token,
                   String Device,boolean isGuestAccount,String Facebook,
                   String Google, int Modifiers)
    {
        this.mID = ID;
        this.mName = Name;
        this.mAccount = Name;
        this.mToken = Token;
        this.mDevice = Device;
        this.mIsGuestAccount = isGuestAccount;
        this.mFacebook = Facebook;
        this.mGoogle = Google;
        this.mModifiers = Modifiers;
        this.bindAccount=bindAccount;
        // The suffixes are checked in this order and at most one applies: "abc123@yk" is 9
        // characters, and removing 3 leaves the device "abc123". Name must not be null, since
        // endsWith is called on it.
        if (Name.endsWith("@yk")) {
            this.mIsGuestAccount = true;
            this.mDevice = Name.substring(0, Name.length() - 3);
        } else if (Name.endsWith("@google")) {
            this.mGoogle = Name.substring(0, Name.length() - 7);
            this.mIsGoogleAccount = true;
        } else if (Name.endsWith("@facebook")) {
            this.mFacebook = Name.substring(0, Name.length() - 9);
            this.mIsFacebookAccount = true;
        }
    }

    /*
    用户自定义
    */
    public PTUser (String ID, String Name,String Token,
                   String Device,boolean isGuestAccount,String Facebook,
                   String Google, int Modifiers)
    {
        this.mID = ID;
        this.mName = Name;
        this.mAccount = Name;
        this.mToken = Token;
        this.mDevice = Device;
        this.mIsGuestAccount = isGuestAccount;
        this.mFacebook = Facebook;
        this.mGoogle = Google;
        this.mModifiers = Modifiers;
        // Same as the nine-argument form but with an empty binding, so the account starts unbound.
        this.bindAccount = "";

        if (Name.endsWith("@yk")) {
            this.mIsGuestAccount = true;
            this.mDevice = Name.substring(0, Name.length() - 3);
        } else if (Name.endsWith("@google")) {
            this.mGoogle = Name.substring(0, Name.length() - 7);
            this.mIsGoogleAccount = true;
        } else if (Name.endsWith("@facebook")) {
            this.mFacebook = Name.substring(0, Name.length() - 9);
            this.mIsFacebookAccount = true;
        }
    }

    /*
    用户自定义
    */
    public PTUser (String ID,String account,String bindAccount,String token){

        // Every string starts empty, so a null ID, account or token leaves a user with empty
        // fields and no account flags instead of nulls.
        mID = "";
        mName = "";
        mToken = "";
        mDevice = "";
        mFacebook = "";
        mGoogle = "";
        mAccount = "";
        this.bindAccount = "";

        if(ID == null || account == null||token == null){
            return;
        }
        mID = ID;
        this.mToken = token;
        this.mAccount = account;
        this.mName = account;
        // bindAccount is copied without a null check; the binding queries treat null the same as
        // an empty string.
        this.bindAccount = bindAccount;

        if (mName.endsWith("@yk")) {
            mIsGuestAccount = true;
            mDevice = mName.substring(0, mName.length() - 3);
        } else if (mName.endsWith("@google")) {
            mGoogle = mName.substring(0, mName.length() - 7);
            mIsGoogleAccount = true;
        } else if (mName.endsWith("@facebook")) {
            mFacebook = mName.substring(0, mName.length() - 9);
            mIsFacebookAccount = true;
        }
    }

    /*
    用户自定义
    */
    public PTUser (String ID,String account,String token){

        mID = "";
        mName = "";
        mToken = "";
        mDevice = "";
        mFacebook = "";
        mGoogle = "";
        mAccount = "";
        this.bindAccount = "";

        if(ID == null || account == null ||  token == null){
            return;
        }
        mID = ID;
        mToken = token;
        mAccount = account;
        mName = account;

        if (mName.endsWith("@yk")) {
            mIsGuestAccount = true;
            mDevice = mName.substring(0, mName.length() - 3);
        } else if (mName.endsWith("@google")) {
            mGoogle = mName.substring(0, mName.length() - 7);
            mIsGoogleAccount = true;
        } else if (mName.endsWith("@facebook")) {
            mFacebook = mName.substring(0, mName.length() - 9);
            mIsFacebookAccount = true;
        }
    }
    /**
     * 游客账号是否已绑定
     * @return
     */
    public boolean guestAccountHadBeenBound(){

        // True only for a guest with a non-empty bindAccount; a Google or Facebook user gives
        // false even when bound.
        if(mIsGuestAccount==true){
            if(this.bindAccount!=null&&this.bindAccount.length()>0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getToken() {
        return mToken;
    }

    public String getDevice() {
        return mDevice;
    }

    public boolean isGuestAccount()
    {
        return mIsGuestAccount;
    }

    public boolean isThirdAccount(){
        // True for a guest, whether flagged by the constructor argument or by the name, and for a
        // name ending in the Google or Facebook suffix.
        return mIsGuestAccount ||mIsGoogleAccount||mIsFacebookAccount;
    }

    public boolean isThirdAccountBounded(){

        // Unlike guestAccountHadBeenBound, this ignores the account kind and looks only at
        // bindAccount.
        if(this.bindAccount!=null&&this.bindAccount.length()>0){
            return true;
        }else{
            return false;
        }
    }

    public boolean isQuickAccount() {
        // Calls isEmpty on the Facebook and Google IDs, so both must be non-null. The two
        // string-only constructors ensure that; the longer ones keep whatever the caller passed
        // unless the name suffix replaces it. For example, a non-guest whose name ends in
        // "@google" counts as a quick account.
        return !mIsGuestAccount && (!mFacebook.isEmpty() || !mGoogle.isEmpty());
    }

    public boolean isFacebookBound() {
        return !mFacebook.isEmpty();
    }

    public String getFacebookID() {
        return mFacebook;
    }

    public boolean isGoogleBound() {
        return !mGoogle.isEmpty();
    }

    public String getGoogleID() {
        return mGoogle;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setModifiers(int modifiers)
    {
        this.mModifiers = modifiers;
    }

    public int getModifiers() {
        return mModifiers;
    }

    public void setBindAccount(String bindAccount){
        this.bindAccount = bindAccount;
    }

    public String getBindAccount(){
        return bindAccount;
    }
}
