/*
 * Adapts cart entries for a RecyclerView, one row per entry with its printer model and toner
 * colour. The constructor merges the entries that have an ASIN and those that do not into one
 * list, ASIN entries first, and every position indexes that merged list. Each new row takes its
 * height from the "SuppliesAdopterHeight" preference written by CSPrinterSuppliesAdopter and
 * stores the height it used under "SuppliesAdopterCartHeight". Rows with an ASIN are drawn in
 * black and the rest in dim grey.
 */
package com.pi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pi.app.cart.CartModel;
import com.pi.app.print.R;
import com.pi.core.CSMediator;

import java.util.ArrayList;
import java.util.List;

public class CSPrinterSuppliesCartAdopter extends RecyclerView.Adapter<CSPrinterSuppliesCartAdopter.MyViewHolder> {
    List<CartModel> PrinterList, withASINPrinterList, withoutASINPrinterList;
    public Context _context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView modelname, tonerColor, activeLeadCount;

        public MyViewHolder(View view) {
            super(view);
            modelname = (TextView) view.findViewById(R.id.printerModel);
            tonerColor = (TextView) view.findViewById(R.id.tonerColor);
            activeLeadCount = (TextView) view.findViewById(R.id.activeLeadCount);

        }
    }


    public CSPrinterSuppliesCartAdopter(List<CartModel> withASINPrinterList,  List<CartModel> withOutASINPrinterList, Context context) {
        this.withASINPrinterList = withASINPrinterList;
        this.withoutASINPrinterList = withOutASINPrinterList;
        // The merged list is built once here, so adding or removing entries in either source list
        // later does not change this adapter. For example, with 2 ASIN entries and 3 without,
        // positions 0 and 1 are the ASIN ones and positions 2 to 4 are the rest.
        PrinterList = new ArrayList<>();
        PrinterList.addAll(this.withASINPrinterList);
        PrinterList.addAll(withoutASINPrinterList);
        this._context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pi_printer_supplies_cart_adopter_view, parent, false);
        // The row's own measured height serves when no supplies height has been stored yet.
        itemView.measure(0, 0);
        int height = itemView.getMeasuredHeight();
        int Reheight = CSMediator.getSharedPreferences().getInt("SuppliesAdopterHeight", height);
        // The cast holds because inflating with the parent gives the view layout params generated
        // by the RecyclerView. The height is set once per holder, when it is created, and not
        // again on bind.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.height = Reheight;
        CSMediator.getSharedPreferences().edit().putInt("SuppliesAdopterCartHeight", Reheight).commit();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CartModel PrinterInfo = PrinterList.get(position);
        holder.modelname.setText(PrinterInfo.getModel());
        // Toner codes LevelC, LevelM, LevelY, LevelK and LevelTricolor map to localized colour
        // names. Any other code sets no text here.
        if (PrinterInfo.getTonerColor().equals("LevelC")) {
            holder.tonerColor.setText(_context.getText(R.string.CS_STRING_CYAN));
        } else if (PrinterInfo.getTonerColor().equals("LevelM")) {
            holder.tonerColor.setText(_context.getText(R.string.CS_STRING_MAGENTA));
        } else if (PrinterInfo.getTonerColor().equals("LevelY")) {
            holder.tonerColor.setText(_context.getText(R.string.CS_STRING_YELLOW));
        } else if (PrinterInfo.getTonerColor().equals("LevelK")) {
            holder.tonerColor.setText(_context.getText(R.string.CS_STRING_BLACK));
        } else if (PrinterInfo.getTonerColor().equals("LevelTricolor")) {
            holder.tonerColor.setText(_context.getText(R.string.CS_STRING_TRI_COLOR));
        }
        // The ASIN flag is a string, so only the exact value "true" gives black text. Anything
        // else, including "TRUE", gives grey.
        if(PrinterInfo.getIsASINAvailable().equals("true")) {
            holder.modelname.setTextColor(Color.parseColor("#000000"));
            holder.tonerColor.setTextColor(Color.parseColor("#000000"));
        } else{
            holder.modelname.setTextColor(Color.parseColor("#696969"));
            holder.tonerColor.setTextColor(Color.parseColor("#696969"));
        }
    }

    @Override
    public int getItemCount() {
        return PrinterList.size();
    }
}
