/*
 * Turns a list of assistant cards into views for an AdapterView. getView maps each item's type
 * string to its index in TYPES, inflates the layout for that index, fills it, and wires its click
 * targets to open other screens. The field mainView holds the view being built, and every private
 * helper writes into it. So each helper only works after getView has inflated the current layout
 * and before getView returns it. Click handlers capture the position and look the item up again
 * when tapped, checking its type before opening a news, place, settings or Facebook screen.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.LocaisInterna;
import com.brametia.euatleta.activity.NoticiaInternaActivity;
import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.AssistenteItem;
import com.brametia.euatleta.model.News;
import com.brametia.euatleta.model.Places;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssistenteAdapter extends BaseAdapter {

    /**
     * Backing list, kept by reference, so later changes to it show up on the next getView. A null
     * entry renders as an empty View.
     */
    private ArrayList<AssistenteItem> itens;
    private Context mContext;

    /**
     * Each adapter keeps an inflater for its own context.
     */
    public LayoutInflater mInflater;
    /**
     * The order is the contract: the switch cases in getView and the type checks in the click
     * handlers use these indexes. Reordering the list shifts every case, and a new type needs a
     * new case.
     */
    private static final List<String> TYPES = Arrays.asList("wellcome", "config", "swipe","news", "places", "competition", "facebook");
    /**
     * Scratch view shared between getView and the helpers. It is overwritten on each getView call.
     */
    View mainView;

    public AssistenteAdapter(Context context, ArrayList<AssistenteItem> itens) {
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public AssistenteItem getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        final AssistenteItem assistenteItem = itens.get(position);

        if (assistenteItem == null)
            view = new View(mContext);
        else{
            // Example: "places" gives 4. A tipo not in the list, including null, gives -1 and
            // falls to default.
            switch (TYPES.indexOf(assistenteItem.getTipo())) {
                case 0:
                    mainView = mInflater.inflate(R.layout.swipe_front_wellcome, null);
                    ((TextView) mainView.findViewById(R.id.assistente_conteudo)).setText(assistenteItem.getMensagem());
                    break;
                case 1:
                    mainView = mInflater.inflate(R.layout.swipe_front_config, null);
                    Picasso.with(mContext).load(R.drawable.ic_assist_config).into(((ImageView) mainView.findViewById(R.id.assistente_image)));
                    ((TextView) mainView.findViewById(R.id.assistente_conteudo)).setText(assistenteItem.getMensagem());
                    setClicableFront(position);
                    break;
                case 2:
                    mainView = mInflater.inflate(R.layout.swipe_front_swipe, null);
                    Picasso.with(mContext).load(R.drawable.ic_assist_swipe).into(((ImageView) mainView.findViewById(R.id.assistente_image)));
                    ((TextView) mainView.findViewById(R.id.assistente_conteudo)).setText(assistenteItem.getMensagem());
                    break;
                case 3:
                    mainView = mInflater.inflate(R.layout.swipe_front_news, null);
                    Picasso.with(mContext).load(assistenteItem.getThumb()).into(((ImageView) mainView.findViewById(R.id.assistente_image)));
                    setClicableFrontPreferences(position, assistenteItem.getNoticia(), itens.get(position).getTitulo());
                    break;
                case 4:
                    mainView = mInflater.inflate(R.layout.swipe_front_places, null);
                    Picasso.with(mContext).load(assistenteItem.getThumb()).into(((ImageView) mainView.findViewById(R.id.assistente_image)));
                    // Only type and uuid are filled on an otherwise empty Places. That is all the
                    // places screen receives through the click handler.
                    Places place = new Places(false, null, null, null, null, null, null,null,false,null,null,null,false, null, null,null, null);
                    place.setType(assistenteItem.getModalidade().getTipo());
                    place.setUuid(assistenteItem.getIdObjeto());
                    setClicableFrontPlaces(position, place);
                    // Runs after the thumbnail load and replaces the background of
                    // assistente_image with the category colour.
                    setCategory(assistenteItem.getModalidade().getTipo());
                    break;
                case 5:
                    // Competition reuses the welcome layout but sets no message. Only the icon and
                    // title from setBasicValues fill it.
                    mainView = mInflater.inflate(R.layout.swipe_front_wellcome, null);
                    break;
                case 6:
                    mainView = mInflater.inflate(R.layout.swipe_front_facebook, null);
                    Picasso.with(mContext).load(R.drawable.ic_facebook).into(((ImageView) mainView.findViewById(R.id.assistente_icone)));
                    ((TextView) mainView.findViewById(R.id.assistente_titulo)).setText(assistenteItem.getTitulo());
                    ((TextView) mainView.findViewById(R.id.assistente_conteudo)).setText(assistenteItem.getMensagem());
                    setClicableFrontFacebook(position);
                    break;
                default:
                    // A type not in TYPES renders like a null item.
                    return new View(mContext);
            }
            // Runs for every listed type, so every layout in the switch must contain assistente_icone
            // and assistente_titulo.
            setBasicValues(assistenteItem.getIcone(),assistenteItem.getTitulo());
            // Fonts are applied after all text is set. The bold override for the title comes
            // second so the general override does not replace it.
            Util.overrideFonts(mainView.getContext(), mainView);
            Util.overrideFontsBold(mainView.getContext(), (TextView) mainView.findViewById(R.id.assistente_titulo));
            view = mainView;
        }

        return view;
    }

    private void setBasicValues(int icone, String titulo) {
        // icone is a drawable resource id, loaded through Picasso like the other images.
        Picasso.with(mContext).load(icone).into(((ImageView) mainView.findViewById(R.id.assistente_icone)));
        ((TextView) mainView.findViewById(R.id.assistente_titulo)).setText(titulo);
    }

    private void setClicableFrontPreferences(final int position, final News news, final String titulo) {
        mainView.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is read again at tap time, not taken from bind time. If the list has
                // changed, the tap does nothing unless the item now at that position is still
                // news.
                if (getItem(position).getTipo().equals(TYPES.get(3))) {
                    Bundle params = new Bundle();
                    params.putSerializable("URL", news.getUrl());
                    params.putSerializable("URL_NEXT", news.getUrlNext());
                    params.putSerializable("ID_NEXT", news.getIdNext());
                    // An empty next title becomes "sem titulo". A null title passes through
                    // unchanged, because "".equals(null) is false.
                    params.putSerializable("TITULO", "".equals(news.getTituloProximaNoticia()) ? "sem titulo" : news.getTituloProximaNoticia());
                    params.putSerializable("ID_NEWS", news.getId());
                    params.putSerializable("TITULO_ATUAL", titulo);
                    Intent intentArticle = new Intent(mContext, NoticiaInternaActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run when mContext is not an
                    // Activity, such as an application context.
                    intentArticle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentArticle.putExtras(params);
                    mContext.startActivity(intentArticle);
                }
            }
        });

        // Settings shortcut. Both the news and places layouts must contain lnPreferencias, or
        // findViewById returns null here.
        mainView.findViewById(R.id.lnPreferencias).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PreferenciasActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
    }

    private void setClicableFrontPlaces(final int position, final Places place) {
        mainView.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getItem(position).getTipo().equals(TYPES.get(4))) {

                    Gson gson = new Gson();

                    Bundle params = new Bundle();
                    // The place travels as a JSON string, so the receiving screen has to parse the
                    // same Places shape.
                    params.putSerializable("place", gson.toJson(place));

                    Intent intentArticle = new Intent(mContext, LocaisInterna.class);
                    intentArticle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentArticle.putExtras(params);
                    mContext.startActivity(intentArticle);
                }
            }
        });

        mainView.findViewById(R.id.lnPreferencias).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PreferenciasActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
    }

    private void setClicableFront(final int position) {
        mainView.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a config card opens settings, checked against the item currently at this
                // position.
                if (getItem(position).getTipo().equals(TYPES.get(1))) {
                    Intent i = new Intent(mContext, PreferenciasActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });
    }

    private void setClicableFrontFacebook(final int position) {
        mainView.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other handlers, this one opens the Facebook screen without checking
                // the item type.
                final Intent intent = new Intent(mContext, ActivityFacebook.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    private void setCategory(String type) {
        // The names are built at runtime. For example, type "x" looks up drawable ic_cat_x and
        // colour cat_x. getIdentifier returns 0 when no resource has that name, so every category
        // type needs both resources named this way.
        int ic_cat = mContext.getResources().getIdentifier("ic_cat_" + type, "drawable", mContext.getPackageName());
        int cat_color = mContext.getResources().getIdentifier("cat_" + type, "color", mContext.getPackageName());


        Picasso.with(mContext).load(ic_cat).into((ImageView) mainView.findViewById(R.id.ic_cat));
        mainView.findViewById(R.id.assistente_image).setBackgroundColor(mContext.getResources().getColor(cat_color));
    }
}
