/*
 * Binds a list of DocumentDataModel rows to document_row_item views, showing document type,
 * client, sub-client and row count. getView inflates a row only when no recycled view is offered
 * and keeps its TextViews in a ViewHolder on the view's tag. It also animates each bound row in a
 * direction chosen by comparing its position with lastPosition.
 */
package lv.lannonix.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lv.lannonix.lisinventory.R;

public class DocumentAdapter extends ArrayAdapter<DocumentDataModel> {

    /**
     * The same list that was passed to the superclass constructor; getItem reads rows through
     * ArrayAdapter.
     */
    private ArrayList<DocumentDataModel> dataSet;
    Context mContext;

    /**
     * Caches the four TextViews of one row so a recycled view skips findViewById; it is stored
     * with setTag and read back with getTag.
     */
    private static class ViewHolder {
        TextView txtDocumentType;
        TextView txtClientName;
        TextView txtSubClientName;
        TextView txtRowCount;
    }

    public DocumentAdapter(ArrayList<DocumentDataModel> data, Context context) {
        super(context, R.layout.document_row_item, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Position of the last row bound; it starts at -1 so the first row, position 0, counts as a
     * move down the list.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DocumentDataModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.document_row_item, parent, false);
            viewHolder.txtDocumentType = convertView.findViewById(R.id.textDocType);
            viewHolder.txtClientName = convertView.findViewById(R.id.textClient);
            viewHolder.txtSubClientName = convertView.findViewById(R.id.textSubClient);
            viewHolder.txtRowCount = convertView.findViewById(R.id.textRowCount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row past the last bound one, e.g. 5 after 4, uses up_from_bottom; an earlier one, e.g.
        // 3 after 5, uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtDocumentType.setText(dataModel.getDocumentType());
        viewHolder.txtClientName.setText(dataModel.getClientName());
        viewHolder.txtSubClientName.setText(dataModel.getSubClientName());
        // getRowCount returns a String, so setText shows it as text; an int here would be looked
        // up as a string resource id.
        viewHolder.txtRowCount.setText(dataModel.getRowCount());
        // Return the completed view to render on screen
        return convertView;
    }

}
