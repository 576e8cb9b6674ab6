/*
 * Holds the photo types found under a "list" key; the list is null until something fills it.
 */
package com.evroro.pgapp.entities;

import java.util.List;

/**
 * GetTableTypeOfShoot's answer.
 */
public class TypeShootResponse {
    private List<TypeOfShoots> list;

    public List<TypeOfShoots> getList() {
        return list;
    }
}
