/*
 * Realm-stored record holding a modality id, a status string and a disabled date. idModality can
 * only be written and disabled has no accessor, so outside code reads just id and status.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;
import java.util.Date;

public class ModalityAthleteEntity extends RealmObject {

    private Long id;
    private Long idModality;
    private String status;
    private Date disabled;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdModality(Long idModality) {
        this.idModality = idModality;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
