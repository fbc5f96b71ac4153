/*
 * Holds the app's current language as a process-wide singleton and picks localized names for
 * dishes, properties, groups, units and memos from it. Each finder returns the entity's alias when
 * the language is "en" and its plain name otherwise. updateActivity toggles the language and
 * pushes it into the Android resource configuration, and getRequestLanguageText turns it into the
 * value JavaBeanRequest sends in the "kry-sync-locale" header.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishPropertyType;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.DishUnitDictionary;
import com.eldalin.onkioskfsr.common.entity.TakeawayMemo;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.util.RuntimeTimeCheck;

import java.util.Locale;

public class LanguageManager {

    public static final String REQUESTKEY = "kry-sync-locale";
    private static LanguageManager instance;

    /**
     * Starts as "zh"; startSetLanguage accepts any code, so values other than "zh" and "en" can be
     * stored here.
     */
    private String currentLanguage = "zh";

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public boolean isLanguageEnable() {
        // Reads a stored flag; nothing in this class checks it before switching.
        return GlobalFileStorage.getBooleanInfo("IS_SWITCH_LANGUAGE_KEY");
    }

    public boolean isCurrentLanguageEn() {
        return currentLanguage.equals("en");
    }

    /**
     * Any value other than "zh", including a code set through startSetLanguage, switches to "zh".
     */
    private void switchCurrentLanguage() {
        if(currentLanguage.equals("zh")) {
            currentLanguage = "en";
        } else {
            currentLanguage = "zh";
        }
    }

    public String findByDishPropertyName(DishProperty dishProperty) {
        String name = "null";
        if(dishProperty == null) {
            return name;
        }
        // An empty alias is overwritten with the text "null" on the entity itself, so in English
        // mode the caller gets the string "null" and later lookups see it too; every finder below
        // follows the same pattern.
        if(TextUtils.isEmpty(dishProperty.getAliasName())) {
            dishProperty.setAliasName("null");
        }
        name = isCurrentLanguageEn()?dishProperty.getAliasName() : dishProperty.getName();
        return name;
    }

    public String findByPropertyTypeName(DishPropertyType propertyType) {
        String name = "null";
        if(propertyType == null) {
            return name;
        }
        if(TextUtils.isEmpty(propertyType.getAliasName())) {
            propertyType.setAliasName("null");
        }
        name = isCurrentLanguageEn()?propertyType.getAliasName() : propertyType.getName();
        return name;
    }

    public String findByBrandTypeName(DishBrandType brandType) {
        String name = "null";
        if(brandType == null) {
            return name;
        }
        if(TextUtils.isEmpty(brandType.getAliasName())) {
            brandType.setAliasName("null");
        }
        name = isCurrentLanguageEn()? brandType.getAliasName() : brandType.getName();
        return name;
    }

    /**
     * tip must be non-null; its property uuid is looked up in DishCache first, and a missing
     * property yields "null".
     */
    public String findByTradeConvertName(TradeItemProperty tip) {
        RuntimeTimeCheck.start();
        DishProperty dishProperty = DishCache.getInstance().getPropertyByUuid(tip.getPropertyUuid());
        String name = "null";
        if(dishProperty == null) {
            return name;
        }
        if(TextUtils.isEmpty(dishProperty.getAliasName())) {
            dishProperty.setAliasName("null");
        }
        name = isCurrentLanguageEn()? dishProperty.getAliasName() : dishProperty.getName();
        RuntimeTimeCheck.end();
        return name;
    }

    /**
     * Resolves the sku uuid through DishCache and delegates, so an unknown uuid returns "null".
     */
    public String findByDishName(String skuUuid) {
        DishShop dishShop = DishCache.getInstance().getDishShopByUuid(skuUuid);
        return findByDishName(dishShop);
    }

    public String findByDishName(DishShop dishShop) {
        String name = "null";
        if(dishShop == null) {
            return name;
        }
        if(TextUtils.isEmpty(dishShop.getAliasName())) {
            dishShop.setAliasName("null");
        }
        name = isCurrentLanguageEn()? dishShop.getAliasName() : dishShop.getName();
        return name;
    }

    public String findByDishGroupName(DishSetmealGroup dsg) {
        String name = "null";
        if(dsg == null) {
            return name;
        }
        if(TextUtils.isEmpty(dsg.getAliasName())) {
            dsg.setAliasName("null");
        }
        name = isCurrentLanguageEn()? dsg.getAliasName() : dsg.getName();
        return name;
    }

    public String getRequestLanguageText() {
        // Only "en" is sent as is; every other language, including codes set through
        // startSetLanguage, is sent as "zh-cn".
        String text = "zh-cn";
        if(LanguageManager.getInstance().isCurrentLanguageEn()) {
            text = "en";
        }
        return text;
    }

    public void updateActivity(Context context, LanguageCallBack lcb) {
        // Toggles first so startSetLanguage applies the new value; the callback runs only after
        // the resource configuration is updated.
        switchCurrentLanguage();
        startSetLanguage(context, currentLanguage);
        if(lcb != null) {
            lcb.updateEnd();
        }
    }

    public void startSetLanguage(Context context, String language) {
        Log.i("txg", "当前语言 : " + language);
        // Stored before touching resources, so isCurrentLanguageEn and the request header follow
        // this language right away.
        currentLanguage = language;
        Locale myLocale = new Locale(language);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the Resources configuration of the given context, so strings loaded from it
        // afterwards use the new locale.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Finds the unit by id in DishCache; no entry yields "null".
     */
    public String findByUnitName(Long unitById) {
        String name = "null";
        DishUnitDictionary dud = DishCache.getInstance().getUnitById(unitById);
        if(dud == null) {
            return name;
        }
        if(TextUtils.isEmpty(dud.getAliasName())) {
            dud.setAliasName("null");
        }
        name = isCurrentLanguageEn()? dud.getAliasName() : dud.getName();
        return name;
    }

    public String findByTakeawayMemo(TakeawayMemo tm) {
        String name = "null";
        if(tm == null) {
            return name;
        }
        if(TextUtils.isEmpty(tm.getAliasMemoContent())) {
            tm.setAliasMemoContent("null");
        }
        name = isCurrentLanguageEn() ? tm.getAliasMemoContent() : tm.getMemoContent();
        return name;
    }

    /**
     * Notified by updateActivity once the switch has been applied.
     */
    public interface LanguageCallBack {
        public void updateEnd();
    }
}
