/*
 * Builds one Gson from EnumTypes and round-trips a trade item through it, checking that enum
 * fields and enum-keyed map entries are written as numbers and read back as the same constants. It
 * then parses three replies and checks that ResponseObject.isOk judges each one.
 */
package com.eldalin.onkioskfsr.util;

import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Enums are numbers in JSON (also as map keys), and replies are judged by ResponseObject.isOk.
 */
@RunWith(RobolectricTestRunner.class)
public class EnumTypesTest {

    /**
     * Both tests share this instance, so the enum handling applies to writing and reading alike.
     */
    private final Gson gson = EnumTypes.gsonBuilder().create();

    @Test
    public void tradeItemCopyKeepsEnumNumbersAndMemberLevelKeys() {
        SingleTradeItem item = new SingleTradeItem();
        item.setSaleType(SaleType.WEIGHING);
        item.setQuantity(new BigDecimal("1.5"));
        MemberSpecial special = new MemberSpecial();
        special.setMemberPrice(8f);
        // Keying the map by an enum makes the key itself go through the enum conversion, not only
        // field values.
        item.getMemberSpecialHashMap().put(MemberLevelEnum.SENIOR, special);

        // the copy SelectedDishManager.createTradeItemsAndProperties makes before an order is sent
        String json = gson.toJson(item);
        assertTrue(json, json.contains("\"saleType\":1"));
        // The test expects the SENIOR key as the string "3", since JSON object keys are always
        // strings.
        assertTrue(json, json.contains("\"memberSpecialHashMap\":{\"3\":{"));

        // Reading back must turn those numbers into the same constants, or the copy would lose its
        // sale type and member price.
        SingleTradeItem copy = gson.fromJson(json, SingleTradeItem.class);
        assertEquals(SaleType.WEIGHING, copy.getSaleType());
        assertEquals(8f, copy.getMemberSpecialHashMap().get(MemberLevelEnum.SENIOR).getMemberPrice(), 0f);
    }

    @Test
    public void isOkOnOkErrorAndNullReplies() {
        ResponseObject<String> ok = gson.fromJson("{\"statusCode\":1000,\"content\":\"x\"}",
                OpsRequest.getContentResponseType(String.class));
        ResponseObject<String> error = gson.fromJson("{\"statusCode\":1001,\"message\":\"bad\"}",
                OpsRequest.getContentResponseType(String.class));
        // Gson returns null for empty input rather than throwing.
        ResponseObject<String> none = gson.fromJson("", OpsRequest.getContentResponseType(String.class));

        assertTrue(ResponseObject.isOk(ok));
        assertFalse(ResponseObject.isOk(error));
        assertNull(none);
        // isOk must report a null reply as not ok instead of failing on it.
        assertFalse(ResponseObject.isOk(none));
    }
}
