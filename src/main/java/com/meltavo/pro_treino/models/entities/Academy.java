/*
 * Realm-stored record with an id, a name and a schedule flag. The flag has a getter but no setter,
 * so its value comes from whatever loads the object.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;

public class Academy extends RealmObject {

    private Long id;
    private String name;
    /**
     * Boxed Boolean, so it is null when never filled; unboxing it without a check would throw.
     */
    private Boolean enableSchedule;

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

    public Boolean getEnableSchedule() {
        return enableSchedule;
    }
}
