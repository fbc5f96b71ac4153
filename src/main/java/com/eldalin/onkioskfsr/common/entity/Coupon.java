/*
 * Member coupon data read through getters, plus two local flags, check and enable, that the screen
 * sets. Each coupon carries its redeemable dishes and its rule name/value pairs as nested lists,
 * and EnableComparator orders a list with enabled coupons first.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 会员持有的优惠券实例；couponType 3 为礼品券。check / enable 为本地界面状态
 */
public class Coupon {

    private long id;

    private Long couponId;

    private String couponName;

    private int couponType;

    // 使用门槛金额
    private float fullValue;

    // 每日可用时段
    private String periodStart;

    private String periodEnd;

    // 有效期（毫秒数或日期文本）
    private String validStartDate;

    private String validEndDate;

    private boolean check;

    private boolean enable;

    private List<CouponDish> coupDishBeanList;

    /**
     * Starts as an empty list, whereas coupDishBeanList starts null.
     */
    private List<CouponRule> coupRuleBeanList = new ArrayList<CouponRule>();

    public long getId() {
        return id;
    }

    public Long getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getCouponType() {
        return couponType;
    }

    public float getFullValue() {
        return fullValue;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<CouponDish> getCoupDishBeanList() {
        return coupDishBeanList;
    }

    public List<CouponRule> getCoupRuleBeanList() {
        return coupRuleBeanList;
    }

    /**
     * 券可兑换的菜品
     */
    public static class CouponDish {

        private long dishId;

        private int dishNum;

        public long getDishId() {
            return dishId;
        }

        public int getDishNum() {
            return dishNum;
        }
    }

    /**
     * 券规则，如 giftType / giftPrice / giftName
     */
    public static class CouponRule {

        private String ruleName;

        private String ruleValue;

        public String getRuleName() {
            return ruleName;
        }

        public String getRuleValue() {
            return ruleValue;
        }
    }

    /**
     * 可用的券排在前面，其余保持原顺序
     */
    public static class EnableComparator implements Comparator<Coupon> {
        @Override
        public int compare(Coupon lhs, Coupon rhs) {
            // Equal flags return 0, which a stable sort such as Collections.sort needs to keep the
            // order within each group. Example: [off A, on B, off C, on D] sorts to [B, D, A, C].
            if (lhs.isEnable() == rhs.isEnable()) {
                return 0;
            }
            return lhs.isEnable() ? -1 : 1;
        }
    }
}
