/*
 * Realm-stored app user: id, name, photo bytes and the linked Athlete. SharedPreferencesUtil saves
 * the logged user as JSON through NetworkCall.GSON, nested athlete included, and rebuilds it from
 * that JSON on read.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;

public class User extends RealmObject {

    private Long id;
    private String name;
    private byte[] photo;
    private Athlete athlete;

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

    public byte[] getPhoto() {
        return photo;
    }

    public Athlete getAthlete() {
        return athlete;
    }
}
