/*
 * A process-wide in-memory cache of menu data, read through DBManager/ORMLite and entity query
 * helpers. It holds all dishes, dishes grouped by brand type, medium and big media per dish, dish
 * labels, and uuid/id lookup maps for dishes, properties and units. init, reached through
 * initCacheSync, clears every structure and rebuilds them in a fixed order. Grouping by type and
 * member-special setup both read cacheDishShops, so the dish list is loaded first. The lookup
 * getters rebuild their own map lazily when it is empty. initCacheDishShops and
 * initMemberSpecialCache do their work on a new thread and call the listener on that thread.
 */
package com.eldalin.onkioskfsr.common;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.DishUnitDictionary;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;
import com.eldalin.onkioskfsr.db.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品缓存管理类
 */
public class DishCache {
    private static DishCache instance;

    private List<DishShop> cacheDishShops = new ArrayList<>();
    /**
     * Maps a brand type id to the dishes of that type, taken from cacheDishShops. Only types with
     * at least one dish get an entry.
     */
    private Map<Long, List<DishShop>> cacheDishShop = new HashMap<>();
    private List<DishBrandType> cacheDishBrandType = new ArrayList<>();
    /**
     * Both maps are keyed by brand dish id: the medium map holds file type 5 and the big map holds
     * file type 4.
     */
    private Map<Long, DishBrandMedia> cacheMediumDishMedia = new HashMap<>();
    private Map<Long, DishBrandMedia> cacheBigDishMedia = new HashMap<>();
    /**
     * Maps a dish id to its label properties, as returned by the join query.
     */
    private Map<Long, List<DishProperty>> mCacheProperty = new HashMap<>();
    /**
     * needInitMemberSpecialCache reports true while this map is empty. setCacheMemberSpecial
     * replaces the map object itself.
     */
    private HashMap<String, List<MemberSpecial>> cacheMemberSpecial = new HashMap<>();

    /**
     * Reset to __UNKNOWN__ on every init.
     */
    private MemberLevelEnum defaultLevel = MemberLevelEnum.__UNKNOWN__;

    private Map<String, DishProperty> mPropertyAllMap = new HashMap<>();
    private Map<String, DishShop> mDishShopAllMap = new HashMap<>();
    private Map<Long, DishUnitDictionary> mUnitAllMap = new HashMap<>();

    private DishCache() {
    }

    /**
     * Created on first call; after that, every caller shares the same collections.
     */
    public static DishCache getInstance() {
        if (instance == null) {
            instance = new DishCache();
        }

        return instance;
    }

