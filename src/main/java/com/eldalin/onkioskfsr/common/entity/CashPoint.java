/*
 * Serializable print target with an id, a name and a local selected flag.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.io.Serializable;

/**
 * 收银点（打印目标）；按 id 判断相等，selected 为本地是否选中
 */
public class CashPoint implements Serializable {

    private Long id;

    private String name;

    private boolean selected;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CashPoint)) {
            return false;
        }
        CashPoint other = (CashPoint) o;
        // Only id counts: name and selected are ignored, and two points with null ids are equal,
        // so list lookups match regardless of selection.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
