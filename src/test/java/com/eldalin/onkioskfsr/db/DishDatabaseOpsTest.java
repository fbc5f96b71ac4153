/*
 * Each test starts from one server page saved in @Before: a combo dish with two children in one
 * valid group, plus two extra charges, one of them invalid. dish builds a dish JSON object from an
 * id, a name and three numeric enum fields. save parses a page with the EnumTypes Gson and commits
 * its content through DinnerSession. A page saved later in a test is added beside the first page's
 * rows, which comboGroupSkipsItsDisabledChild relies on when it reuses Rice.
 */
package com.eldalin.onkioskfsr.db;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.init.DinnerSession;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.EnumTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A dish page from the server (enums as numbers) is saved through the db layer and read back by the
 * raw SQL the app uses (status_flag = 1, sale_type = 2) and by its ORM queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DishDatabaseOpsTest {

    /**
     * All other fields are fixed, statusFlag and enabledFlag 1 among them; uuid and brandDishUuid
     * are the id with a u or b prefix, and sort equals the id.
     */
    private static String dish(long id, String name, int type, int saleType, int clearStatus) {
        return "{\"id\":" + id + ",\"uuid\":\"u" + id + "\",\"brandDishId\":" + id + ",\"brandDishUuid\":\"b" + id
                + "\",\"name\":\"" + name + "\",\"type\":" + type + ",\"saleType\":" + saleType
                + ",\"clearStatus\":" + clearStatus + ",\"statusFlag\":1,\"enabledFlag\":1,\"isSingle\":1,"
                + "\"isDiscountAll\":1,\"isSendOutside\":2,\"marketPrice\":10,\"dishIncreaseUnit\":1,\"stepNum\":1,"
                + "\"maxNum\":99,\"minNum\":1,\"residueTotal\":0,\"residueTotalWechat\":0,\"saleTotal\":0,"
                + "\"saleTotalWechat\":0,\"scene\":\"s\",\"shopIdenty\":1,\"sort\":" + id
                + ",\"validTime\":\"\",\"unvalidTime\":\"\"}";
    }

    private static void save(String json) throws Exception {
        // getContentResponseType supplies the ResponseObject<DishContent> type, so the generic
        // content is parsed into DishContent.
        ResponseObject<DishContent> reply = EnumTypes.gsonBuilder().create()
                .fromJson(json, OpsRequest.getContentResponseType(DishContent.class));
        new DinnerSession().commit(DinnerApplication.getInstance(), reply.getContent());
    }

    @Before
    public void savePage() throws Exception {
        // Combo (type 1) has the children Rice (saleType 2, clearStatus 1) and Fish (saleType 1,
        // clearStatus 2) in group 10; charge 30 has statusFlag 1 and charge 31 has statusFlag 2.
        String json = "{\"statusCode\":1000,\"content\":{"
                + "\"dishShop\":{\"data\":[" + dish(1, "Combo", 1, 2, 1) + "," + dish(2, "Rice", 0, 2, 1) + ","
                + dish(3, "Fish", 0, 1, 2) + "]},"
                + "\"dishSetmealGroup\":{\"data\":[{\"id\":10,\"setmealDishId\":1,\"name\":\"g\",\"statusFlag\":1}]},"
                + "\"dishSetmeal\":{\"data\":["
                + "{\"id\":20,\"dishId\":1,\"childDishId\":2,\"comboDishTypeId\":10,\"isDefault\":1,\"isReplace\":2,"
                + "\"price\":3,\"leastCellNum\":1,\"statusFlag\":1},"
                + "{\"id\":21,\"dishId\":1,\"childDishId\":3,\"comboDishTypeId\":10,\"isDefault\":2,\"isReplace\":2,"
                + "\"price\":4,\"leastCellNum\":1,\"statusFlag\":1}]},"
                + "\"extraCharge\":{\"data\":["
                + "{\"id\":30,\"name\":\"seat\",\"content\":\"2.5\",\"calcWay\":1,\"statusFlag\":1},"
                + "{\"id\":31,\"name\":\"old\",\"content\":\"10\",\"calcWay\":1,\"statusFlag\":2}]}}}";
        save(json);
    }

    @Test
    public void comboChildrenFoundByRawQuery() {
        DishShop combo = new DishShop();
        combo.setBrandDishId(1L);
        // Only the brand dish id is set on the combo before the join query runs; column 2 of each
        // row holds the child's name.
        List<String[]> rows = combo.getSetmealWithJoinSQL();
        // only the unweighed child (sale_type = 2) of the valid group
        assertEquals(1, rows.size());
        assertEquals("Rice", rows.get(0)[2]);

        // Of Rice and Fish, only Fish was saved with clearStatus 2, the value read back as
        // ClearStatus.CLEAR, and its saleType 1 reads back as WEIGHING.
        List<DishShop> sold = DishShop.dishShopByBrandDishIdAndClearStatus(Arrays.asList(2L, 3L), ClearStatus.CLEAR);
        assertEquals(1, sold.size());
        assertEquals("Fish", sold.get(0).getName());
        assertEquals(SaleType.WEIGHING, sold.get(0).getSaleType());
    }

    @Test
    public void comboGroupSkipsItsDisabledChild() throws Exception {
        // Soup is saved with enabledFlag 2 by rewriting its JSON, and group 11 lists Soup and
        // Rice, which is still stored from the @Before page.
        String json = "{\"statusCode\":1000,\"content\":{"
                + "\"dishShop\":{\"data\":[" + dish(4, "Set", 1, 2, 1) + ","
                + dish(5, "Soup", 0, 2, 1).replace("\"enabledFlag\":1", "\"enabledFlag\":2") + "]},"
                + "\"dishSetmealGroup\":{\"data\":[{\"id\":11,\"setmealDishId\":4,\"name\":\"g\",\"statusFlag\":1}]},"
                + "\"dishSetmeal\":{\"data\":["
                + "{\"id\":22,\"dishId\":4,\"childDishId\":5,\"comboDishTypeId\":11,\"isDefault\":2,\"isReplace\":2,"
                + "\"price\":1,\"leastCellNum\":1,\"statusFlag\":1},"
                + "{\"id\":23,\"dishId\":4,\"childDishId\":2,\"comboDishTypeId\":11,\"isDefault\":2,\"isReplace\":2,"
                + "\"price\":3,\"leastCellNum\":1,\"statusFlag\":1}]}}}";
        save(json);
        DishShop set = new DishShop();
        set.setBrandDishId(4L);

        List<DishSetmealGroup> groups = set.getSetMealDishGroupes2();
        assertEquals(1, groups.size());
        // Both set-meal rows are valid, so the one remaining child shows that the disabled dish is
        // the one dropped.
        assertEquals(1, groups.get(0).getDishShopList().size());
        assertEquals("Rice", groups.get(0).getDishShopList().get(0).getName());
    }

    @Test
    public void personExtraChargeSumsValidChargesTimesPeople() {
        TradeLableListResp.TradeLabel label = new TradeLableListResp.TradeLabel();
        label.setTradeId(7L);
        label.setTableId(5L);
        label.setTradePeopleCount(4);
        // A label for 4 people is loaded into the TradeManager singleton before the charges are
        // read.
        TradeManager.getInstance().formatLabelAndrefreshData(label, null);

        // Only charge 30 is valid, so the per-person charge is 2.5 and the total is 4 × 2.5 =
        // 10.00; compareTo ignores scale, while the equals check needs the total at scale 2.
        assertEquals(0, new BigDecimal("2.5").compareTo(TradeManager.getInstance().getPersonCountExtraCharge()));
        assertEquals(new BigDecimal("10.00"), TradeManager.getInstance().getPersonExtraAllPrice());
    }
}
