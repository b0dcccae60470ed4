/*
 * Realm-stored training day with an id, a name and an optional second name.
 * DiaTreinoListViewAdapter joins them as "name - nameAux" for a row title and leaves the suffix
 * off when nameAux is null.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;

public class DayTrain extends RealmObject {

    private Long id;
    private String name;
    private String nameAux;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAux() {
        return nameAux;
    }

    public void setNameAux(String nameAux) {
        this.nameAux = nameAux;
    }
}
