/*
 * Holds the closed-shop reasons found under a "list" key; the list is null until something fills
 * it.
 */
package com.evroro.pgapp.entities;

import java.util.List;

/**
 * GetTableReason's answer.
 */
public class ReasonsResponse {
    private List<Reason> list;

    public List<Reason> getList() {
        return list;
    }
}
