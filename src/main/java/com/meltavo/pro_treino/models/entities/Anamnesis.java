/*
 * Realm-stored record with an id and a main goal; the goal can be written but has no getter here.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;

public class Anamnesis extends RealmObject {

    private Long id;
    private String mainGoal;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMainGoal(String mainGoal) {
        this.mainGoal = mainGoal;
    }
}
