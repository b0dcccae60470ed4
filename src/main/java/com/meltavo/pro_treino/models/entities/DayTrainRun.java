/*
 * Realm-stored record of one finished session: the DayTrain done and when it finished.
 * HistoricoListViewAdapter shows toString as the row's name and finish as a dd/MM/yyyy date.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;
import java.util.Date;

public class DayTrainRun extends RealmObject {

    private Long id;
    private DayTrain dayTrain;
    private Date finish;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DayTrain getDayTrain() {
        return dayTrain;
    }

    public void setDayTrain(DayTrain dayTrain) {
        this.dayTrain = dayTrain;
    }

    public Date getFinish() {
        return finish;
    }

    public void setFinish(Date finish) {
        this.finish = finish;
    }

    /** What the list search (ArrayAdapter's filter) matches. */
    @Override
    public String toString() {
        // With no dayTrain linked this gives "", so that history row shows a blank name.
        return dayTrain != null ? dayTrain.getName() : "";
    }
}
