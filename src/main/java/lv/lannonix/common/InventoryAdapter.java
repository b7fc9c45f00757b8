/*
 * Binds InventoryDataModel rows to inventory_row_item views, showing row number, barcode, product
 * name and amount. getView inflates a row only when no recycled view is offered and caches its
 * TextViews in a ViewHolder on the view's tag. It animates each bound row in a direction picked by
 * comparing its position with lastPosition.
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

public class InventoryAdapter extends ArrayAdapter<InventoryDataModel> {

    /**
     * The list given to the superclass constructor; rows are read through getItem.
     */
    private ArrayList<InventoryDataModel> dataSet;
    Context mContext;

    /**
     * One instance per inflated row; it holds the looked-up TextViews so rebinding a recycled view
     * only sets text.
     */
    private static class ViewHolder {
        TextView txtRowNumber;
        TextView txtBarcode;
        TextView txtProductName;
        TextView txtProductAmount;
    }

    public InventoryAdapter(ArrayList<InventoryDataModel> data, Context context) {
        super(context, R.layout.inventory_row_item, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Starts at -1 so that position 0 counts as a move down the list and gets up_from_bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        InventoryDataModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.inventory_row_item, parent, false);
            viewHolder.txtRowNumber = convertView.findViewById(R.id.textRowNumber);
            viewHolder.txtBarcode = convertView.findViewById(R.id.textBarcode);
            viewHolder.txtProductName = convertView.findViewById(R.id.textProductName);
            viewHolder.txtProductAmount = convertView.findViewById(R.id.textProductAmount);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view comes from the inflate branch above, which set this tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Scrolling back, e.g. binding position 2 after 6, picks down_from_top; the animation
        // restarts every time a row is bound.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        // All four values are Strings, so setText treats them as text rather than as resource ids.
        viewHolder.txtRowNumber.setText(dataModel.getRowNumber());
        viewHolder.txtBarcode.setText(dataModel.getBarcode());
        viewHolder.txtProductName.setText(dataModel.getProductName());
        viewHolder.txtProductAmount.setText(dataModel.getProductAmount());

        // Return the completed view to render on screen
        return convertView;
    }

}
