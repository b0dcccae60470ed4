/*
 * Checks the phone input mask on an EditText typed one character at a time, and the DateUtils day
 * bounds, which change the given Calendar in place and return that same object.
 */
package com.meltavo.pro_treino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void phoneMaskAsTyped() {
        EditText telefone = new EditText(RuntimeEnvironment.getApplication());
        telefone.addTextChangedListener(MaskEditUtil.mask(telefone, "(##) #####-####"));
        // The letters a and x are dropped, and the 13 digits fill the 11 slots of the mask as 11
        // 98765 4321, so the trailing 99 never appears.
        for (char c : "11a9x8765432199".toCharArray()) {
            telefone.append(String.valueOf(c));
        }
        assertEquals("(11) 98765-4321", telefone.getText().toString());
        assertEquals(15, telefone.getSelectionStart());
        // Deleting the last digit keeps the literal mask characters before it.
        telefone.getText().delete(14, 15);
        assertEquals("(11) 98765-432", telefone.getText().toString());
    }

    @Test
    public void dayBounds() {
        SimpleDateFormat formato = new SimpleDateFormat("dd HH:mm:ss.SSS");
        Calendar c = Calendar.getInstance();
        String dia = new SimpleDateFormat("dd").format(c.getTime());
        assertSame(c, DateUtils.getInstance().ajustaDataIni(c));
        assertEquals(dia + " 00:00:00.000", formato.format(c.getTime()));
        assertSame(c, DateUtils.getInstance().ajustaDataFim(c));
        assertEquals(dia + " 23:59:59.999", formato.format(c.getTime()));
    }
}
