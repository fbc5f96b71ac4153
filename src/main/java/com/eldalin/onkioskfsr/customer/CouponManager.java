/*
 * Holds the logged-in member's loaded coupons and points-to-cash choice, decides which coupons the
 * current order can use, prices them, and turns the selection into privilege requests for the
 * server. loadCoupon fills the shared coupons list. UI code then changes each coupon's check and
 * enable flags through checkCouponTrade, resetCouponDishStatus, resetCouponTradeStatus and
 * isCouponEnable. The amount methods read the checked list, re-validate it against TradeManager's
 * current totals and price each coupon by type. Dish-gift coupons claim matching cart lines by
 * setting useCoupon or useCouponCreated on them and recording them in mTradeItemMap.
 * getCouponAmount, getSubtractSKUPrice and createTradePrivilegeByCoupon call initTradeMap first,
 * which wipes those claims, so claims made in one pass do not carry into the next.
 */
package com.eldalin.onkioskfsr.customer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.ShoppingCartListAdapter;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.entity.Coupon;
import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.ReportTransferReq;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CouponReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CouponResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradePrivilegeReq;
import com.eldalin.onkioskfsr.trade.PropertyStringTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CouponManager {
    /**
     * Created lazily by getInstance; every caller shares this one object, so the coupon list,
     * check flags and integral choice below are app-wide state.
     */
    private static CouponManager instance;
    /**
     * Set when a coupon request starts and cleared in its onFinish; while it is true, further
     * loadCoupon calls return at once instead of starting a second request.
     */
    private boolean isLoadingCoupon=false;
    /**
     * Assigned only by isIntegralEnable when it succeeds, and cleared by clear();
     * createTradePrivilegeByIntegral and getExchangeIntegralAndCash read it for the exchange rates
     * and the rights id.
     */
    private CrmCustomerLevelRights crmCustomerLevelRights;
    /**
     * Coupons from the last successful load. The list is appended to rather than replaced, which
     * is why loadCoupon calls clear() first; each coupon's own check and enable flags carry the
     * selection state.
     */
    private List<Coupon> coupons=new ArrayList<>();
    /**
     * Whether points-to-cash is selected; read by getExchangeIntegralAndCash and
     * createTradePrivilegeByIntegral and reset to false by clear().
     */
    private boolean integralCheck=false;
    /**
     * Cart trade items already claimed by dish-gift coupons, keyed by trade item id, so that a
     * later coupon for the same dish can be matched to a claimed line whose privilege has not yet
     * been counted.
     */
    private HashMap<Long, TradeItem> mTradeItemMap = new HashMap<>();
    private Context mContext;
    /**
     * Returns the live map rather than a copy, so its contents change whenever initTradeMap or the
     * pricing methods run.
     */
    public HashMap<Long, TradeItem> getTradeItemMap(){
        return mTradeItemMap;
    }

    private CouponManager(){
        // The application context outlives any screen, so it stays valid for the broadcast sent
        // when a load finishes later.
        mContext = DinnerApplication.getInstance();
    }

    public static CouponManager getInstance(){
        if (instance==null){
            instance=new CouponManager();
        }
        return instance;
    }

    /**
     * Package-private accessor returning the live list, so callers see later appends and flag
     * changes.
     */
    List<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Callback for loadCoupon; onSuccess receives the manager's own coupons list, not a copy.
     */
    public interface OnLoadCouponListener{
        void onSuccess(List<Coupon> coupons);
        void onFail();
    }

    /**
     * Starts an asynchronous fetch of the member's usable coupons. Any state from the previous
     * customer is wiped first by clear(), so the coupon list stays empty until the response
     * arrives.
     */
    void loadCoupon(final OnLoadCouponListener listener){
        // Only one load runs at a time; a call made while one is in flight returns without
        // notifying its listener.
        if (!isLoadingCoupon){
            isLoadingCoupon=true;
        }else return;

        clear();

        // A non-member gets onFail straight away.
        if (!CustomerManager.getInstance().isMember()){
            if (listener!=null){
                listener.onFail();
            }
        }

        String requestUrl = GlobalConstants.getLoyaltyTransfer_URL();
        ReportTransferReq<CouponReq> reqData = new ReportTransferReq<>();
        reqData.setUrl("coupInstance_getCanUseCoupInstanceList");
        reqData.setMethod("GET");
        CouponReq couponReq=new CouponReq();
        couponReq.setCustomerId(CustomerManager.getInstance().getLoginCustomer().getCustomerId());
        // brandId is taken from getShopCommercialId and commercialId from getShopId; keep this
        // pairing when changing the request.
        couponReq.setBrandId(DinnerApplication.getInstance().getShopCommercialId());
        couponReq.setCommercialId(DinnerApplication.getInstance().getShopId());
        reqData.setPostData(couponReq);

        OnResponseListener<ResponseObject<CouponResp>> onResponseListener = new OnResponseListener<ResponseObject<CouponResp>>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<CouponResp>> response) {
                // Both layers must succeed: the wrapper must pass ResponseObject.isOk and the
                // content must carry code "1". Either failure is routed to onFailed with a null
                // response, so the listener hears onFail.
                if (response == null || !ResponseObject.isOk(response.get())) {
                    onFailed(what, null);
                    return;
                }
                CouponResp resp = response.get().getContent();
                if (resp == null || !resp.getCode().equals("1")) {
                    onFailed(what, null);
                    return;
                }
                // An empty or missing result still counts as success: the broadcast and onSuccess
                // both fire, with the list left empty by clear().
                if (resp.getResult()!=null&&resp.getResult().size()>0){
                    List<Coupon> coupons= resp.getResult();
                    CouponManager.this.coupons.addAll(coupons);
                }
                // The broadcast goes out before the listener runs, so receivers see the same
                // filled list the listener gets.
                mContext.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.LOAD_COUPON_SUCCESS"));
                if (listener!=null){
                    listener.onSuccess(CouponManager.this.coupons);
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<CouponResp>> response) {
                Log.i("CustomerCoupon","获取优惠券信息失败");
                if (listener!=null){
                    listener.onFail();
                }
            }

            @Override
            public void onFinish(int what) {
                // Runs after either outcome. Clearing the flag here is what allows the next
                // loadCoupon, and the UI refresh lets coupon-dependent views redraw.
                isLoadingCoupon=false;
                SelectedDishManager.getInstance().sendNotifyUI();
            }
        };

        String tag = "getCouponList";
        OpsRequest.createRequest(tag,requestUrl,reqData, OpsRequest.getResponseType(CouponResp.class),onResponseListener);
    }

    /**
     * Resets all per-customer state: loaded coupons, claimed trade items, cached level rights and
     * the integral selection. It leaves the useCoupon flags on trade items alone; initTradeMap
     * resets those.
     */
    void clear(){
        coupons.clear();
        mTradeItemMap.clear();
        crmCustomerLevelRights = null;
        integralCheck=false;

    }

    /**
     * 获取已选定的优惠券->已排序的
     */
    public List<Coupon> getCheckList(){
        // Builds a fresh list on each call: checked dish-gift coupons (type 3 with giftType 1)
        // first, then every other checked coupon, each group in load order. The pricing loops
        // therefore handle dish-gift coupons before discount and full-reduction coupons.
        List<Coupon> list = new ArrayList<>();
        List<Coupon> dishCouponList = new ArrayList<>();
        List<Coupon> couponList = new ArrayList<>();

        for (Coupon coupon : coupons) {
            if (coupon.isCheck()) {
                // A coupon with no giftType rule reads as zero here and lands in the second group.
                BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
                if(coupon.getCouponType() == 3 && 1 == giftType.intValue()){
                    dishCouponList.add(coupon);
                } else {
                    couponList.add(coupon);
                }
            }
        }
        list.addAll(dishCouponList);
        list.addAll(couponList);
        return list;
    }

    /**
     * 获取已选赠送券中非菜品赠品的显示信息
     * @return 没有此类赠送券时返回 null
     */
    public ShoppingCartListAdapter.OtherItem getCouponGiftInfo(){
        // Walks the ordered checked list and returns on the first gift coupon whose giftType is 2,
        // built from its configured giftPrice and giftName; any further such coupons are not
        // shown.
        List<Coupon> checkList = getCheckList();
        ShoppingCartListAdapter.OtherItem otherItem = null;

        if(checkList != null && checkList.size() > 0){
            for(Coupon coupon : checkList){
                //赠送
                if(coupon.getCouponType() == 3){
                    if(2 == getRuleValueFrom(coupon,"giftType").intValue()){
                        //购物车里的赠品
                        BigDecimal giftPrice = getRuleValueFrom(coupon,"giftPrice");
                        String giftName = getRuleValueFromString(coupon);
                        String giftNumber = getRuleValueFrom(coupon,"giftNumber").toPlainString();
                        otherItem = new ShoppingCartListAdapter.OtherItem(200,giftPrice,giftName);
                        return otherItem;
                    }
                }
            }
        }
        return otherItem;
    }

    //整单优惠金额
    public BigDecimal getCouponEntireAmount() {
        // Sums only whole-order effects: findByCouponPrice with isSingle false gives dish-gift
        // coupons zero, so the total comes from cash-off, discount and full-reduction coupons.
        BigDecimal couponSum = BigDecimal.ZERO;
        List<Coupon> checkList = getCheckList();
        // checkCouponEnable re-tests each checked coupon against the current order and unchecks
        // any that no longer qualify, so calling this getter can change which coupons are
        // selected.
        checkList = checkCouponEnable(checkList);//重新校验优惠券是否可用
        if (checkList != null && checkList.size() > 0) {
            for (Coupon coupon : checkList) {
                BigDecimal itemPrice = findByCouponPrice(coupon, false);//false对应整体优惠
                couponSum = couponSum.add(itemPrice);
            }
        }
        // Scaling is applied once to the sum rather than to each coupon.
        couponSum = Utils.setBigDecimalScale(couponSum);
        Log.i("txg", " 整单优惠 : " + couponSum.toPlainString());

        return couponSum;
    }
    /**
     * Works like getCouponEntireAmount but passes isSingle true, so dish-gift coupons also
     * contribute the negated price of the dish line they claim.
     */
    public BigDecimal getCouponAmount() {
        BigDecimal couponSum = BigDecimal.ZERO;
        List<Coupon> checkList = getCheckList();
        checkList = checkCouponEnable(checkList);//重新校验优惠券是否可用
        // Clears claims from earlier calls; checkGiftDishItemByNotUse skips lines whose useCoupon
        // is set, so stale flags would hide the gift dishes from this pass.
        initTradeMap();
        if (checkList != null && checkList.size() > 0) {
            for (Coupon coupon : checkList) {
                BigDecimal itemPrice = findByCouponPrice(coupon,true);
                couponSum = couponSum.add(itemPrice);
            }
        }
        couponSum = Utils.setBigDecimalScale(couponSum);
        Log.i("txg","优惠劵总金额 : " + couponSum.toPlainString());

        return couponSum;
    }

    /**
     * Forgets every claim: empties mTradeItemMap and resets useCoupon and useCouponCreated on all
     * current valid trade items. getSubtractSKUPrice also calls this whenever any coupon is
     * checked, so each pricing step that needs the discount base rebuilds the claims.
     */
    private void initTradeMap(){
        mTradeItemMap.clear();
        List<PropertyStringTradeItem> tradeItemList = TradeManager.getInstance().getValidDishFunctionData();
        for(PropertyStringTradeItem psti : tradeItemList){
            psti.getTradeItem().setUseCoupon(false);
            psti.getTradeItem().setUseCouponCreated(false);
        }
    }

    /**
     * @param isSingle   true--计算菜品金额 false--计算整单金额
     * @return  优惠券的使用金额
     */
    private BigDecimal findByCouponPrice(Coupon coupon,boolean isSingle){
        // Returns the coupon's effect as a signed amount, negative for a reduction. Types 1 and 4
        // give their face amount negated. Type 2 gives base × (zkValue − 10) / 10, so zkValue 8 on
        // a base of 166 yields 166 × (−0.2) = −33.2. Type 3 only has a cash effect for dish gifts
        // when isSingle is true, and every other case stays zero.
        BigDecimal decimal = BigDecimal.ZERO;

        switch (coupon.getCouponType()){
            case 1://抵用
                decimal = getRuleValueFrom(coupon,"offerValue").negate();
                break;

            case 2://打折
                // The discount base comes from getSubtractSKUPrice, which also rebuilds
                // mTradeItemMap and the claim flags as a side effect.
                BigDecimal ruleValue = getSubtractSKUPrice();
                BigDecimal zk = getRuleValueFrom(coupon, "zkValue");
                zk = zk.subtract(BigDecimal.TEN);
                // Dividing by ten always terminates, so BigDecimal.divide without a MathContext
                // does not throw here.
                zk = zk.divide(BigDecimal.TEN);
                decimal = ruleValue.multiply(zk);
                break;

            case 3://赠送
                BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
                if(1 == giftType.intValue() && isSingle){//赠菜只在计算菜品金额时处理
                    //扣除当前赠品的价格
                    TradeItem tradeItem = checkGiftDishItemByNotUse(coupon);
                    // First choice is an unclaimed cart line for the gift dish. It is marked
                    // useCoupon and recorded under its id unless that id is already present, and
                    // the negated line price is returned.
                    if(tradeItem != null){
                        if(mTradeItemMap.get(tradeItem.getId())==null){
                            tradeItem.setUseCoupon(true);
                            mTradeItemMap.put(tradeItem.getId(),tradeItem);
                        }
                        decimal = getDishCouponPrice(tradeItem);
                        return decimal;
                    }
                    // Fallback when no unclaimed line matches: reuse a line already in
                    // mTradeItemMap with the coupon dish's SKU whose privilege has not been
                    // counted, marking useCouponCreated so the next coupon passes over it.
                    if (mTradeItemMap.size()>0){
                        for (TradeItem item:mTradeItemMap.values()){
                            Coupon.CouponDish dish= coupon.getCoupDishBeanList().get(0);
                            if (dish!=null){
                                DishShop shop=getDishShopById(dish.getDishId());
                                //必须是同一种菜品,且该菜品没有计算过优惠
                                if (shop!=null&&item.getSkuUuid().equals(shop.getUuid())&&!item.isUseCouponCreated() ){
                                    item.setUseCouponCreated(true);
                                    decimal=getDishCouponPrice(item);
                                    return decimal;
                                }
                            }
                        }
                    }
                }else if(2 == giftType.intValue()){
                    // Non-dish gifts have no cash effect. A dish gift priced with isSingle false
                    // also ends at zero.
                    decimal = BigDecimal.ZERO;
                }
                break;

            case 4://满减
                decimal = getRuleValueFrom(coupon,"faceValue").negate();
                break;
        }

        return decimal;
    }

    /**
     * 菜品券对应的优惠金额（负数）
     */
    public BigDecimal getDishCouponPrice(TradeItem tradeItem){
        // Returns the negated unit price of the line. A negative add-on amount is netted first and
        // a positive one is left out: price 30 with add-ons −5 gives −25, and with add-ons 3 it
        // gives −30. Quantity is not used, so one coupon covers one unit.
        BigDecimal cartPrice;
        BigDecimal propertyAmount=tradeItem.getPropertyAmount();
        // A missing add-on amount is treated as zero.
        if (propertyAmount==null){
            propertyAmount = BigDecimal.ZERO;
        }
        if (propertyAmount.compareTo(BigDecimal.ZERO)<0){//加料金额为负
            cartPrice=tradeItem.getPrice().add(propertyAmount).negate();
        }else{
            cartPrice=tradeItem.getPrice().negate();
        }

        return cartPrice;
    }


    /**
     * 获取减去赠菜金额与会员金额后的交易金额（加上人数附加费）
     */
    private BigDecimal getSubtractSKUPrice(){
        // Base amount for discount and full-reduction coupons: trade total minus claimed gift dish
        // prices minus the member amount, plus the per-person surcharge. With a total of 200, one
        // gift dish of 30, a member amount of 10 and a surcharge of 6, the base is 200 − 30 − 10 +
        // 6 = 166.
        BigDecimal ago_price = TradeManager.getInstance().getTradeTotalPrice();
        BigDecimal skuPrice = BigDecimal.ZERO;
        List<Coupon> checkList = getCheckList();

        if(checkList != null && checkList.size() > 0){
            // Resets all claims, then re-claims a line for every checked dish-gift coupon, so
            // afterwards mTradeItemMap holds the lines this base leaves out. When no coupon is
            // checked, the claims are not touched.
            initTradeMap();
            for(Coupon coupon : checkList){
                switch (coupon.getCouponType()){
                    case 3://赠送
                        BigDecimal giftType = getRuleValueFrom(coupon,"giftType");

                        //赠菜
                        if(1 == giftType.intValue()){
                            //扣除当前赠品的价格
                            TradeItem tradeItem = checkGiftDishItemByNotUse(coupon);
                            if(tradeItem != null){

                                if(mTradeItemMap.get(tradeItem.getId())==null){
                                    tradeItem.setUseCoupon(true);
                                    mTradeItemMap.put(tradeItem.getId(),tradeItem);
                                }
                                skuPrice = skuPrice.add(getDishCouponPrice(tradeItem));
                            }
                        }
                        break;
                }
            }
        }

        //赠菜金额
        BigDecimal half = skuPrice.abs();
        BigDecimal memberPrice = TradeManager.getInstance().getMemberAmount();
        BigDecimal realPrice = ago_price.subtract(half)
                .subtract(memberPrice);
        realPrice = realPrice.add(TradeManager.getInstance().getPersonExtraAllPrice());
        realPrice = Utils.setBigDecimalScale(realPrice);
        return realPrice;
    }



    /**
     * 根据优惠券类型返回优惠值
     */
    public static String getCouponRuleValue(Coupon coupon) {
        // Text for the coupon's value on screen: the face amount for types 1 and 4, the discount
        // figure for type 2, the gift price or the localized gift label for type 3, and an empty
        // string for any other type.
        String result = "";
        switch (coupon.getCouponType()){
            case 1:
                result = getRuleValueFrom(coupon,"offerValue").toString();
                break;
            case 2:
                BigDecimal zk = getRuleValueFrom(coupon,"zkValue");
                // In English the rate is shown as percent off, so zkValue 8 becomes 100 − 80 = 20;
                // otherwise the raw value is shown, truncated by intValue, so 8.5 shows as 8.
                if(LanguageManager.getInstance().isCurrentLanguageEn()){
                    zk = new BigDecimal(100).subtract(zk.multiply(new BigDecimal(10)));
                }
                result = zk.intValue() + "";
                break;
            case 3:
                BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
                result = 1 == giftType.intValue() ?
                        getRuleValueFrom(coupon,"giftPrice").toString() :
                        DinnerApplication.getInstance().getString(R.string.gift);
                break;
            case 4:
                result = getRuleValueFrom(coupon,"faceValue").toString();
                break;
        }

        return result;
    }


    /**
     * Returns the value of the first rule with this name. A missing rule and an unparseable value
     * both give zero, which callers cannot tell from a real zero; a giftType of zero matches
     * neither the dish-gift nor the non-dish gift branches elsewhere.
     */
    public static BigDecimal getRuleValueFrom(Coupon coupon,String ruleName){
        for(Coupon.CouponRule couponRule : coupon.getCoupRuleBeanList()){
            if(couponRule.getRuleName().equals(ruleName)){
                try {
                    return new BigDecimal(couponRule.getRuleValue());
                } catch (Exception e) {
                    return BigDecimal.ZERO;
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Same lookup for the giftName rule, returning the raw text, or an empty string when the rule
     * is absent.
     */
    public static String getRuleValueFromString(Coupon coupon){
        for(Coupon.CouponRule couponRule : coupon.getCoupRuleBeanList()){
            if(couponRule.getRuleName().equals("giftName")){
                return couponRule.getRuleValue();
            }
        }
        return "";
    }


    /**
     * Accepts either epoch milliseconds or yyyy-MM-dd text and returns a yyyy.MM.dd string in the
     * device's default time zone. If neither parse works, the input comes back unchanged.
     */
    public static String date2String(String time){
        String result = time;
        try {
            // Long.parseLong throws for non-numeric text, which sends control to the second
            // format.
            Date date = new Date(Long.parseLong(time));
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            result = sdf.format(date);
        } catch (Exception e) {
            try {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(time);
                final SimpleDateFormat resultSdf = new SimpleDateFormat("yyyy.MM.dd");
                result = resultSdf.format(date);
            } catch (Exception currentE) {
                currentE.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据购物车OrderTradePrivilege对象集合 创建对应的TradePrivilegeReq对象集合
     */
    public List<TradePrivilegeReq> createTradePrivilegeByIntegral(){
        // Reconciles the points-to-cash privilege on the server trade with the local choice and
        // returns the requests to send, or null when nothing has to be sent.
        List<TradePrivilegeReq> listTpq = new ArrayList<>();
        ArrayList<OrderTradePrivilege> privilegeIntegrals = new ArrayList<>();
        TradeDetailResp tradeDetailResp = TradeManager.getInstance().getTradeDetailResp();

        List<OrderTradePrivilege> tradePrivileges = tradeDetailResp.getTradePrivileges();
        // A null privilege list from the server is treated as empty.
        for (OrderTradePrivilege tradePrivilege : tradePrivileges != null ? tradePrivileges : new ArrayList<OrderTradePrivilege>()){
            if(tradePrivilege.getPrivilegeType() == PrivilegeType.INTEGRAL){
                privilegeIntegrals.add(tradePrivilege);
            }
        }

        // Called before the null check below because a successful check is what assigns
        // crmCustomerLevelRights.
        boolean isIntegralEnable =isIntegralEnable();
        if(isIntegralCheck() && isIntegralEnable && crmCustomerLevelRights != null){
            // ints[0] is the number of points to spend and ints[1] the cash they cover.
            int[] ints = CustomerManager.getInstance().getCouponManagerInstance().getExchangeIntegralAndCash();
            int amount = ints[1];

            // No points privilege on the server yet, so a single new one is sent.
            if(privilegeIntegrals.size() == 0){
                //服务端没有积分 && 本地有积分
                TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
                tradePrivilegeReq.createIntegralReq(TradeManager.getInstance().getTradeDetailResp(),
                        crmCustomerLevelRights.getId(),new BigDecimal(amount),ints[0]);

                listTpq.add(tradePrivilegeReq);
                return listTpq;
            }else{
                //服务端有积分了
                if(privilegeIntegrals.get(0).getPrivilegeAmount().compareTo(new BigDecimal(amount).negate()) != 0){
                    //将旧的积分置为无效
                    OrderTradePrivilege integral = privilegeIntegrals.get(0);
                    TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
                    tradePrivilegeReq.setId(integral.getId());
                    tradePrivilegeReq.setUuid(integral.getUuid());
                    tradePrivilegeReq.setTradeId(tradeDetailResp.getTrade().getId());
                    tradePrivilegeReq.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                    tradePrivilegeReq.setStatusFlag(2);
                    tradePrivilegeReq.setPrivilegeType(PrivilegeType.INTEGRAL);
                    tradePrivilegeReq.setPromoId(integral.getPromoId());
                    tradePrivilegeReq.setPrivilegeName("积分抵现");
                    tradePrivilegeReq.setPrivilegeAmount(integral.getPrivilegeAmount());
                    tradePrivilegeReq.setServerUpdateTime(integral.getServerUpdateTime());
                    listTpq.add(tradePrivilegeReq);
                    //增加新的积分
                    tradePrivilegeReq = new TradePrivilegeReq();
                    tradePrivilegeReq.createIntegralReq(TradeManager.getInstance().getTradeDetailResp(),
                            crmCustomerLevelRights.getId(),new BigDecimal(amount),ints[0]);
                    listTpq.add(tradePrivilegeReq);
                    return listTpq;
                }
            }
        }else{
            //服务端有积分了
            for (OrderTradePrivilege integral : privilegeIntegrals){
                TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
                tradePrivilegeReq.setId(integral.getId());
                tradePrivilegeReq.setUuid(integral.getUuid());
                tradePrivilegeReq.setTradeId(tradeDetailResp.getTrade().getId());
                tradePrivilegeReq.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                tradePrivilegeReq.setStatusFlag(2);
                tradePrivilegeReq.setPrivilegeType(PrivilegeType.INTEGRAL);
                tradePrivilegeReq.setPromoId(integral.getPromoId());
                tradePrivilegeReq.setPrivilegeName("积分抵现");
                tradePrivilegeReq.setPrivilegeAmount(integral.getPrivilegeAmount());
                tradePrivilegeReq.setServerUpdateTime(integral.getServerUpdateTime());
                listTpq.add(tradePrivilegeReq);
                return listTpq;
            }
        }

        return null;
    }



    /**
     * 根据购物车Coupon对象集合 创建对应的TradePrivilegeReq对象集合
     */
    public List<TradePrivilegeReq> createTradePrivilegeByCoupon(){
        // Turns each checked coupon into a new privilege request on the current trade, priced by
        // type, then hands them to validSubmitData2, which puts delete requests for what the
        // server already holds ahead of them.
        List<TradePrivilegeReq> datas = new ArrayList<>();

        List<Coupon> list = getCheckList();
        if(list != null && list.size() > 0){
            // Clears claims so gift dishes are matched afresh for this submission.
            initTradeMap();
            for(Coupon coupon : list){
                TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
                tradePrivilegeReq.createCouponReq(TradeManager.getInstance().getTradeDetailResp(),coupon);
                BigDecimal couponPrice = BigDecimal.ZERO;

                switch (coupon.getCouponType()){
                    case 1:
                        couponPrice = getRuleValueFrom(coupon,"offerValue");
                        // privilegeValue holds the coupon's face figure as a float, and
                        // privilegeAmount the signed effect on the bill.
                        tradePrivilegeReq.setPrivilegeValue(couponPrice.floatValue());
                        tradePrivilegeReq.setPrivilegeAmount(couponPrice.negate());
                        break;
                    case 2:
                        // For discounts the value is the raw zkValue, and the amount uses the same
                        // formula as findByCouponPrice.
                        tradePrivilegeReq.setPrivilegeValue(getRuleValueFrom(coupon,"zkValue").floatValue());
                        BigDecimal ruleValue = getSubtractSKUPrice();
                        BigDecimal zk = getRuleValueFrom(coupon, "zkValue");
                        zk = zk.subtract(BigDecimal.TEN);
                        zk = zk.divide(BigDecimal.TEN);
                        couponPrice = ruleValue.multiply(zk);
                        tradePrivilegeReq.setPrivilegeAmount(couponPrice);
                        break;
                    case 3://赠送
                        //赠菜
                        BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
                        if(1 == giftType.intValue()){
                            TradeItem tradeItem = checkGiftDishItemByNotUse(coupon);
                            //购物车里找到了赠品
                            if(tradeItem != null){
                                // Links the privilege to the claimed cart line by id and uuid; the
                                // value is the positive line price and the amount its negative.
                                tradeItem.setUseCoupon(true);
                                tradePrivilegeReq.setTradeItemId(tradeItem.getId());
                                tradePrivilegeReq.setTradeItemUuid(tradeItem.getUuid());
                                couponPrice = getDishCouponPrice(tradeItem);
                                tradePrivilegeReq.setPrivilegeValue(couponPrice.negate().floatValue());
                                tradePrivilegeReq.setPrivilegeAmount(couponPrice);

                            }else{
                                // Same fallback as in findByCouponPrice; the break leaves the loop
                                // after the first line that qualifies. If nothing qualifies, the
                                // request is still added, with no trade item link or amount set
                                // here.
                                if (mTradeItemMap.size()>0){
                                    for (TradeItem item:mTradeItemMap.values()){
                                        Coupon.CouponDish dish= coupon.getCoupDishBeanList().get(0);
                                        if (dish!=null){
                                            DishShop shop=getDishShopById(dish.getDishId());
                                            //必须是同一种菜品,且该菜品没有计算过优惠
                                            if (shop!=null&&item.getSkuUuid().equals(shop.getUuid())&&!item.isUseCouponCreated() ){
                                                item.setUseCouponCreated(true);
                                                tradePrivilegeReq.setTradeItemId(item.getId());
                                                tradePrivilegeReq.setTradeItemUuid(item.getUuid());
                                                couponPrice = getDishCouponPrice(item);
                                                tradePrivilegeReq.setPrivilegeValue(couponPrice.negate().floatValue());
                                                tradePrivilegeReq.setPrivilegeAmount(couponPrice);
                                                break;
                                           }
                                        }
                                    }
                                }

                            }

                        }else if(2 == giftType.intValue()){
                            // Non-dish gifts carry the negated gift price as their value but a
                            // zero amount, so they do not reduce the bill.
                            tradePrivilegeReq.setPrivilegeValue(getRuleValueFrom(coupon,"giftPrice").negate().floatValue());
                            tradePrivilegeReq.setPrivilegeAmount(BigDecimal.ZERO);
                        }
                        break;
                    case 4:
                        couponPrice = getRuleValueFrom(coupon,"faceValue");
                        //优惠金额超过可优惠金额时，取可优惠金额
                        BigDecimal ruleValuef = getSubtractSKUPrice();
                        // Caps the reduction at the base: a faceValue of 50 on a base of 40
                        // submits 40, sent as −40.
                        if(couponPrice.compareTo(ruleValuef) > 0){
                            couponPrice = ruleValuef;
                        }

                        tradePrivilegeReq.setPrivilegeValue(couponPrice.floatValue());
                        tradePrivilegeReq.setPrivilegeAmount(couponPrice.negate());
                        break;
                }
                datas.add(tradePrivilegeReq);
            }
        }

        return validSubmitData2(datas);
    }

    /**
     * Builds the final list in a fixed order: a delete (statusFlag 2) for every coupon privilege
     * already on the trade, then deletes for member privileges on lines that the new requests
     * target, then the new requests. The server thus receives a full replacement rather than a
     * diff.
     */
    private List<TradePrivilegeReq> validSubmitData2(List<TradePrivilegeReq> tradePrivilegeReqList){
        List<TradePrivilegeReq> reqDatas = new ArrayList<>();

        List<OrderTradePrivilege> privilegeList = TradeManager.getInstance().getPrivilegeCouponList();

        TradeDetailResp tradeDetailResp = TradeManager.getInstance().getTradeDetailResp();

        for (OrderTradePrivilege privilege : privilegeList) {
            TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
            tradePrivilegeReq.setId(privilege.getId());
            tradePrivilegeReq.setPrivilegeAmount(privilege.getPrivilegeAmount());
            tradePrivilegeReq.setPrivilegeName(privilege.getPrivilegeName());
            tradePrivilegeReq.setTradeId(tradeDetailResp.getTrade().getId());
            tradePrivilegeReq.setTradeUuid(tradeDetailResp.getTrade().getUuid());
            tradePrivilegeReq.setPrivilegeType(privilege.getPrivilegeType());
            tradePrivilegeReq.setStatusFlag(2);
            tradePrivilegeReq.setPromoId(privilege.getPromoId());
            tradePrivilegeReq.setUuid(privilege.getUuid());
            tradePrivilegeReq.setServerUpdateTime(privilege.getServerUpdateTime());

            reqDatas.add(tradePrivilegeReq);
        }

        // Each pairing of a member privilege with a new request on the same trade item id yields
        // one delete request for that member privilege.
        List<OrderTradePrivilege> tradePrivileges = TradeManager.getInstance().getPrivilegeMemberList();
        for(OrderTradePrivilege privilege : tradePrivileges){
            for(TradePrivilegeReq reg : tradePrivilegeReqList){
                if(privilege.getTradeItemId().equals(reg.getTradeItemId())){
                    TradePrivilegeReq privilegeReq = new TradePrivilegeReq();
                    privilegeReq.setId(privilege.getId());
                    privilegeReq.setPrivilegeAmount(privilege.getPrivilegeAmount());
                    privilegeReq.setPrivilegeName(privilege.getPrivilegeName());
                    privilegeReq.setTradeId(tradeDetailResp.getTrade().getId());
                    privilegeReq.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                    privilegeReq.setPrivilegeType(privilege.getPrivilegeType());
                    privilegeReq.setStatusFlag(2);
                    privilegeReq.setUuid(privilege.getUuid());
                    privilegeReq.setServerUpdateTime(privilege.getServerUpdateTime());

                    reqDatas.add(privilegeReq);
                }
            }
        }

        reqDatas.addAll(tradePrivilegeReqList);

        return reqDatas;
    }

    private List<TradePrivilegeReq> validSubmitData(List<TradePrivilegeReq> tradePrivilegeReqList){
        List<TradePrivilegeReq> reqDatas = new ArrayList<>();
        List<OrderTradePrivilege> privilegeList = TradeManager.getInstance().getPrivilegeCouponList();


        for(TradePrivilegeReq reg : tradePrivilegeReqList){
            boolean isUpload = true;

            //更新已有的 （本地相对服务器 ）
            for (OrderTradePrivilege privilege : privilegeList) {
                if(privilege.getPromoId().equals(reg.getPromoId())){
                    isUpload = false;
                }
            }

            if(isUpload){
                reqDatas.add(reg);
            }
        }

        //失效已有的 （服务器相对本地）
        TradeDetailResp tradeDetailResp = TradeManager.getInstance().getTradeDetailResp();
        for (OrderTradePrivilege privilege : privilegeList) {

            boolean isValid = false;

            for(TradePrivilegeReq reg : tradePrivilegeReqList){
                if(privilege.getPromoId().equals(reg.getPromoId())){
                    isValid = true;
                }
            }

            if(!isValid){
                TradePrivilegeReq tradePrivilegeReq = new TradePrivilegeReq();
                tradePrivilegeReq.setId(privilege.getId());
                tradePrivilegeReq.setPrivilegeAmount(privilege.getPrivilegeAmount());
                tradePrivilegeReq.setPrivilegeName(privilege.getPrivilegeName());
                tradePrivilegeReq.setTradeId(tradeDetailResp.getTrade().getId());
                tradePrivilegeReq.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                tradePrivilegeReq.setPrivilegeType(privilege.getPrivilegeType());
                tradePrivilegeReq.setStatusFlag(2);//0新增，1修改，2删除
                tradePrivilegeReq.setPromoId(privilege.getPromoId());
                tradePrivilegeReq.setUuid(privilege.getUuid());
                tradePrivilegeReq.setServerUpdateTime(privilege.getServerUpdateTime());

                reqDatas.add(tradePrivilegeReq);
            }

        }

        List<OrderTradePrivilege> tradePrivileges = TradeManager.getInstance().getPrivilegeMemberList();
        for(OrderTradePrivilege privilege : tradePrivileges){
            for(TradePrivilegeReq reg : tradePrivilegeReqList){
                if(privilege.getTradeItemId().equals(reg.getTradeItemId())){
                    TradePrivilegeReq privilege1 = new TradePrivilegeReq();
                    privilege1.setId(privilege.getId());
                    privilege1.setPrivilegeAmount(privilege.getPrivilegeAmount());
                    privilege1.setPrivilegeName(privilege.getPrivilegeName());
                    privilege1.setTradeId(tradeDetailResp.getTrade().getId());
                    privilege1.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                    privilege1.setPrivilegeType(privilege.getPrivilegeType());
                    privilege1.setStatusFlag(2);
                    privilege1.setUuid(privilege.getUuid());
                    privilege1.setServerUpdateTime(privilege.getServerUpdateTime());

                    reqDatas.add(privilege1);
                }
            }
        }

        return reqDatas;
    }

    /**
     * 检查购物车中是否有 该优惠券满足条件且未被使用的赠送商品
     * @param couponDict
     * @return 不存在 :  null  --存在 : 满足赠送条件的tradeItem
     */
    public TradeItem checkGiftDishItemByNotUse(Coupon couponDict){
        // Only the first entry of the coupon's dish list is considered. A line qualifies when its
        // price equals the dish's market price, its SKU matches, its quantity is at least the
        // coupon's dishNum and it is not yet claimed; the first such line is returned.
        TradeItem result = null;

        if(couponDict.getCoupDishBeanList() == null || couponDict.getCoupDishBeanList().size() == 0) return result;
        Coupon.CouponDish dish = couponDict.getCoupDishBeanList().get(0);
        if(dish == null) return result;
        DishShop dishShop = getDishShopById(dish.getDishId());
        if(dishShop == null)  return result;

        List<PropertyStringTradeItem> tradeItemList = TradeManager.getInstance().getValidDishFunctionData();
        for(PropertyStringTradeItem psti : tradeItemList){
            TradeItem tradeItem = psti.getTradeItem();
            // Prices are compared with compareTo, so 30 and 30.00 match, and a line whose price
            // differs from the market price does not qualify.
            if (tradeItem.getPrice().compareTo(dishShop.getMarketPrice()) == 0
                    && tradeItem.getSkuUuid().equals(dishShop.getUuid())
                    && tradeItem.getQuantity().compareTo(new BigDecimal(dish.getDishNum())) >= 0
                    && !tradeItem.isUseCoupon() ){//跳过已被其他优惠券使用的菜品，避免多张优惠券时赠送失败
                result = tradeItem;
                break;
            }
        }
        return result;
    }


    /**
     * 检查购物车中是否有 该优惠券满足条件的赠送商品
     * @param couponDict
     * @return 不存在 :  null  --存在 : 满足赠送条件的tradeItem
     */
    public TradeItem checkGiftDishItem(Coupon couponDict){
        // Same match as checkGiftDishItemByNotUse but ignoring useCoupon, so it tells whether the
        // cart holds the gift dish at all; isCouponDishEnable uses it for eligibility.
        TradeItem result = null;

        if(couponDict.getCoupDishBeanList() == null || couponDict.getCoupDishBeanList().size() == 0) return result;
        Coupon.CouponDish dish = couponDict.getCoupDishBeanList().get(0);
        if(dish == null) return result;
        DishShop dishShop = getDishShopById(dish.getDishId());
        if(dishShop == null)  return result;

        List<PropertyStringTradeItem> tradeItemList = TradeManager.getInstance().getValidDishFunctionData();
        for(PropertyStringTradeItem psti : tradeItemList){
            TradeItem tradeItem = psti.getTradeItem();
            if(tradeItem.getPrice().compareTo(dishShop.getMarketPrice()) == 0
                    && tradeItem.getSkuUuid().equals(dishShop.getUuid())
                    && tradeItem.getQuantity().compareTo(new BigDecimal(dish.getDishNum())) >= 0){

                result = tradeItem;
                break;
            }
        }

        return result;
    }

    /**
     * Linear search of the cached dish list by brand dish id. Entries without a brand dish id are
     * skipped, and an empty or missing cache gives null.
     */
    private DishShop getDishShopById(long brandDishId){
        List<DishShop> dishShops = DishCache.getInstance().getCacheDishShops();
        if(dishShops == null || dishShops.size() == 0)  return null;
        for(DishShop dishShop : dishShops){
            if(dishShop.getBrandDishId() != null && dishShop.getBrandDishId().equals(brandDishId)){
                return dishShop;
            }
        }
        return null;
    }
    /**
     * 判断积分是否满足条件、有效
     */
    public boolean isIntegralEnable(){
            // Checks, in order, that the member's level allows exchange (isExchangeCash of 0),
            // that any cap is not below one exchange unit, that the member holds at least one unit
            // of points, and that the order amount reaches one unit of cash. On success the rights
            // are stored for later calculations.
            if(!CustomerManager.getInstance().isLogin()){
                return false;
            }
        boolean result = false;
        Customer member = CustomerManager.getInstance().getLoginCustomer();
        CrmCustomerLevelRights crmCustomerLevelRights = CrmCustomerLevelRights.query(
                CustomerManager.getInstance().getLoginCustomer().getLevelId());

        if(crmCustomerLevelRights != null && crmCustomerLevelRights.getIsExchangeCash() == 0){

            //1.是否满足最低可抵现积分
            int exchangeIntegralValue = crmCustomerLevelRights.getExchangeIntegralValue();
            // With limitType 2 the level caps spendable points at limitIntegral; a cap of 50 with
            // an exchange unit of 100 points cannot buy anything, so the check fails.
            if(crmCustomerLevelRights.getLimitType() == 2){
                int limitIntegral = crmCustomerLevelRights.getLimitIntegral();
                if(limitIntegral < exchangeIntegralValue){
                    return result;
                }
            }
            //2.满足是否有积分
            if(member.getIntegral() != 0 && member.getIntegral() >= exchangeIntegralValue){

                //3.积分值 与 订单的金额 是否满足
                int exchangeCashValue = crmCustomerLevelRights.getExchangeCashValue();
                // intValue truncates, so an order amount of 0.9 counts as 0 and fails the non-zero
                // test.
                int price = TradeManager.getInstance().getTradeNotIntegralPrice().intValue();
                if(price != 0 && price >= exchangeCashValue){
                    result = true;
                    this.crmCustomerLevelRights = crmCustomerLevelRights;
                }
            }
        }
        return result;
    }

    /**
     * 获取可抵现积分 与 抵现金额
     */
    public int[] getExchangeIntegralAndCash(){
        // The default form honours the integral checkbox.
        return getExchangeIntegralAndCash(false);
    }

    /**
     * ignoreCheck 为 true 时不判断是否已勾选积分抵现
     */
    public int[] getExchangeIntegralAndCash(boolean ignoreCheck){
        // Returns {points, cash}, both rounded down to whole exchange units, or {0,0} when points
        // cannot be used, are not selected (unless ignoreCheck is true) or no rights are stored.
        // isIntegralEnable runs first, so the stored rights match the current member and order.
        if (!isIntegralEnable()){
            return new int[]{0,0};
        }
        if (!ignoreCheck&&!isIntegralCheck()){
            return new int[]{0,0};
        }

        if(crmCustomerLevelRights == null) return new int[] {0,0};

        //抵现积分 exchangeIntegralValue : 抵现现金 exchangeCashValue
        int exchangeIntegralValue = crmCustomerLevelRights.getExchangeIntegralValue();
        int exchangeCashValue = crmCustomerLevelRights.getExchangeCashValue();
        int integral = CustomerManager.getInstance().getLoginCustomer().getIntegral();//现有积分
        int price = TradeManager.getInstance().getTradeNotIntegralPrice().intValue();//应抵现金额
        if(crmCustomerLevelRights.getLimitType() == 2){
            int limit = crmCustomerLevelRights.getLimitIntegral();//最大可抵积分

            // Points needed to cover the order: with 100 points per 1 of cash and an amount of 37,
            // p = 37 / 1 × 100 = 3700. All divisions are integer, so remainders are dropped.
            int p = price/exchangeCashValue*exchangeIntegralValue;
            if(p <= integral){
                if(p <= limit){
                    // Within both the balance and the cap, so the whole amount is covered.
                    return new int[]{p,price/exchangeCashValue*exchangeCashValue};
                }else{
                    int s = limit/exchangeIntegralValue*exchangeCashValue;
                    return new int[]{limit/exchangeIntegralValue*exchangeIntegralValue,s};
                }
            }else{
                // The balance is too small, so spend what it allows within the cap: with 550
                // points and a limit of 300, 300 points buy 3.
                if(integral <= limit){
                    int s = integral/exchangeIntegralValue*exchangeCashValue;
                    return new int[]{integral/exchangeIntegralValue*exchangeIntegralValue,s};
                }else{
                    int s = limit/exchangeIntegralValue*exchangeCashValue;
                    return new int[]{limit/exchangeIntegralValue*exchangeIntegralValue,s};
                }
            }

        }else{
            // No cap: cover the order, or failing that spend the balance rounded down, so 550
            // points buy 5 for 500 points.
            int p = price/exchangeCashValue*exchangeIntegralValue;
            if(p <= integral){
                return new int[]{p,price/exchangeCashValue*exchangeCashValue};
            }else{
                int s = integral/exchangeIntegralValue*exchangeCashValue;
                return new int[]{integral/exchangeIntegralValue*exchangeIntegralValue,s};
            }
        }
    }

    public boolean isIntegralCheck() {
        return integralCheck;
    }

    public void setIntegralCheck(boolean integralCheck) {
        this.integralCheck = integralCheck;
    }

    /**
     * Returns {enabled, disabled} counts from the stored enable flags without re-evaluating them,
     * so it reflects the last isCouponEnable pass.
     */
    public int[] getCouponsNumber() {
        if(coupons.size() == 0)  return     new int[] {0,0};

        int enable = 0;
        for(Coupon coupon:coupons){
            if(coupon.isEnable()){
                enable++;
            }
        }
        return new int[]{enable,coupons.size() - enable};
    }


    /**
     * 再次校验
     */
    public List<Coupon> checkCouponEnable(List<Coupon> tradeCoupons) {
        // Re-evaluates each given coupon, leaves it checked only if it is still enabled, and
        // returns those. The coupon objects are the shared ones, so their check and enable flags
        // change for every caller.
        List<Coupon> list = new ArrayList<>();
        if(tradeCoupons == null || tradeCoupons.size() == 0) return list;

        for(Coupon tmp : tradeCoupons){
            tmp.setCheck(false);
            if(isCouponEnable(tmp)){
                tmp.setCheck(true);
                list.add(tmp);
            }
        }

        return list;
    }

    public boolean isAllCouponEnable(){
        // True when at least one coupon is usable; false for an empty list. The loop does not stop
        // early, so every coupon's enable flag is refreshed.
        if(coupons.size() == 0) return false;
        boolean result = false;
        for(Coupon coupon:coupons){
            if(isCouponEnable(coupon)){
                result = true;
            }
        }
        return result;
    }

    /**
     * Dish-gift coupons are judged by their dish, all others by the order amount; the outcome is
     * also stored on the coupon.
     */
    public boolean isCouponEnable(Coupon coupon){
        boolean result;
        if(coupon.getCouponType() == 3){
            BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
            if(1 == giftType.intValue()){
                result = isCouponDishEnable(coupon);
                coupon.setEnable(result);
            }else{
                result = isCouponTradeEnable(coupon);
                coupon.setEnable(result);
            }
        }else{
            result = isCouponTradeEnable(coupon);
            coupon.setEnable(result);
        }
        return result;
    }

    private  boolean isCouponDishEnable(Coupon coupon) {
        boolean result = false;
        // Needs a cart line that could be the gift, a threshold met by the cart's selected dishes
        // plus the trade total plus the per-person surcharge, and enough gift lines for every
        // checked coupon on the same dish.
        float fullValue = coupon.getFullValue();
        TradeItem tradeItem = checkGiftDishItem(coupon);
        if(tradeItem != null){
            //总金额 = 购物车金额 + 交易总金额 + 人数附加费
            BigDecimal price = SelectedDishManager.getInstance().totalPriceOfCart();
            BigDecimal price2 = TradeManager.getInstance().getTradeTotalPrice();
            BigDecimal price4=TradeManager.getInstance().getPersonExtraAllPrice();
            price  = price.add(price2).add(price4);
            if(price.compareTo(new BigDecimal(fullValue)) >= 0){
                result = isCouponDishCanCheck(coupon);
            }
        }
        return result;
    }

    private  boolean isCouponTradeEnable(Coupon coupon) {
        // Compares the threshold with the base from getSubtractSKUPrice, which also rebuilds the
        // gift claims. A fullValue of 100 against a base of 166 passes; against 90 it fails.
        float fullValue = coupon.getFullValue();
        BigDecimal price = getSubtractSKUPrice();
        return price.compareTo(new BigDecimal(fullValue)) >= 0 ;
    }

    /**
     * True only for type 3 with giftType 1, the same test getCheckList uses to put dish-gift
     * coupons first.
     */
    public boolean isCouponDish(Coupon coupon){
        if(coupon.getCouponType() == 3){
            BigDecimal giftType = getRuleValueFrom(coupon,"giftType");
            if(1 == giftType.intValue()){
                return true;
            }
        }
        return false;
    }

    //获取已选中的同一菜品的菜品券
    private List<Coupon> getCheckCouponDishList(Coupon coupon){
        // Returns null when the coupon has no dish; otherwise the checked coupons whose first dish
        // has the same dish id, which can include this coupon itself.
        List<Coupon> couponList = null;
        if(coupon.getCoupDishBeanList() == null || coupon.getCoupDishBeanList().size() == 0) return  couponList;
        Coupon.CouponDish couponDish = coupon.getCoupDishBeanList().get(0);

        couponList = new ArrayList<>();
        List<Coupon> checkList = getCheckList();
        for(Coupon couponTmp : checkList){
            if(couponTmp.getCoupDishBeanList() == null || couponTmp.getCoupDishBeanList().size() == 0) continue;
            Coupon.CouponDish couponDishTmp = couponTmp.getCoupDishBeanList().get(0);
            if(couponDishTmp.getDishId() == couponDish.getDishId()){
                couponList.add(couponTmp);
            }
        }


        return couponList;
    }



    /**
     * 赠菜券，实时计算，若当前卷是赠菜券，判断该类优惠券所享受的菜是否满足状态
     */
    public boolean isCouponDishCanCheck(Coupon coupon){
        // Counts the cart lines for the coupon's dish that have an unchanged price and a quantity
        // of at least one, each line counting once whatever its quantity, and compares that with
        // the dishNum total of every other checked coupon for that dish plus this one.
        boolean result = false;
        if(!isCouponDish(coupon)) return result;

        List<TradeItem> list =  getTradeItemForCoupon(coupon);
        if(list.isEmpty()) return result;

        BigDecimal tradeDishTotal = BigDecimal.ZERO;
        for(TradeItem tradeItem : list){
            if(tradeItem.getQuantity().compareTo(BigDecimal.ONE) >= 0){
                tradeDishTotal = tradeDishTotal.add(BigDecimal.ONE);
            }
        }

        //校验多个赠送券是否冲突( 赠品数量不满足所有优惠券 )
        List<Coupon> couponList = getCheckCouponDishList(coupon);
        BigDecimal couponDishTotal = BigDecimal.ZERO;
        for(Coupon couponTmp : couponList){
            // Skips this coupon if it is already checked, so its dishNum is added only once below.
            // Two qualifying lines, one other checked coupon with dishNum 1 and this one with
            // dishNum 1 give 2 ≥ 2, so it passes; a third such coupon would need 3.
            if(couponTmp.getId() != coupon.getId()){
                Coupon.CouponDish dishDict = couponTmp.getCoupDishBeanList().get(0);
                couponDishTotal = couponDishTotal.add(new BigDecimal(dishDict.getDishNum()));
            }
        }
        couponDishTotal = couponDishTotal.add(new BigDecimal(coupon.getCoupDishBeanList().get(0).getDishNum()));
        result = tradeDishTotal.compareTo(couponDishTotal) >= 0;
        return result;
    }

    /**
     * 重新计算同一菜品的未选中赠菜券是否可用
     */
    public  void resetCouponDishStatus(Coupon coupon){
        // After the given coupon is checked or unchecked, re-tests the unchecked coupons for the
        // same dish so their enable flags match how many gift lines remain; checked coupons keep
        // their flags.
        if(coupon.getCoupDishBeanList() == null || coupon.getCoupDishBeanList().size() == 0) return;
        Coupon.CouponDish couponDish = coupon.getCoupDishBeanList().get(0);

        for(Coupon couponTmp: coupons){
            if(couponTmp.isCheck()) continue;
            if(couponTmp.getCoupDishBeanList() == null || couponTmp.getCoupDishBeanList().size() == 0) continue;
            Coupon.CouponDish couponDishTmp = couponTmp.getCoupDishBeanList().get(0);
            if(couponDishTmp.getDishId() == couponDish.getDishId()){
                if(isCouponDishCanCheck(couponTmp)){
                    couponTmp.setEnable(true);
                }else{
                    couponTmp.setEnable(false);
                }
            }
        }
    }

    /**
     * Re-tests every non-dish coupon against the current base; a coupon that no longer qualifies
     * is also unchecked. The base is recomputed for each coupon, which resets and rebuilds the
     * gift claims each time.
     */
    public void resetCouponTradeStatus(){
        for(Coupon couponTmp: coupons){
            if(isCouponDish(couponTmp)) continue;
            float fullValue = couponTmp.getFullValue();
            BigDecimal price = getSubtractSKUPrice();
            if(price.compareTo(new BigDecimal(fullValue)) >= 0){
                couponTmp.setEnable(true);
            }else{
                couponTmp.setEnable(false);
                couponTmp.setCheck(false);
            }
        }
    }

    /**
     * Collects every valid cart line with the coupon dish's SKU whose price has not been changed.
     * Quantity is not checked here, and an unknown dish gives an empty list.
     */
    public List<TradeItem> getTradeItemForCoupon(Coupon couponDict){
        List<TradeItem> result = new ArrayList<>();
        if(couponDict.getCoupDishBeanList() == null || couponDict.getCoupDishBeanList().size() == 0) return result;
        Coupon.CouponDish dishDict = couponDict.getCoupDishBeanList().get(0);
        DishShop dishShop = getDishShopById(dishDict.getDishId());
        if(dishShop != null){
            List<PropertyStringTradeItem> tradeItemList = TradeManager.getInstance().getValidDishFunctionData();
            for(PropertyStringTradeItem psti : tradeItemList){
                TradeItem tradeItem = psti.getTradeItem();
                if(tradeItem.getSkuUuid().equals(dishShop.getUuid()) && !tradeItem.isPriceChanged()){
                    result.add(tradeItem);
                }
            }
        }
        return result;
    }
    
    /**
     * Selects the given coupon and unchecks every other non-dish coupon, so through this path at
     * most one cash-off, discount, full-reduction or non-dish gift coupon stays checked; dish-gift
     * coupons keep their state.
     */
    public void checkCouponTrade(Coupon coupon){
        for(int i = 0; i < coupons.size(); i++){
            Coupon couponTmp = coupons.get(i);

            if(isCouponDish(couponTmp)) continue;

            if(couponTmp.getId() == coupon.getId()) continue;

            couponTmp.setCheck(false);
        }
        
        coupon.setCheck(true);

    }

    /**
     * Unchecks all loaded coupons without touching their enable flags or the trade item claims.
     */
    public void setAllCroupCheckFalse() {
        for (Coupon couponTemp : coupons) {
            couponTemp.setCheck(false);
        }
    }
}
