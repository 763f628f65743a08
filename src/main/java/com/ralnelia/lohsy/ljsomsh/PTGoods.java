/*
 * Describes one purchasable product: its identifier, localized name and description, a display
 * price string, currency code and symbol, the price in micros and an internal amount. All values
 * are fixed at construction except the type, which has a setter. The TYPE_ constants are the
 * candidate type strings.
 */
package com.ralnelia.lohsy.ljsomsh;

public class PTGoods {

    /*
    本地化识别符 (zh-TW, zh-CN, ...)
     */
    private String mLocale;

    /*
    产品识别符
    */
    private String mIdentifier;

    /**
     * 道具类型
     */
    private String mType;

    public  static final String  TYPE_TEST = "test";
    public static final String TYPE_IOS = "ios";
    public static final String TYPE_GP = "gp";
    public static final String TYPE_ONESTORE = "onestore";
    public static final String TYPE_web_pay = "mol";
    /**
     * Has the same value as TYPE_web_pay, so a type string of "mol" matches both constants.
     */
    public static final String TYPE_MOL = "mol";
    public  static final String TYPE_china ="china";
    public  static final String TYPE_wechat_pay ="wechat";
    public static final String TYPE_ali_pay = "ali";

    public static final String TYPE_PAYSSION = "payssion";

    public static final String TYPE_PAYPAL = "paypal";
    public static final String TYPE_MYCARD = "mycard";

    /**
     * 商品名称(多语言)
     */
    private String mName;

    /**
     * 商品描述(多语言)
     */
    private String mDescription;

    /*
    价格
     */
    private long mPriceAmountMicros;

    /*
    价格的Formatted字符串（fr 的 €book 是 €+book）
     */
    private String mPrice;

    /**
    price currency(ISO-4217 string, i.e.: USD)
    (e.g. "USD", "KRW", "TWD", "JPY", etc...)
    */
    private String mCurrencyCode;
    /**
     * (e.g. "$", "¥", "₩", etc...)
     */
    private String mCurrencySymbol;

    /*
    PT专用 Pt数量
     */
    private String mInternalNumber;

    /*
    用户自定义
    */
    public PTGoods(String identifier, String type,String locale,
                   String name, String description,String price,
                   String currencyCode,String currencySymbol, Long priceMicros,
                   String internalNumber)
    {
        // Locale
        if (locale == null || locale.isEmpty())
        {
            // A null or empty locale falls back to this one; any other value is stored as given.
            locale = "zh-Hant";
        }
        this.mIdentifier = identifier;
        this.mType = type;
        this.mLocale = locale;
        this.mName = name;
        this.mDescription = description;
        // The formatted price is kept as given and is not derived from the micros amount.
        this.mPrice = price;

        this.mCurrencyCode =currencyCode;
        this.mCurrencySymbol =currencySymbol;
        // The Long is unboxed here, so a null priceMicros throws NullPointerException.
        this.mPriceAmountMicros = priceMicros;
        this.mInternalNumber = internalNumber;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getType()
    {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public String getCurrencyCode()
    {
        return mCurrencyCode;
    }

    public String getCurrencySymbol()
    {
        return mCurrencySymbol;
    }

    public long getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }

    public float getFloatPrice()
    {
        // Divides the micros by one million as a float, so 1990000 gives 1.99; float rounding can
        // show in large or finely divided prices.
        return mPriceAmountMicros / 1000000f;
    }

    public String getInternalNumber()
    {
        return mInternalNumber;
    }

    public boolean isEnabled() {
        // Always true; no state of the product turns it off.
        return true;
    }

    public static final float EX_MC_PT_USD = 0.032f;

}
