package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TableReq;

/**
 * Asks for the tables and table areas changed since the given cursors.
 * Same shape as TableReq; each part has its own cursor type name.
 */
public class TableAndAreaReq extends TableReq {

    public static class Table extends TableReq.TableAreaReq {
    }

    public static class TableArea extends TableReq.TableAreaReq {
    }
}
