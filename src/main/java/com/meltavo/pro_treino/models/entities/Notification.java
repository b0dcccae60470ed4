/*
 * Realm-stored notification with a start date, description, status and type, the user it belongs
 * to (by id and name), and three flags. NotificacoesListViewAdapter shows type and description in
 * each row, and toString gives the type to list filtering. enviar can only be written.
 * sincronizado is both written and read. hide has no accessor.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;
import java.util.Date;

public class Notification extends RealmObject {

    private Long id;
    private Date start;
    private String description;
    private String status;
    private String type;
    private Long idUser;
    private String nameUser;
    /**
     * Boxed Booleans: each stays null until set, so readers must not unbox them blindly.
     */
    private Boolean enviar;
    private Boolean sincronizado;
    private Boolean hide;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public void setEnviar(Boolean enviar) {
        this.enviar = enviar;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    /** What the list search (ArrayAdapter's filter) matches. */
    @Override
    public String toString() {
        // A null type becomes "", so the filter's lowercase call on toString never gets null.
        return type != null ? type : "";
    }
}
