/*
 * Checks how cart lines, combos, the cart and member specials compute amounts and quantities, and
 * how a loaded trade detail is split per combo. Entities are built from JSON text rather than
 * setters, so only the fields each case reads are set. Most cases work on local objects; the cart
 * case goes through the singleton cart, which the @Before step empties first. The last case parses
 * a server-shaped detail and formats it with TradeManager.
 */
package com.eldalin.onkioskfsr.trade;

import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTemplet;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTempletDetail;
import com.eldalin.onkioskfsr.common.entity.enums.DishFreeFlag;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;
import com.eldalin.onkioskfsr.util.EnumTypes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Amounts and quantities of cart lines: extras, weighed dishes, combos, cart totals and member prices; and the
 * per-combo quantities of a loaded trade detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAmountsTest {

    /**
     * The same Gson builds every entity from JSON, including the list types read through TypeToken
     * in the member-price case.
     */
    private final Gson gson = EnumTypes.gsonBuilder().create();
    /**
     * The cart is a singleton, so lines left by one test would reach the next test unless
     * emptyCart runs first.
     */
    private final SelectedDishManager cart = SelectedDishManager.getInstance();

    /**
     * The id is also used as brandDishId, and "u" + id becomes the uuid, which is why the member
     * test looks up "u1". The price is pasted into the JSON unquoted, so it must be a number
     * literal. These tests use saleType 1 for a weighed dish and 2 for a portion dish.
     */
    private DishShop dish(long id, String price, int saleType) {
        return gson.fromJson("{\"id\":" + id + ",\"uuid\":\"u" + id + "\",\"brandDishId\":" + id + ",\"name\":\"d" + id
                + "\",\"type\":0,\"saleType\":" + saleType + ",\"marketPrice\":" + price
                + ",\"dishIncreaseUnit\":1,\"stepNum\":1,\"isDiscountAll\":1,\"validTime\":\"00:00:00\",\"unvalidTime\":\"00:00:00\"}",
                DishShop.class);
    }

    /**
     * Builds a dish at 10 with one property repriced at +3 and one feed dish at 2. The expected
     * totals in the extras test are built from these numbers.
     */
    private SingleTradeItem lineWithExtras(int saleType, String quantity) {
        SingleTradeItem item = (SingleTradeItem) dish(1, "10", saleType).formatTradeItem();
        item.setQuantity(new BigDecimal(quantity));
        item.addDishProperty(gson.fromJson("{\"uuid\":\"p1\",\"propertyKind\":1,\"propertyTypeId\":1,\"reprice\":3}",
                DishProperty.class));
        item.addFeed(dish(2, "2", 2));
        return item;
    }

    /**
     * Runs before each test, because the singleton cart keeps its lines across tests in the same
     * JVM.
     */
    @Before
    public void emptyCart() {
        cart.clear();
    }

    /**
     * compareTo is used instead of equals so that results with different scales (30 vs 30.00)
     * still match.
     */
    @Test
    public void extrasCountPerPortionButOncePerWeighedDish() {
        // (property 3 + feed 2) x 2 portions + 10 x 2
        assertEquals(0, new BigDecimal("30").compareTo(lineWithExtras(2, "2").recalcPrice()));
        // property 3 x 1.5 weight + feed 2 once + 10 x 1.5
        assertEquals(0, new BigDecimal("21.5").compareTo(lineWithExtras(1, "1.5").recalcPrice()));

        // The sub-item's 30 already includes its own quantity of 2. The combo adds its price of 5
        // and then multiplies by its own quantity.
        ComboTradeItem combo = new ComboTradeItem();
        combo.setPrice(new BigDecimal("5"));
        combo.setQuantity(new BigDecimal("2"));
        combo.addSingleTradeItem(lineWithExtras(2, "2"));
        // (sub-item 30 + own price 5) x 2
        assertEquals(0, new BigDecimal("70").compareTo(combo.recalcPrice()));
    }

    /**
     * Covers two orders of dish 1 merging into one line of quantity 2, and the weighed dish
     * counting as 1 toward the item count. The total is 10 x 2 + 20 x 1.5 = 50.
     */
    @Test
    public void cartMergesSameDishCountsWeighedOnceAndSkipsFree() {
        cart.addOrEditTradeItem(dish(1, "10", 2).formatTradeItem());
        cart.addOrEditTradeItem(dish(1, "10", 2).formatTradeItem());
        DishTradeItem weighed = dish(3, "20", 1).formatTradeItem();
        weighed.setQuantity(new BigDecimal("1.5"));
        cart.addOrEditTradeItem(weighed);

        assertEquals(2, cart.getSelectedItems().size());
        assertEquals(3, cart.totalNumOfCart());
        assertEquals(0, new BigDecimal("50").compareTo(cart.totalPriceOfCart()));

        // The flag is set on the object already in the cart, and the total drops to the 20 of dish
        // 1. So the cart total reads the live line, not a copy made when the line was added.
        weighed.setIsFree(DishFreeFlag.YES);
        assertEquals(0, new BigDecimal("20").compareTo(cart.totalPriceOfCart()));

        DishTradeItem line = cart.getSelectedItems().get(0);
        cart.descNumOfTradeItem(line);
        cart.descNumOfTradeItem(line);
        // at the increase unit the line leaves the cart
        assertEquals(1, cart.getSelectedItems().size());
    }

    /**
     * Only level 100 has dish-level rights, so exactly one special is built, stored under JUNIOR.
     * Its price follows price type 1 (a discount rate), and carry rule 3 applies to the result.
     */
    @Test
    public void memberPricesFollowLevelRightsAndCarryRule() {
        List<CustomerLevel> levels = gson.fromJson("[{\"id\":100,\"level\":1},{\"id\":101,\"level\":2}]",
                new TypeToken<List<CustomerLevel>>() { }.getType());
        // level 2's rights are a whole-order discount (isDiscount 1): no dish special for it
        List<CrmCustomerLevelRights> rights = gson.fromJson("[{\"customerLevelId\":100,\"priceTempletId\":200,"
                + "\"isDiscount\":0,\"carryBitRule\":3},{\"customerLevelId\":101,\"priceTempletId\":200,\"isDiscount\":1}]",
                new TypeToken<List<CrmCustomerLevelRights>>() { }.getType());
        List<MemberPriceTemplet> templets = gson.fromJson("[{\"id\":200,\"priceType\":1}]",
                new TypeToken<List<MemberPriceTemplet>>() { }.getType());
        List<MemberPriceTempletDetail> details = gson.fromJson("[{\"priceTempletId\":200,\"brandDishId\":1,"
                + "\"discount\":8.5}]", new TypeToken<List<MemberPriceTempletDetail>>() { }.getType());
        DishShop dishShop = dish(1, "19.9", 2);

        MemberSpecial.initMemberSpecial(levels, rights, templets, details, Collections.singletonList(dishShop));

        assertEquals(1, dishShop.getMemberSpecialHashMap().size());
        MemberSpecial special = dishShop.getMemberSpecialHashMap().get(MemberLevelEnum.JUNIOR);
        // The dish cache keys specials by dish uuid, here "u1" from the dish helper.
        assertTrue(DishCache.getInstance().getCacheMemberSpecial().get("u1").contains(special));
        // 85%: 19.9 - 2.985 (kept to 2.99) = 16.91
        assertEquals(new BigDecimal("16.91"), special.toPrivilegesPrice(dishShop));

        DishTradeItem item = dishShop.formatTradeItem();
        item.setQuantity(new BigDecimal("2"));
        // The privilege amount is the saving per portion times the quantity: (19.9 − 16.91) x 2 =
        // 5.98.
        assertEquals(0, new BigDecimal("5.98").compareTo(cart.getPrivilegePriceByLocalItem(special, item)));

        // a fixed member price is cut to cents by carry rule 3 (drop)
        special.setPriceType(2);
        special.setMemberPrice(12.345f);
        assertEquals(new BigDecimal("12.34"), special.toPrivilegesPrice(dishShop));
        // a two-decimal price is taken as written, not as its float value 19.8999…
        special.setMemberPrice(19.9f);
        assertEquals(new BigDecimal("19.90"), special.toPrivilegesPrice(dishShop));
    }

    /**
     * Quantities in a loaded detail are totals over all combo orders. Formatting divides each
     * child quantity by the parent combo's quantity.
     */
    @Test
    public void tradeDetailSplitsComboLinesPerCombo() {
        // a combo ordered 3 times, without a memo: a weighed sub-item of 1.5 in all, with a feed of 1.00
        TradeDetailResp detail = gson.fromJson("{\"tradeItems\":["
                + "{\"id\":1,\"uuid\":\"c\",\"skuName\":\"c\",\"type\":1,\"saleType\":2,\"quantity\":3},"
                + "{\"id\":2,\"uuid\":\"s\",\"parentUuid\":\"c\",\"skuName\":\"s\",\"type\":0,\"saleType\":1,"
                + "\"quantity\":1.5,\"tradeMemo\":\"\"},"
                + "{\"id\":3,\"uuid\":\"f\",\"parentUuid\":\"s\",\"skuName\":\"f\",\"type\":2,\"saleType\":2,"
                + "\"quantity\":1.00}],\"tradeItemProperties\":[]}", TradeDetailResp.class);

        List<PropertyStringTradeItem> lines = TradeManager.getInstance().formatItems(detail);

        // The sub-item and the feed nest under the combo through parentUuid, so only the combo is
        // a top-level line.
        assertEquals(1, lines.size());
        // No properties and an empty memo give an empty property string.
        assertEquals("", lines.get(0).getPropertyString());
        PropertyStringTradeItem sub = lines.get(0).getSonItems().get(0);
        // equals is strict about scale here: 1.5 / 3 must come out as exactly 0.5.
        assertEquals(new BigDecimal("0.5"), sub.getTradeItem().getQuantity());
        assertEquals(new BigDecimal("0.34"), sub.getFeeds().get(0).getQuantity()); // 1.00 / 3, rounded up
    }
}
