/*
 * Realm-stored physical evaluation: when it was done, a validity date, a seen flag, who evaluated
 * and the linked Anamnesis. AvaliacoesListViewAdapter shows the evaluator and the evaluation date
 * in each row. toString feeds the evaluator to list filtering. validate and visto can only be
 * written here.
 */
package com.meltavo.pro_treino.models.entities;

import io.realm.RealmObject;
import java.util.Date;

public class BodyState extends RealmObject {

    private Long id;
    private Date dateEvaluation;
    private Date validate;
    private Boolean visto;
    private String evaluator;
    private Anamnesis anamnesis;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDateEvaluation() {
        return dateEvaluation;
    }

    public void setValidate(Date validate) {
        this.validate = validate;
    }

    public void setVisto(Boolean visto) {
        this.visto = visto;
    }

    public String getEvaluator() {
        return evaluator;
    }

    public void setEvaluator(String evaluator) {
        this.evaluator = evaluator;
    }

    public Anamnesis getAnamnesis() {
        return anamnesis;
    }

    public void setAnamnesis(Anamnesis anamnesis) {
        this.anamnesis = anamnesis;
    }

    /** What the list search (ArrayAdapter's filter) matches. */
    @Override
    public String toString() {
        // An empty string for a null evaluator keeps the filter's lowercase comparison from
        // hitting null.
        return evaluator != null ? evaluator : "";
    }
}
