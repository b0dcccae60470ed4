package com.meltavo.pro_treino.models.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import java.util.Date;

/**
 * Realm-stored training program: name, start and finish dates, status, validity type, an execution
 * cap, its ordered DayTrain list and its PersonalTrainer. start can be written but not read.
 * lastDayTrain, validityType and personalTrainer have only getters, so their values come from the
 * object's loader. maxExecution is a boxed Integer and may be null.
 */
public class ProgramTrain extends RealmObject {

    private Long id;
    private String name;
    private Date start;
    private Date finish;
    private String status;
    private String lastDayTrain;
    private String validityType;
    private Integer maxExecution;
    /**
     * RealmList is ordered, so a day picked by its index stays the same day between reads.
     */
    private RealmList<DayTrain> daysTrain;
    private PersonalTrainer personalTrainer;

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

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getFinish() {
        return finish;
    }

    public void setFinish(Date finish) {
        this.finish = finish;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastDayTrain() {
        return lastDayTrain;
    }

    public String getValidityType() {
        return validityType;
    }

    public Integer getMaxExecution() {
        return maxExecution;
    }

    public void setMaxExecution(Integer maxExecution) {
        this.maxExecution = maxExecution;
    }

    public RealmList<DayTrain> getDaysTrain() {
        return daysTrain;
    }

    public void setDaysTrain(RealmList<DayTrain> daysTrain) {
        this.daysTrain = daysTrain;
    }

    public PersonalTrainer getPersonalTrainer() {
        return personalTrainer;
    }
}
