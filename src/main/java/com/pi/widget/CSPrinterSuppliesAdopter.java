/*
 * Adapts printer toner-level models for a RecyclerView, one row per printer with its model, IP
 * address and a low-toner count badge. Tapping a row records its position and opens
 * CSPrinterTonerLevelsScreen with that row's model. After each bind, the row's measured height is
 * saved in shared preferences under "SuppliesAdopterHeight". CSPrinterSuppliesCartAdopter reads
 * that value as the height of its own rows.
 */
package com.pi.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pi.app.cart.PrinterTonerLevelsModel;
import com.pi.app.print.CSPrinterTonerLevelsScreen;
import com.pi.app.print.R;
import com.pi.core.CSMediator;

import java.util.List;

public class CSPrinterSuppliesAdopter extends RecyclerView.Adapter<CSPrinterSuppliesAdopter.MyViewHolder> {
    List<PrinterTonerLevelsModel> printerInfoList;
    public Context _context;
    /**
     * Holds the last tapped position, or RecyclerView.NO_POSITION until a row is tapped. It is
     * public and is not reset after the next screen opens.
     */
    public int selectedPos = RecyclerView.NO_POSITION;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout myView;
        TextView modelname, printerIp,activeLeadCount;

        public MyViewHolder(View view) {
            super(view);
            modelname = (TextView) view.findViewById(R.id.printerModel);
            printerIp = (TextView) view.findViewById(R.id.printerip);
            activeLeadCount = (TextView) view.findViewById(R.id.activeLeadCount);
            myView = (LinearLayout) view.findViewById(R.id.adopterView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getLayoutPosition gives the row's position in the current layout. That
                    // position picks the model passed to the next screen under the key
                    // "printerInfo".
                    selectedPos = getLayoutPosition();
                    Intent PrinterTonerLevelScreen = new Intent(_context, CSPrinterTonerLevelsScreen.class);
                    PrinterTonerLevelScreen.putExtra("printerInfo",printerInfoList.get(selectedPos));
                    _context.startActivity(PrinterTonerLevelScreen);

                }
            });
        }
    }


    public CSPrinterSuppliesAdopter(List<PrinterTonerLevelsModel> printerInfoList, Context context) {
        this.printerInfoList = printerInfoList;
        this._context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pi_printer_supplies_adopter_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PrinterTonerLevelsModel printerInfo = printerInfoList.get(position);
        holder.modelname.setText(printerInfo.getModel());
        holder.printerIp.setText(printerInfo.getIPAddress());
        holder.activeLeadCount.setText(printerInfo.getLowTonerCount());
        // The badge is hidden only when the count string is exactly "0". Visibility is set in both
        // branches, so a reused holder does not keep the state of its previous row.
        if(printerInfo.getLowTonerCount().equals("0"))
            holder.activeLeadCount.setVisibility(View.GONE);
        else
            holder.activeLeadCount.setVisibility(View.VISIBLE);

        ViewTreeObserver vo2 = holder.myView.getViewTreeObserver();
        // The height is read after layout because the row may not be measured yet at bind time.
        // The listener removes itself on its first call, so each bind writes the height once, and
        // commit writes it synchronously.
        vo2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                holder.myView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = holder.myView.getMeasuredHeight();
                CSMediator.getSharedPreferences().edit().putInt("SuppliesAdopterHeight",height).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return printerInfoList.size();
    }
}
