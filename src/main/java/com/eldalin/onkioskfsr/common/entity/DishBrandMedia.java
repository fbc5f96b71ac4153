/*
 * ORMLite entity linking a brand dish id to one image URL and its file type; a single static query
 * loads all valid rows.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌菜品的图片：fileType 5 为中图，4 为大图
 */
@DatabaseTable(tableName = "DishBrandMedia")
public class DishBrandMedia extends BasicEntityBase {

    @DatabaseField(columnName = "brand_dish_id")
    private Long brandDishId;

    @DatabaseField(columnName = "file_type")
    private int fileType;

    @DatabaseField(columnName = "file_url")
    private String fileUrl;

    public DishBrandMedia() {
    }

    public Long getBrandDishId() {
        return brandDishId;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * 所有有效的菜品图片；出错时为空列表
     */
    public static List<DishBrandMedia> queryAllDishBrandMedia() {
        // Reads every row flagged VALID in ascending id order and keeps all file types; callers
        // must pick by getFileType and group by getBrandDishId themselves.
        Dao<DishBrandMedia, Long> dao = DBManager.getBaseClassDao(DishBrandMedia.class);
        QueryBuilder<DishBrandMedia, Long> queryBuilder = dao.queryBuilder();
        List<DishBrandMedia> list = null;
        try {
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(DishBrandMedia.class.getSimpleName(), "查询 DishBrandMedia 出错");
        } finally {
            // close runs in finally, after both success and failure.
            DBManager.close();
        }
        if (list == null) {
            // On a query error the null list becomes empty, so an error looks the same as having
            // no images.
            list = new ArrayList<DishBrandMedia>();
        }
        return list;
    }
}
