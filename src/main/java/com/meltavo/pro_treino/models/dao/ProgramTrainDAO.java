/*
 * Adds nothing to GenericDAO: the constructor only passes the Context up.
 */
package com.meltavo.pro_treino.models.dao;

import android.content.Context;

public class ProgramTrainDAO extends GenericDAO {

    public ProgramTrainDAO(Context context) {
        super(context);
    }
}
