/*
 * Returns a TextWatcher bound to one EditText. After every edit it strips the text to digits,
 * formats them and writes the result back with the cursor at the end, keeping the pre-edit text
 * and a reentrancy flag between callbacks.
 */
package com.brametia.euatleta.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Distance input mask: keeps the typed digits as grouped metres, "#,###,###" plus "m" (the format
 * the distance field starts with). Deleting the unit or a separator deletes the last digit.
 */
public class Mask {

	public static TextWatcher mask(final EditText editText) {
		return new TextWatcher() {
			// setText below fires this watcher again; while this flag is set, the nested call
			// returns at once instead of reformatting forever.
			private boolean atualizando;
			private String anterior = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				anterior = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (atualizando) {
					return;
				}
				String digitos = s.toString().replaceAll("[^\\d]", "");
				// Only a unit or separator was removed: take the last digit with it.
				if (s.length() < anterior.length() && digitos.equals(anterior.replaceAll("[^\\d]", ""))
						&& digitos.length() > 0) {
					digitos = digitos.substring(0, digitos.length() - 1);
				}
				// With no digit left the field shows its zero, "0m".
				String texto = new DecimalFormat("#,###,###").format(digitos.length() == 0 ? 0
						: Long.parseLong(digitos)) + "m";
				atualizando = true;
				editText.setText(texto);
				// Moving the cursor to the end makes further typing append digits.
				editText.setSelection(texto.length());
				atualizando = false;
			}
		};
	}
}
