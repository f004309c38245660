/*
 * Fills list rows from PdfListPojo items, reusing each inflated row through a ViewHolder stored
 * under the view_recycle_tag key. Title, subtitle and date appear only when their text is
 * non-empty. Items of type "pages" show a download label and a copy icon, and tapping the download
 * area opens the file URL through a chooser and reports the title to the parent. Other items show
 * the configured category image with right padding. Every item must be a PdfListPojo and the
 * parent fragment must implement IPdfPageModule.
 */
package com.elnobex.app.modules.smartphone.pdf.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.pdf.IPdfPageModule;
import com.elnobex.app.modules.smartphone.pdf.pojo.PdfListPojo;
import com.elnobex.app.ui.core.library.BaseViewHolder;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;
import com.elnobex.app.ui.core.library.calendar.CalendarUtility;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.utils.compatibility.ViewUtils;
import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

public class PdfListAdapter<T extends ListPojo> extends ArrayAdapter<ListPojo> {

    /**
     * The constructor fills this through RoboGuice before any row is built.
     */
    @Inject
    private LayoutInflater mInflater;

    private Context mContext;
 
    private BaseFragment mParent;
 
    private int mImage;

    /**
     * Applied to the title, subtitle and date of every shown row.
     */
    public int mTextColor;

    private int listItemId;

    /**
     * Used to build the background selector of each row when it is first inflated.
     */
    private int mStatePressedColor;

    /**
     * listItemId is both the resource handed to ArrayAdapter and the layout inflated for each row.
     */
    public PdfListAdapter(Context context, int textColor, int statePressedColor, int listItemId, List<ListPojo> lista, BaseFragment parent, int image) {
        super(context, listItemId, lista);
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        mContext = context;
        mTextColor = textColor;
        this.listItemId = listItemId;
        mImage = image;
        mParent = parent;
        mStatePressedColor = statePressedColor;
    }

    /**
     * Il metodo viene chiamato ogni volta che bisogna riprodurre un elemento
     * nella lista {@link ListView} che utilizza {@link ArrayAdapter }
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListPojo item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            // New rows are built only here, so recycled rows keep the background set below and
            // their cached holder.
            convertView = mInflater.inflate(listItemId, null);
            ViewUtils.setBackgroundCompat(convertView, ViewUtils.getBGSelector(mStatePressedColor));
            holder = new ViewHolder() ;
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.downloadLabel = (TextView) convertView.findViewById(R.id.pdf_download_label);
            holder.downloadWrapper=(RelativeLayout) convertView.findViewById(R.id.download_wrapper);
            convertView.setTag(R.string.view_recycle_tag, holder);
        } else {
            holder =  (ViewHolder) convertView.getTag(R.string.view_recycle_tag);
        }
        // A ListPojo of any other class throws ClassCastException here.
        final PdfListPojo pdfItem = (PdfListPojo) item;
        
        // Each field sets its visibility in both branches, so a recycled row never keeps an old
        // item's text or state.
        if (pdfItem.title!=null && pdfItem.title.length()>0) {
            holder.title.setText(pdfItem.title);
            holder.title.setTextColor(mTextColor);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (pdfItem.subtitle!=null && pdfItem.subtitle.length()>0) {
            holder.subtitle.setText(pdfItem.subtitle);
            holder.subtitle.setTextColor(mTextColor);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }


        if (pdfItem.timestamp!=null && pdfItem.timestamp.length()>0) {
            // The timestamp is turned into a date shown as day, full month name and four-digit
            // year.
            String calendarString=CalendarUtility.getDateString(CalendarUtility.getDateFromTimestamp(pdfItem.timestamp), "dd MMMM yyyy");
            Ln.d("@@@TIMESTAMP");
            holder.date.setText(calendarString);
            holder.date.setTextColor(mTextColor);
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
            Ln.d("@@@NO TIMESTAMP");
        }
        
        
        
        // Padding is reset to zero first because only non-file rows add padding, and a recycled
        // row would otherwise keep its old 15 dp.
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setPadding(0, 0, 0, 0);
        if (pdfItem.type.equals("pages")){
            holder.downloadLabel.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageResource(R.drawable.img_copy);
            holder.downloadWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfByIntent(pdfItem);
                }
            });
        } else {
            holder.downloadLabel.setVisibility(View.GONE);
            // Clearing the listener stops a recycled file row from opening the previous item's
            // file.
            holder.downloadWrapper.setOnClickListener(null);
            int padding = ConvertDimesion.dpToPx(15, mContext.getResources());
            holder.thumbnail.setPadding(0, 0, padding, 0);
            holder.thumbnail.setImageResource(mImage);
        }
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.reset();
        return convertView;
    }

    /**
     * Does nothing when fileUrl is null or empty; otherwise it starts a chooser for an ACTION_VIEW
     * intent on the URL and then reports the title through the parent.
     */
    protected void openPdfByIntent(PdfListPojo item) {
        if (item.fileUrl!=null && !"".equals(item.fileUrl)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(item.fileUrl);
            intent.setData(uri);
            mContext.startActivity(Intent.createChooser(intent, null));
            ((IPdfPageModule)mParent).onItemDownload(item.title);
        }
    }

    /**
     * Modo ottimizzato per non dover tutte le volte recuperare l'id delle view della lista.
     */
    private static class ViewHolder extends BaseViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public TextView subtitle;
        public TextView date;
        public TextView downloadLabel;
        public RelativeLayout downloadWrapper;
    }
 
}
