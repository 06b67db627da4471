/*
 * Feeds a diary list with a timeline of mixed entries (activities, weight changes and gaps without
 * activity) held in one untyped list. getView picks a row layout from each entry's runtime type
 * and hands the inflated row to a mount method. It also passes two neighbour checks: isSameDay,
 * which compares the entry with the one directly above it, and isLastItem. The mount methods hide
 * the date labels and show a point on the line for later entries of the same day. They also swap
 * the downward line for an upper segment on the final row.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.ChangeWeight;
import com.brametia.euatleta.model.Interval;
import com.litesuits.android.log.Log;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.DateTime;

public class DiarioAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Mixed list of Atividade, ChangeWeight and Interval objects in display order; isSameDay
     * compares each entry with the one directly above it, and an entry of any other type renders
     * as an empty View.
     */
    List data;
    LayoutInflater inflater;

    public DiarioAdapter(List data, Context context) {
        this.data = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and each call inflates a new row, since the list mixes several
        // row layouts and a recycled row could be of the wrong kind.
        View rowView = null;
        if (getItem(position) instanceof Atividade) {
            Atividade at = (Atividade) getItem(position);
            // An activity with an event id gets the event layout, whose name label is filled only
            // when a name exists; any other activity uses the plain summary row.
            if (at.getIdEvento() != null) {
                //eh evento
                rowView = inflater.inflate(R.layout.evento_atividade_row, null);
                if (at.getNomeEvento() != null) {
                    TextView tvNomeEvento = (TextView) rowView.findViewById(R.id.nomeEvento);
                    tvNomeEvento.setText(at.getNomeEvento());
                }

                return mountActivityView(rowView, at, isSameDay(position), isLastItem(position));
            } else {
                //eh só atividade
                rowView = inflater.inflate(R.layout.resumo_atividade_row, null);
                return mountActivityView(rowView, at, isSameDay(position), isLastItem(position));

            }
        } else if (getItem(position) instanceof ChangeWeight) {
            rowView = inflater.inflate(R.layout.diario_change_weight_row, null);
            return mountChangeWeightView(rowView, (ChangeWeight) getItem(position), isSameDay(position), isLastItem(position));
        } else if (getItem(position) instanceof Interval) {
            rowView = inflater.inflate(R.layout.diario_interval_row, null);
            return mountIntervalView(rowView, (Interval) getItem(position));
        }

        // Entries of any other type still yield a View, so the list never receives null.
        return new View(mContext);
    }

    /**
     * Fills an activity row with the timeline date and lines, modality icon, duration, distance,
     * pace, calories and an optional thumbnail. Pace, calories and distance fall back to "--.--"
     * when absent or zero.
     */
    private View mountActivityView(View v, Atividade at, boolean isSameDay, boolean isLastItem) {

        TextView tvDayOfMonth = (TextView) v.findViewById(R.id.tvDayOfMonth);
        TextView tvMonthOfYear = (TextView) v.findViewById(R.id.tvMonthOfYear);
        View vlinePoint = v.findViewById(R.id.vlinePoint);
        View vline = v.findViewById(R.id.vline);
        View vlineUpper = v.findViewById(R.id.vlineUpper);
        // A later entry of the same day hides the date labels and shows the point instead.
        // Otherwise the day of month and the upper-cased short month name of the default locale
        // are written, so the fifth of a month shows "5" above the month abbreviation.
        if (isSameDay) {
            vline.setVisibility(View.VISIBLE);
            tvDayOfMonth.setVisibility(View.GONE);
            tvMonthOfYear.setVisibility(View.GONE);
            vlinePoint.setVisibility(View.VISIBLE);
        } else {
            tvDayOfMonth.setText(String.valueOf(new DateTime(at.getDate().getTime()).getDayOfMonth()));
            tvMonthOfYear.setText(new DateTime(at.getDate().getTime()).toString("MMM").toUpperCase());
            vline.setVisibility(View.VISIBLE);
            tvDayOfMonth.setVisibility(View.VISIBLE);
            tvMonthOfYear.setVisibility(View.VISIBLE);
            vlinePoint.setVisibility(View.GONE);
        }
        // Runs after the day check and overrides the vline visibility set there: the last row ends
        // the timeline by hiding the line below and drawing only the upper segment.
        if (isLastItem) {
            vline.setVisibility(View.GONE);
            vlineUpper.setVisibility(View.VISIBLE);
        } else {
            vline.setVisibility(View.VISIBLE);
            vlineUpper.setVisibility(View.GONE);
        }

        ImageView ivModalidade = (ImageView) v.findViewById(R.id.ivModalidade);

        if (at.getModalidade() != null) {
            // The drawable is looked up by a name built as "ic_" plus the modality value; a null
            // modality leaves the layout's own image.
            int icCat = mContext.getResources().getIdentifier("ic_" + at.getModalidade(), "drawable", mContext.getPackageName());
            ivModalidade.setImageDrawable(mContext.getResources().getDrawable(icCat));
        }
        TextView tvTempo = (TextView) v.findViewById(R.id.tvTempo);
        TextView tvDistancia = (TextView) v.findViewById(R.id.tvDistancia);
        TextView tvPace = (TextView) v.findViewById(R.id.tvPace);
        TextView tvCalorias = (TextView) v.findViewById(R.id.tvCalorias);

        tvTempo.setText(durationAsString(at.getDuration()));

        // Distance is divided by 1000 for km, and "#.##" drops trailing zeros. Any text longer
        // than 2 characters is cut to whole hundreds of meters, so 5234 gives "5.23" and shows
        // "5.2 km", 12345 shows "12.3 km" and 500 gives "0.5 km". A zero distance formats as "0",
        // which is too short for the cut, so it falls through to the placeholder check.
        DecimalFormat df = new DecimalFormat("#.##");
        if (df.format(at.getDistance() / 1000f).length() > 2) {
            tvDistancia.setText(df.format(Math.floor(at.getDistance() / 100f) / 10) + " km");
        } else if (at.getDistance() == 0) {
            tvDistancia.setText("--.--");
        } else {
            tvDistancia.setText(df.format(at.getDistance() / 1000f) + " km");
        }
        // A null pace and the zero pace "0'00''" both show the placeholder.
        if (at.getPaceFormatado() != null) {
            if (at.getPaceFormatado().equals("0'00''")) {
                tvPace.setText("--.--");
            } else {
                tvPace.setText(at.getPaceFormatado());
            }
        } else {
            tvPace.setText("--.--");
        }

        // Calories are divided by 1000.0 and printed as a double, so 350000 shows "350.0 kcal".
        if (at.getCalories() == 0) {
            tvCalorias.setText("--.--");
        } else {
            tvCalorias.setText(at.getCalories() / 1000.0 + " kcal");
        }


        Log.d("", "thumb = " + at.getThumb());
        // The thumbnail view is shown unless the 269x67 entry is an empty string, so a null entry
        // also passes. The image then loaded is the 415x150 entry, and Picasso scales it to fit
        // the view only when that URL is non-null and non-empty.
        if (!"".equals(at.getThumb().get("269x67"))) {
            v.findViewById(R.id.ivThumb).setVisibility(View.VISIBLE);

            String thumb = at.getThumb().get("415x150");
            ImageView ivThumb = (ImageView) v.findViewById(R.id.ivThumb);
            Log.d("", "path = " + ivThumb);
            Log.d("", "thumb = " + thumb);
            //checa se nao esta nulo e nao esta vazio.
            if (ivThumb != null && thumb != null && !thumb.isEmpty())
                Picasso.with(mContext).load(thumb).fit().into(ivThumb);
        }


        Util.overrideFonts(v.getContext(), v);
        return v;
    }

    /**
     * Weight-change row: it uses the same date and line rules as an activity row. It adds the gain
     * or loss with the final weight, and the previous measurement date as day and short month when
     * one exists.
     */
    private View mountChangeWeightView(View v, ChangeWeight weight, boolean isSameDay, boolean isLastItem) {
        TextView tvDayOfMonth = (TextView) v.findViewById(R.id.tvDayOfMonth);
        TextView tvMonthOfYear = (TextView) v.findViewById(R.id.tvMonthOfYear);
        View vlinePoint = v.findViewById(R.id.vlinePoint);
        View vline = v.findViewById(R.id.vline);
        View vlineUpper = v.findViewById(R.id.vlineUpper);
        if (isSameDay) {
            vline.setVisibility(View.VISIBLE);
            tvDayOfMonth.setVisibility(View.GONE);
            tvMonthOfYear.setVisibility(View.GONE);
            vlinePoint.setVisibility(View.VISIBLE);
        } else {
            tvDayOfMonth.setText(String.valueOf(new DateTime(weight.getDate().getTime()).getDayOfMonth()));
            tvMonthOfYear.setText(new DateTime(weight.getDate().getTime()).toString("MMM").toUpperCase());
            vline.setVisibility(View.VISIBLE);
            tvDayOfMonth.setVisibility(View.VISIBLE);
            tvMonthOfYear.setVisibility(View.VISIBLE);
            vlinePoint.setVisibility(View.GONE);
        }

        if (isLastItem) {
            vline.setVisibility(View.GONE);
            vlineUpper.setVisibility(View.VISIBLE);
        } else {
            vline.setVisibility(View.VISIBLE);
            vlineUpper.setVisibility(View.GONE);
        }
        TextView tvWeight = (TextView) v.findViewById(R.id.tvWeight);
        TextView tvLastDate = (TextView) v.findViewById(R.id.tvLastDate);

        tvWeight.setText(weightVariance(weight.getVar(), weight.getWeight()));
        if (weight.getLastDate() != null)
            tvLastDate.setText("Medição anterior: " + new DateTime(weight.getLastDate().getTime()).toString("dd/MMM"));

        Util.overrideFonts(v.getContext(), v);
        return v;
    }

    /**
     * Gap row: shows only the count of days without activity, worded by interval().
     */
    private View mountIntervalView(View v, Interval in) {

        TextView tvInterval = (TextView) v.findViewById(R.id.tvInterval);

        tvInterval.setText(interval(in.getDays()));
        Util.overrideFonts(v.getContext(), v);
        return v;
    }

    /**
     * True only when the entry and the one above it are each an Atividade or ChangeWeight and
     * their dates share day of month and month; the year is not compared. Position 0 and an
     * Interval on either side always give false. Dates are read through DateTime in the default
     * time zone.
     */
    private boolean isSameDay(int position) {
        boolean same = false;
        if (position != 0) {
            Object obAtual = getItem(position);
            Object obAnterior = getItem(position - 1);

            if (obAtual instanceof Atividade) {
                if (obAnterior instanceof Atividade) {
                    Atividade atAtual = (Atividade) obAtual;
                    Atividade atAnterior = (Atividade) obAnterior;
                    DateTime dtAtual = new DateTime(atAtual.getDate().getTime());
                    DateTime dtAnterior = new DateTime(atAnterior.getDate().getTime());
                    if (dtAtual.getDayOfMonth() == dtAnterior.getDayOfMonth() && dtAtual.getMonthOfYear() == dtAnterior.getMonthOfYear())
                        return true;
                } else if (obAnterior instanceof ChangeWeight) {
                    Atividade atAtual = (Atividade) obAtual;
                    ChangeWeight atAnterior = (ChangeWeight) obAnterior;
                    DateTime dtAtual = new DateTime(atAtual.getDate().getTime());
                    DateTime dtAnterior = new DateTime(atAnterior.getDate().getTime());
                    if (dtAtual.getDayOfMonth() == dtAnterior.getDayOfMonth() && dtAtual.getMonthOfYear() == dtAnterior.getMonthOfYear())
                        return true;
                } else if (obAnterior instanceof Interval) {
                }

            } else if (obAtual instanceof ChangeWeight) {
                if (obAnterior instanceof Atividade) {
                    ChangeWeight atAtual = (ChangeWeight) obAtual;
                    Atividade atAnterior = (Atividade) obAnterior;
                    DateTime dtAtual = new DateTime(atAtual.getDate().getTime());
                    DateTime dtAnterior = new DateTime(atAnterior.getDate().getTime());
                    if (dtAtual.getDayOfMonth() == dtAnterior.getDayOfMonth() && dtAtual.getMonthOfYear() == dtAnterior.getMonthOfYear())
                        return true;
                } else if (obAnterior instanceof ChangeWeight) {
                    ChangeWeight atAtual = (ChangeWeight) obAtual;
                    ChangeWeight atAnterior = (ChangeWeight) obAnterior;
                    DateTime dtAtual = new DateTime(atAtual.getDate().getTime());
                    DateTime dtAnterior = new DateTime(atAnterior.getDate().getTime());
                    if (dtAtual.getDayOfMonth() == dtAnterior.getDayOfMonth() && dtAtual.getMonthOfYear() == dtAnterior.getMonthOfYear())
                        return true;
                } else if (obAnterior instanceof Interval) {
                }


            } else if (obAtual instanceof Interval) {
            }
        }
        return same;
    }

    private boolean isLastItem(int position) {
        return (position == getCount() - 1);
    }

    /**
     * Both values are divided by 1000 and shown as kg. A positive variance counts as gained; zero
     * or negative counts as lost after its sign is flipped. For variance -1500 and weight 72300
     * the text is "1.5kg perdidos! Peso final 72.3kg", with the default locale's separators.
     */
    private String weightVariance(int variance, int weight) {
        StringBuffer sb = new StringBuffer();
        String status = "";

        if (variance > 0) {
            status = " ganhos!";
        } else {
            status = " perdidos!";
            variance = variance * -1;
        }

        DecimalFormat df = new DecimalFormat("#,###.##");
        sb.append(df.format((float) variance / 1000f) + "kg");
        sb.append(status);

        sb.append(" Peso final ");
        sb.append(df.format((float) weight / 1000f) + "kg");
        return sb.toString();
    }

    /**
     * Only counts above one take the plural, so 0 and 1 both read "dia"; 3 gives "3 dias sem
     * atividades".
     */
    private String interval(int days) {
        StringBuffer sb = new StringBuffer();
        sb.append(days);
        if (days > 1) {
            sb.append(" dias sem atividades");
        } else {
            sb.append(" dia sem atividades");
        }
        return sb.toString();
    }

    /**
     * Splits a seconds value into zero-padded hours, minutes and seconds, dropping fractions. For
     * 3725.8 this gives 1 hour; the remaining 125.8 is cast to 125 and divided by 60 for 2
     * minutes; what is left truncates to 5 seconds. The result is "01'02'05''", and hours past 99
     * print all their digits.
     */
    private String durationAsString(double seconds) {
        int hours = (int) ((seconds) / 3600);
        int minutes = (int) ((seconds) - hours * 3600) / 60;
        int secs = (int) ((seconds) - hours * 3600 - minutes * 60);

        String hh = hours < 10 ? "0" + hours : "" + hours;
        String mm = minutes < 10 ? "0" + minutes : "" + minutes;
        String ss = secs < 10 ? "0" + secs : "" + secs;

        return hh + "'" + mm + "'" + ss + "''";
    }
}
