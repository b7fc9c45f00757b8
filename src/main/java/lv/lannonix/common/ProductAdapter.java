/*
 * Feeds a list widget with product rows, each showing code, barcode, name, group and price, and
 * lets the list be narrowed by a barcode prefix. getView draws entries of dataSet and reuses row
 * views through a ViewHolder kept in the view's tag. The Filter swaps dataSet for a subset and
 * calls notifyDataSetChanged so the list redraws. From the first filtering on, the full list is
 * kept in originalValues, and every later filter, including an empty query, works from that
 * snapshot.
 */
package lv.lannonix.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import lv.lannonix.lisinventory.R;

public class ProductAdapter  extends BaseAdapter implements Filterable {

    /**
     * Position of the last row drawn. getView compares against it to choose the slide-in
     * direction. Starting at -1 makes the first row count as moving downward.
     */
    private int lastPosition = -1;
    private Context mContext;

    private ArrayList<ProductDataModel> dataSet;
    /**
     * Stays null until the first performFiltering call, then holds a copy of dataSet taken at that
     * moment.
     */
    private ArrayList<ProductDataModel> originalValues;

    /**
     * Set by performFiltering: true after a non-empty query, false after an empty or null one.
     */
    public boolean isFiltered;

    public ProductAdapter(ArrayList<ProductDataModel> data, Context context) {
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        try {
            // Any exception here, such as one from a null list, is printed and reported as zero
            // rows.
            return dataSet.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return dataSet.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index within the current list, so after filtering the same product can
        // get a different id.
        return position;
    }

    private static class ViewHolder {
        TextView txtProductCode;
        TextView txtBarcode;
        TextView txtProductName;
        TextView txtProductGroup;
        TextView txtProductPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductDataModel dataModel = dataSet.get(position);

        // view lookup cache stored in tag
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.product_row_item, parent, false);
            viewHolder.txtProductCode = convertView.findViewById(R.id.textProductCode);
            viewHolder.txtBarcode = convertView.findViewById(R.id.textBarcode);
            viewHolder.txtProductName = convertView.findViewById(R.id.textProductName);
            viewHolder.txtProductGroup = convertView.findViewById(R.id.textProductGroup);
            viewHolder.txtProductPrice = convertView.findViewById(R.id.textProductPrice);

            convertView.setTag(viewHolder);
        } else {
            // A reused view already carries its ViewHolder, so the findViewById lookups run only
            // once per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows past the last one drawn slide up from the bottom, and rows before it slide down
        // from the top. For example, drawing row 5 after row 4 uses up_from_bottom, and then
        // drawing row 3 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        // A price of exactly 0 shows as an empty cell. TextFileWorker.getProducts also stores 0
        // for a missing or unparseable price.
        String finalProductPrice = dataModel.getProductPrice() == 0 ? "" : String.valueOf(dataModel.getProductPrice());

        viewHolder.txtProductCode.setText(dataModel.getProductCode());
        viewHolder.txtBarcode.setText(dataModel.getBarcode());
        viewHolder.txtProductName.setText(dataModel.getProductName());
        viewHolder.txtProductGroup.setText(dataModel.getProductGroup());
        viewHolder.txtProductPrice.setText(finalProductPrice);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. Replacing dataSet is what makes
                // getCount and getView show the subset.
                dataSet = (ArrayList<ProductDataModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ProductDataModel> filteredArrList = new ArrayList<ProductDataModel>();
                if (originalValues == null) {
                    originalValues = new ArrayList<ProductDataModel>(dataSet);
                }

                if ((constraint == null) || (constraint.length() == 0)) {
                    isFiltered = false;
                    results.count = originalValues.size();
                    // An empty or null query hands back the snapshot list itself, so dataSet and
                    // originalValues then refer to the same list.
                    results.values = originalValues;
                } else {
                    isFiltered = true;
                    // Matching is a case-insensitive prefix test on the barcode only: the query
                    // "ab" keeps "AB123" but not "XAB".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalValues.size(); i++) {
                        ProductDataModel dataModel = originalValues.get(i);
                        if (dataModel.getBarcode().toLowerCase().startsWith(constraint.toString()))  {
                            filteredArrList.add(dataModel);
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }
}
