/*
 * Realm-stored athlete record that ties a name and gender to an Academy and a PersonalTrainer.
 * Gender, academy and trainer have getters only. Their values come from the object's loader, such
 * as Gson rebuilding the logged User JSON with its nested athlete.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;

public class Athlete extends RealmObject {

    private Long id;
    private String name;
    private String gender;
    private Academy academy;
    private PersonalTrainer personal;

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

    public String getGender() {
        return gender;
    }

    public Academy getAcademy() {
        return academy;
    }

    public PersonalTrainer getPersonal() {
        return personal;
    }
}
