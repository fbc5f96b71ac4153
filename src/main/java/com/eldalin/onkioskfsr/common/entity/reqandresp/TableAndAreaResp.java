package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.Tables;

import java.util.List;

/**
 * Tables and table areas changed since the cursors of TableAndAreaReq.
 */
public class TableAndAreaResp {
    private List<TableArea> tableAreas;
    private List<Tables> tables;

    public List<TableArea> getTableAreas() {
        return tableAreas;
    }

    public List<Tables> getTables() {
        return tables;
    }
}
