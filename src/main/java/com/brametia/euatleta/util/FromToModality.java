/*
 * Finds the normal and disabled drawables for a sport name and loads one of them into an ImageView
 * through Picasso.
 */
package com.brametia.euatleta.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.text.Normalizer;

public class FromToModality {

    Context mContext;

    public int idImage = 0;
    public int idImageDisable = 0;

    public FromToModality(String modalidade, Context context) {

        mContext = context;

        // strip accents so the name matches a drawable resource name
        modalidade = Normalizer.normalize(modalidade, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        // getIdentifier returns 0 when no drawable has that name; for "natação" the lookups are
        // ic_natacao and ic_disabled_natacao, and letter case is not changed.
        idImage = mContext.getResources().getIdentifier("ic_" + modalidade, "drawable", mContext.getPackageName());
        idImageDisable = mContext.getResources().getIdentifier("ic_disabled_" + modalidade, "drawable", mContext.getPackageName());

    }

    public void putImageElement(ImageView destino, boolean hasToDisable) {

        // Both ids must resolve; if either is 0, nothing is loaded, the view keeps its current
        // image and both ids are logged.
        if (idImage != 0 && idImageDisable != 0) {
            if (hasToDisable) {
                Picasso.with(mContext).load(idImageDisable).into(destino);
            }else{
                Picasso.with(mContext).load(idImage).into(destino);
            }
        }
        else {
            Log.d("Colocando imagem na tela", "Erro ao instanciar imagem na tela. ID da Imagem gerado = " + idImage);
            Log.d("Colocando imagem na tela", "Erro ao instanciar imagem desativada na tela. ID da Imagem desativada gerado = " + idImageDisable);
        }
    }

}
