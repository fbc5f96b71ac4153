/*
 * Maps custom memo rows in the TakeawayMemo table and reads the active ones. isValid derives the
 * base class status flag from status, where 0 is valid, and stamps the brand id from the
 * application's commercial group id before delegating to the base check. queryAll returns every
 * row with status 0.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义备注
 *
 */
@DatabaseTable(tableName = "TakeawayMemo")
public class TakeawayMemo extends BasicEntityBase {
	/**
	 * 商家id
	 */
	@DatabaseField(columnName = "commercialID")
	private Long commercialID;

	/**
	 * 备注内容
	 */
	@DatabaseField(columnName = "memoContent")
	private String memoContent;

	/**
	 * 用于别名
	 */
	@DatabaseField(columnName = "aliasMemoContent")
	private String aliasMemoContent;

	/**
	 * 创建时间
	 */
	@DatabaseField(columnName = "createDateTime")
	private Long createDateTime;


	/**
	 * 修改时间
	 */
	@DatabaseField(columnName = "modifyDateTime")
	private Long modifyDateTime;

	/**
	 * 状态
	 */
	@DatabaseField(columnName = "status")
	private Integer status;

	/**
	 * uuid
	 */
	@DatabaseField(columnName = "uuid")
	private String uuid;

	public Long getCommercialID() {
		return commercialID;
	}

	public void setCommercialID(Long commercialID) {
		this.commercialID = commercialID;
	}

	public String getMemoContent() {
		return memoContent;
	}

	public void setMemoContent(String memoContent) {
		this.memoContent = memoContent;
	}

	public Long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public Long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(Long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAliasMemoContent() {
		return aliasMemoContent;
	}

	public void setAliasMemoContent(String aliasMemoContent) {
		this.aliasMemoContent = aliasMemoContent;
	}

	@Override
	public String toString() {
		return "TakeawayMemo{" +
				"commercialID=" + commercialID +
				", memoContent='" + memoContent + '\'' +
				", aliasMemoContent='" + aliasMemoContent + '\'' +
				", createDateTime=" + createDateTime +
				", modifyDateTime=" + modifyDateTime +
				", status=" + status +
				", uuid='" + uuid + '\'' +
				"} " + super.toString();
	}

	@Override
	public boolean isValid() {
		// Only status 0 counts as valid, so 1 or any other value marks the memo INVALID; a null
		// status throws on unboxing, since this line is outside the try.
		setStatusFlag(status == 0 ? StatusFlag.VALID : StatusFlag.INVALID);
		try {
			// Any failure reaching or parsing the commercial group id, such as a non-numeric
			// value, sets the brand id to -1 instead.
			setBrandIdenty(Long.parseLong(DinnerApplication.getInstance().getPadInfo().getCommercialGroupId()));
		} catch (Exception e) {
			setBrandIdenty(-1L);
		}
		// Called last, after the flag and brand id have been set on this object.
		return super.isValid();
	}

	public static List<TakeawayMemo> queryAll() {
		Dao<TakeawayMemo, Long> dao = DBManager.getBaseClassDao(TakeawayMemo.class);
		QueryBuilder<TakeawayMemo, Long> queryBuilder = dao.queryBuilder();
		List<TakeawayMemo> list;
		try {
			// Keeps only rows whose status column is 0, the same value that isValid treats as
			// valid.
			queryBuilder.where().eq("status", 0);
			list = queryBuilder.query();
			// Never returns null: a null result or an SQLException yields an empty list.
			if (list == null){
				list = new ArrayList<>();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}
}
