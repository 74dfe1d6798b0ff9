/*
 * Binds a list of AppBean entries to RecyclerView rows that show a name, a message and an icon
 * loaded through Glide, and sends a tap on a row to the store page for that entry's package. The
 * adapter keeps the caller's list by reference, so a caller that adds to it must call
 * notifyDataSetChanged before the rows change.
 */
package com.bellalor.component.recommend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * This is the caller's own list, not a copy. RecommendActivity appends to this same instance
     * when its network reply arrives.
     */
    private List<AppBean> mAppList;
    private Context mContext;

    public AppListAdapter(Context context, List<AppBean> appList) {
        this.mAppList = appList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself; attaching here as
        // well would add the row twice.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_app_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final lets the anonymous click listener capture this entry. Each rebind of a recycled
        // row installs a new listener, so a tap always opens the current entry.
        final AppBean appBean = mAppList.get(position);
        holder.vAppNameTv.setText(appBean.getName());
        holder.vMessageTv.setText(appBean.getMsg());
        // asBitmap makes Glide decode the image as a single still bitmap before putting it into
        // the icon view.
        Glide.with(mContext)
                .load(appBean.getImgUrl())
                .asBitmap()
                .into(holder.vIconIv);
        holder.vRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpGp(appBean.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, and any other list gives its size, so both branches return
        // the same count.
        return mAppList.isEmpty() ? 0 : mAppList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout vRootView;
        private TextView vAppNameTv;
        private TextView vMessageTv;
        private ImageView vIconIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            vRootView = itemView.findViewById(R.id.root_view);
            vAppNameTv = itemView.findViewById(R.id.app_name_tv);
            vMessageTv = itemView.findViewById(R.id.message_tv);
            vIconIv = itemView.findViewById(R.id.icon_iv);
        }
    }

    public void jumpGp(String packageName) {
        try {
            Intent gmarket = new Intent(Intent.ACTION_VIEW);
            gmarket.setData(Uri.parse("market://details?id=" + packageName));
            gmarket.setPackage("com.android.vending");

            if (gmarket.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(gmarket);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