    /**
     * 清空并同步重新加载所有缓存
     */
    public void initCacheSync(OnDishCacheInitListener listener) {
        // Runs entirely on the caller's thread. The listener is optional and fires only after
        // every map is rebuilt.
        init();
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void init() {
        // Clearing first matters because initCacheDishShopsSync and putDishBrandTypeCache only
        // append; without it, a second init would duplicate every dish and every brand type.
        cacheDishShops.clear();
        cacheDishShop.clear();
        cacheDishBrandType.clear();
        cacheMediumDishMedia.clear();
        cacheBigDishMedia.clear();
        mCacheProperty.clear();
        cacheMemberSpecial.clear();
        mPropertyAllMap.clear();
        mDishShopAllMap.clear();
        mUnitAllMap.clear();

        defaultLevel = MemberLevelEnum.__UNKNOWN__;

        initCacheDishShopsSync();
        putDishTypeAndDishShopCache();
        initDishLabelCache();
        initDishBrandMediaCache();
        putMemberSpecialCache();
        initPropertyMap();
        initDishShopMap();
        initUnitMap();
    }

    /**
     * 初始化单位字典Map
     */
    private void initUnitMap() {
        // Replaces the map object rather than filling the cleared one.
        mUnitAllMap = DishUnitDictionary.getDishUnitMap();
    }


    private void initDishShopMap() {
        Dao<DishShop, Long> dishDao = (Dao<DishShop, Long>) DBManager.getBaseClassDao(DishShop.class);
        // Loads distinct valid dishes in ascending id order. Because put overwrites, the larger id
        // wins when two rows share a uuid: ids 3 and 7 with the same uuid leave 7 in the map.
        QueryBuilder<DishShop, Long> qb = dishDao.queryBuilder().distinct();
        try {
            qb.where().eq("status_flag", StatusFlag.VALID);
            qb.orderBy("id",true);
            List<DishShop> dishShopList = qb.query();
            for (DishShop dishShop : dishShopList) {
                mDishShopAllMap.put(dishShop.getUuid(), dishShop);
            }
        } catch (SQLException e) {
            // On failure, the map keeps whatever was added before the error, possibly nothing, and
            // getDishShopByUuid queries again while it is empty.
            Log.i("initDishShopMap", "查询出错");
        }

    }

    /**
     * 初始化属性
     */
    private void initPropertyMap() {
        Dao<DishProperty, Long> dishPropertyTypeDao = (Dao<DishProperty, Long>) DBManager.getBaseClassDao(DishProperty.class);
        // Unlike dishes, properties are not filtered by status flag.
        QueryBuilder<DishProperty, Long> qb = dishPropertyTypeDao.queryBuilder().distinct();
        try {
            qb.orderBy("id", true);
            List<DishProperty> dishPropertyList = qb.query();
            for (DishProperty dishProperty : dishPropertyList) {
                mPropertyAllMap.put(dishProperty.getUuid(), dishProperty);
            }
        } catch (SQLException e) {
            Log.i("initPropertyMap", "查询出错");
        }
    }

    /**
     * 获取菜品
     */
    public DishShop getDishShopByUuid(String uuid) {
        // An empty map triggers a query on every lookup, including when the table really has no
        // valid dishes.
        if (mDishShopAllMap == null || mDishShopAllMap.size() == 0) {
            initDishShopMap();
        }
        return mDishShopAllMap != null ? mDishShopAllMap.get(uuid) : null;
    }

    /**
     * 获取单位
     */
    public DishUnitDictionary getUnitById(Long id) {
        // Same lazy rebuild as for dishes, from DishUnitDictionary.getDishUnitMap.
        if (mUnitAllMap == null || mUnitAllMap.size() == 0) {
            initUnitMap();
        }
        return mUnitAllMap != null ? mUnitAllMap.get(id) : null;
    }

    /**
     * 获取属性
     */
    public DishProperty getPropertyByUuid(String uuid) {
        if (mPropertyAllMap == null || mPropertyAllMap.size() == 0) {
            initPropertyMap();
        }
        return mPropertyAllMap != null ? mPropertyAllMap.get(uuid) : null;
    }

    private void putMemberSpecialCache() {
        MemberSpecial.initMemberSpecial(cacheDishShops);
    }

    private void putDishTypeAndDishShopCache() {
        // Each type scans every cached dish, so cost is types times dishes: for example, 20 types
        // and 300 dishes make 6000 comparisons. A type with no matching dish is left out of both
        // cacheDishBrandType and cacheDishShop, and kept types follow the query's order.
        List<DishBrandType> dishBrandTypes = DishBrandType.queryDishBrandTypesContainEmpty();
        for (DishBrandType dishBrandType : dishBrandTypes) {
            List<DishShop> dishShopList = new ArrayList<>();
            for (DishShop dishShop : cacheDishShops) {
                if (dishBrandType.getId().equals(dishShop.getDishTypeId())) {
                    dishShopList.add(dishShop);
                }
            }
            if (!dishShopList.isEmpty()) {
                putDishBrandTypeCache(dishBrandType);
                putDishShopCache(dishBrandType, dishShopList);
            }
        }
    }

    private void initDishLabelCache() {
        // Fills the map that init just cleared.
        mCacheProperty.putAll(DishShop.getAllDishLabelsWithJoinSQL());
    }

    private void initDishBrandMediaCache() {
        List<DishBrandMedia> dishBrandMedias = DishBrandMedia.queryAllDishBrandMedia();
        // Any other file type is ignored. A later media of the same type for the same dish
        // replaces the earlier one.
        for (DishBrandMedia dishBrandMedia : dishBrandMedias) {
            // 类型5存入中图缓存，类型4存入大图缓存
            if (dishBrandMedia.getFileType() == 5) {
                putDishMediaCache(dishBrandMedia.getBrandDishId(), dishBrandMedia, true);
            } else if (dishBrandMedia.getFileType() == 4) {
                putDishMediaCache(dishBrandMedia.getBrandDishId(), dishBrandMedia, false);
            }
        }
    }

    public boolean needInitMemberSpecialCache() {
        return cacheMemberSpecial.size() == 0;
    }

    /**
     * Work and listener callback both run on a new thread, not the caller's.
     */
    public void initMemberSpecialCache(final OnDishCacheInitListener listener) {
        new Thread(new Runnable() {
            public void run() {
                initMemberSpecial();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }).start();
    }

    public void initMemberSpecialCacheSync() {
        initMemberSpecial();
    }

    private void initMemberSpecial() {
        // Member specials are built from cacheDishShops, so dishes are loaded first when that list
        // is empty.
        if (needInitDishShops()) {
            initCacheDishShopsSync();
        }
        MemberSpecial.initMemberSpecial(cacheDishShops);
    }

    public String getTagName(long dishId) {
        // Returns the localized name of the first label only, or null when the dish has no labels.
        if (mCacheProperty != null && mCacheProperty.size() > 0) {
            List<DishProperty> properties = mCacheProperty.get(dishId);
            if (properties != null && properties.size() > 0) {
                return LanguageManager.getInstance().findByDishPropertyName(properties.get(0));
            }
        }
        return null;
    }

    /**
     * Returns the cached list itself, so changes made by a caller alter the cache.
     */
    public List<DishProperty> getDishTagList(long dishId) {
        if (mCacheProperty != null && mCacheProperty.size() > 0) {
            return mCacheProperty.get(dishId);
        }
        return null;
    }

    public void putDishShopCache(DishBrandType dishBrandType, List<DishShop> dishShops) {
        // Replaces any list already stored for this type id.
        cacheDishShop.put(dishBrandType.getId(), dishShops);
    }

    public List<DishShop> getDishShopCache(DishBrandType dishBrandType) {
        return cacheDishShop.get(dishBrandType.getId());
    }

    public void putDishMediaCache(Long dishBrandId, DishBrandMedia dishBrandMedia, boolean isMedium) {
        if (isMedium) {
            cacheMediumDishMedia.put(dishBrandId, dishBrandMedia);
        } else {
            cacheBigDishMedia.put(dishBrandId, dishBrandMedia);
        }
    }

    public DishBrandMedia getDishMediaCache(Long dishBrandId, boolean isMedium) {
        // An empty map triggers initDishBrandMediaCache, which refills both maps. If no type-4
        // media exist at all, every big-image lookup rereads all media.
        DishBrandMedia dishBrandMedia = null;
        if (isMedium) {
            if (cacheMediumDishMedia.size() == 0) {
                initDishBrandMediaCache();
            }
            dishBrandMedia = cacheMediumDishMedia.get(dishBrandId);
        } else {
            if (cacheBigDishMedia.size() == 0) {
                initDishBrandMediaCache();
            }
            dishBrandMedia = cacheBigDishMedia.get(dishBrandId);
        }
        return dishBrandMedia;
    }

    public void putDishBrandTypeCache(DishBrandType dishBrandType) {
        cacheDishBrandType.add(dishBrandType);
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<DishBrandType> getDishBrandTypeCache() {
        return cacheDishBrandType;
    }

    public HashMap<String, List<MemberSpecial>> getCacheMemberSpecial() {
        return cacheMemberSpecial;
    }

    public void setCacheMemberSpecial(HashMap<String, List<MemberSpecial>> cacheMemberSpecial) {
        this.cacheMemberSpecial = cacheMemberSpecial;
    }

    public MemberLevelEnum getDefaultLevel() {
        return defaultLevel;
    }

    public void setDefaultLevel(MemberLevelEnum defaultLevel) {
        this.defaultLevel = defaultLevel;
    }

    public boolean needInitDishShops() {
        return cacheDishShops.size() == 0;
    }

    public List<DishShop> getCacheDishShops() {
        return cacheDishShops;
    }

    public void initCacheDishShops(final OnDishCacheInitListener listener) {
        new Thread(new Runnable() {
            public void run() {
                initCacheDishShopsSync();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }).start();
    }

    public void initCacheDishShopsSync() {
        // Appends without clearing, so a second call outside init doubles every dish.
        cacheDishShops.addAll(DishShop.queryAllAndFormatDishShop());
    }

    public List<DishShop> searchDishCache(CharSequence input) {
        List<DishShop> dishShopList = null;
        // Null or empty input returns the cached list itself rather than a filtered copy.
        if (TextUtils.isEmpty(input)) {
            dishShopList = cacheDishShops;
        } else {
            dishShopList = new ArrayList<DishShop>();
            // Matching is a case-insensitive substring test against name, alias and name index.
            // For example, "Tea" matches the name "Green tea" because both sides are lowercased.
            input = input.toString().toLowerCase();
            for (DishShop dishShop : cacheDishShops) {
                String name = dishShop.getName();
                String aliasName = dishShop.getAliasName();
                String index = dishShop.getDishNameIndex();
                if ((name != null && name.toLowerCase().contains(input))
                        || (aliasName != null && aliasName.toLowerCase().contains(input))
                        || (index != null && index.toLowerCase().contains(input))) {
                    dishShopList.add(dishShop);
                }
            }
        }
        return dishShopList;
    }

    public interface OnDishCacheInitListener {
        void onComplete();
    }
}
