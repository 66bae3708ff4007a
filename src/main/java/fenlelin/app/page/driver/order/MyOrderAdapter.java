/*
 * Binds one order JSON object to a list row and declares the callback interface that rows use to
 * ask for payment, cancellation or deletion. renderView fills the icon from the numeric "types"
 * field, the wash line from "iswash", the title from the type table, the order number, status,
 * action label and order time. The owning MyOrderFragment is passed in and kept both as the page
 * fragment and as the MyOrderControl callback.
 */
package fenlelin.app.page.driver.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.util.UType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppPageFragment;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

public class MyOrderAdapter extends AppAdapterJ {

    private String                    type;
    AppPageFragment fragment;

    /**
     * The fragment argument fills both the fragment field and myOrderControl. The layout id goes
     * to the superclass and is also stored on this instance.
     */
    public MyOrderAdapter(utilJSONArray objs, MyOrderFragment fragment,
                          Context context,int layout,String type) {
        super(objs, context, layout);
        this.layout = layout;
        this.type = type;
        this.fragment = fragment;
        this.myOrderControl = fragment;
    }

    class ViewHolder {

        /** 订单图标 **/
        ImageView            img;

        /** 订单号 **/
        TextView             orderno;

        /** 订单标题 **/
        TextView             topic;

        /** 服务状态 **/
        TextView             status;

        /** 详情 **/
        TextView             detail;

        /** 洗车 **/
        TextView             wash_txt;

        /** 洗车图标 **/
        ImageView            item_wash_img;

        /** 地址 **/
        TextView             address;

        View                 wash_la;

        /** 订单类型 **/
        TextView order_type;

        /** 下单时间 **/
        TextView placeorder_time;
    }

    @Override
    public View renderView(int position, View convertView, ViewGroup parent,utilJSONObject obj) {
        // A new holder is built on every call and is not kept on convertView, so every bind
        // repeats all the view lookups. convertView must already be inflated from the item layout.
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView// img
                .findViewById(R.id.order_myorder_item_img);
        holder.orderno = (TextView) convertView // 订单号
                .findViewById(R.id.order_myorder_item_orderno);
        holder.topic = (TextView) convertView // topic
                .findViewById(R.id.order_myorder_item_topic);
        holder.status = (TextView) convertView // 服务状态
                .findViewById(R.id.order_myorder_item_status);
        holder.detail = (TextView) convertView // 详情
                .findViewById(R.id.order_myorder_item_detail);
        holder.wash_txt = (TextView) convertView // 洗车
                .findViewById(R.id.order_myorder_item_wash_txt);
        holder.wash_la = convertView // 洗车view的LinearLayout
                .findViewById(R.id.order_myorder_item_wash_la);
        holder.item_wash_img = (ImageView) convertView // 洗车图标
                .findViewById(R.id.order_myorder_item_wash_img);
        holder.order_type = (TextView) convertView // 订单类型
                .findViewById(R.id.order_myorder_item_type_txt);
        holder.placeorder_time = (TextView) convertView // 下单时间
                .findViewById(R.id.order_placeorder_time);

        // Integer division by 3 picks the icon. For example, types 0 to 2 give 0 and the park
        // logo, 3 to 5 give 1 and the wash logo, and 6 or more fall to the park logo. -1 also
        // divides to 0 in Java and shows the park logo.
        if (obj.getString("types") != null) {
            int types = utilCommon.toInt(obj.getString("types"));
            if (types / 3 == 0) {       // 停车
                holder.img.setBackgroundResource(R.drawable.logo_park);
            } else if (types / 3 == 1) {    //  洗车
                holder.img.setBackgroundResource(R.drawable.logo_wash);
            } else {
                holder.img.setBackgroundResource(R.drawable.logo_park);
            }
        }

        // Only the exact string "1" counts as a wash service, and its name comes from "wash.name".
        // A null or any other value shows the fixed "无洗车服务" text with the grey icon.
        if (obj.getString("iswash") != null && "1".equals(obj.getString("iswash"))) {// 有洗车服务
            holder.wash_la.setVisibility(View.VISIBLE);
            holder.wash_txt.setText(obj.getString("wash.name"));
            holder.item_wash_img.setBackgroundResource(R.drawable.order_commitorder_wash_choice_blue);
        } else { // 没有洗车的服务
            holder.wash_la.setVisibility(View.VISIBLE);
            holder.wash_txt.setText("无洗车服务");
            holder.item_wash_img.setBackgroundResource(R.drawable.order_commitorder_wash_choice_gray);
        }

        // "types" is parsed a second time here, without the null check used above, to look up the
        // title shown in topic.
        int order_type = utilCommon.toInt(obj.getString("types"));
        holder.topic.setText(UType.getOperationTableName(order_type));
        holder.orderno.setText("订单号: " + obj.getString("orderno"));
        holder.status.setText(obj.getString("status.name"));

        // Only "park", "wash" and "return" set a label. Any other action leaves order_type as it
        // already stands on this view.
        String ordertype = obj.getString("action"); // 判断使用类型
        if 	("park".equals(ordertype)) {
            holder.order_type.setText("停车订单");

        } else if ("wash".equals(ordertype)) {
            holder.order_type.setText("洗车订单");
        } else if ("return".equals(ordertype)) {
            holder.order_type.setText("取车订单");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        // "tim" holds seconds, so it is multiplied by 1000 for Date's milliseconds. For example,
        // 1500 becomes 1500000 ms. Long.parseLong throws NumberFormatException when the field is
        // missing or not numeric, and the time is formatted in the device's default zone.
        Date dt = new Date(Long.parseLong(obj.getString("tim")) * 1000);
        holder.placeorder_time.setText("下单时间："+sdf.format(dt));
        return convertView;
    }

    /**
     * Set once in the constructor to the owning fragment.
     */
    MyOrderControl myOrderControl;

    public interface MyOrderControl {
        /**
         * 立即支付
         *
         * @param order
         * @param amount
         */
        public void payOrder(String order, String amount);

        /**
         * 取消订单
         *
         * @param order
         */
        public void cancelOrder(String order);

        /**
         * 删除订单
         *
         * @param order
         */
        public void delectOrder(String order);
    }
}
