/*
 * Turns each invoice into a row showing its title, company or personal type, id as the invoice
 * number, paper or electronic kind, money, apply time and a styled status label. Tapping a row
 * sends that invoice's id to the activity's toMyInvoiceDetailsActivity. The list is read by
 * reference, so rows reflect entries the activity appended before this adapter was bound.
 */
package com.solmelix.yipark.activity.index.activity.invoiceConsume;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.R;
import com.solmelix.yipark.entity.WebInvoiceInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/*
 *   我的发票列表适配器
 *
 * */
public class MyInvoiceAdapter extends RecyclerView.Adapter<MyInvoiceAdapter.ViewHolder> {

    /**
     * Shared with MyInvoiceActivity, which appends each loaded page to it and then builds a fresh
     * adapter over it.
     */
    private List<WebInvoiceInfo> mWebInvoiceInfoList;

    private MyInvoiceActivity mMyInvoiceActivity;

    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Looks up the seven row views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View myInvoiceView;

        TextView invoiceName;   //发票名字
        TextView invoiceType;   //发票类型
        TextView invoiceNumber; //发票编号
        TextView invoiceNature; //发票性质
        TextView consumePrice;  //消费金额
        TextView applicationTime;   //  申请时间
        TextView invoiceStatus; //发票状态


        public ViewHolder(View myInvoiceView) {
            super(myInvoiceView);

            this.myInvoiceView = myInvoiceView;

            invoiceName = myInvoiceView.findViewById(R.id.id_invoice_name);

            invoiceType = myInvoiceView.findViewById(R.id.id_invoice_type);

            invoiceNumber = myInvoiceView.findViewById(R.id.invoice_number_text);

            invoiceNature = myInvoiceView.findViewById(R.id.id_invoice_nature);

            consumePrice = myInvoiceView.findViewById(R.id.id_my_consume_price_text);

            applicationTime = myInvoiceView.findViewById(R.id.application_time_text);

            invoiceStatus = myInvoiceView.findViewById(R.id.id_invoice_status);
        }
    }


    public MyInvoiceAdapter(List<WebInvoiceInfo> webInvoiceInfoList, MyInvoiceActivity myInvoiceActivity) {

        mWebInvoiceInfoList = webInvoiceInfoList;

        mMyInvoiceActivity = myInvoiceActivity;
    }


    @NonNull
    @Override
    public MyInvoiceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_invoice_list_layout, parent, false);

        final MyInvoiceAdapter.ViewHolder holder = new MyInvoiceAdapter.ViewHolder(view);

        // Set once per holder, so it reads the holder's current adapter position at click time and
        // opens the invoice shown in that row.
        holder.myInvoiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = holder.getAdapterPosition();

                WebInvoiceInfo webInvoiceInfo = mWebInvoiceInfoList.get(position);

                mMyInvoiceActivity.toMyInvoiceDetailsActivity(webInvoiceInfo.getId().toString());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        WebInvoiceInfo webInvoiceInfo = mWebInvoiceInfoList.get(position);

        holder.invoiceName.setText(webInvoiceInfo.getInvoiceTitle());

        // Only 0 maps to 企业. Every other value, including ones the server may add later, shows 个人.
        if (webInvoiceInfo.getInvoicedType() == 0) {

            holder.invoiceType.setText("企业");

        } else {

            holder.invoiceType.setText("个人");
        }

        // The invoice number column shows the record's id.
        holder.invoiceNumber.setText(webInvoiceInfo.getId().toString());

        // Only 0 maps to 纸质. Every other value shows 电子.
        if (webInvoiceInfo.getType() == 0) {

            holder.invoiceNature.setText("纸质");

        } else {

            holder.invoiceNature.setText("电子");
        }

        // Shown as Double.toString with no unit, so 12.5 appears as "12.5".
        holder.consumePrice.setText(webInvoiceInfo.getMoney().toString());

        holder.applicationTime.setText(simpleDateFormat.format(webInvoiceInfo.getApplyTime()));

        int status = webInvoiceInfo.getStatus();

        String applyStatus = "";

        // Values 0 to 3 each have a label. Any other value leaves applyStatus empty, so the label
        // shows blank text.
        switch (status) {

            case 0:
                applyStatus = "开票中";
                break;

            case 1:
                applyStatus = "可下载";
                break;

            case 2:
                applyStatus = "已邮寄";
                break;

            case 3:
                applyStatus = "开票失败";
                break;

            default:
                break;
        }

        // Statuses 1 and 2 use the blue style and 3 the red one. Status 0 and unknown values get
        // the plain style of the layout back, as the holder may have shown another row.
        if (status == 1 || status == 2) {

            holder.invoiceStatus.setTextColor(mMyInvoiceActivity.getResources().getColor(R.color.color_blue_61a4ff));

            holder.invoiceStatus.setBackgroundDrawable(mMyInvoiceActivity.getResources().getDrawable(R.drawable.text_background_blue));

        } else if (status == 3) {

            holder.invoiceStatus.setTextColor(mMyInvoiceActivity.getResources().getColor(R.color.color_red));

            holder.invoiceStatus.setBackgroundDrawable(mMyInvoiceActivity.getResources().getDrawable(R.drawable.text_background_red));

        } else {

            holder.invoiceStatus.setTextColor(mMyInvoiceActivity.getResources().getColor(R.color.color_4c));

            holder.invoiceStatus.setBackgroundDrawable(null);
        }

        holder.invoiceStatus.setText(applyStatus);
    }

    @Override
    public int getItemCount() {

        // One row per invoice in the shared list. It grows after each page is loaded and a new
        // adapter is built.
        return mWebInvoiceInfoList.size();
    }
}
