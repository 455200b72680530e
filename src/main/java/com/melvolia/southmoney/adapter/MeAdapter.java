/*
 * Fills a short menu list where each row shows an icon drawable, a text from a string resource id
 * and a separator line. The names list sets the row count, and the image list is read at the same
 * positions.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolia.southmoney.R;

import java.util.List;

public class MeAdapter extends BaseAdapter{
    private Context mContext;
    private List<Integer> mName;
    private List<Drawable> mImage;
    private ViewHolder mHolder;

    public MeAdapter(Context context, List<Integer> name, List<Drawable> image) {
        this.mContext = context;
        this.mName = name;
        // When image is null mImage stays null, and binding any row then throws at the icon line.
        if(image != null) {
            this.mImage = image;
        }
    }

    @Override
    public int getCount() {
        // Rows come from the names, so the image list needs at least as many entries or getView
        // throws for the extra rows.
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            mHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.item_me_list, viewGroup, false);
            mHolder.mImageViewIcon = (ImageView) view.findViewById(R.id.list_image_icon);
            mHolder.mTextViewName = (TextView) view.findViewById(R.id.list_tv_name);
            mHolder.mImageViewNext = (ImageView) view.findViewById(R.id.list_image_next);
            mHolder.mViewSeparator = view.findViewById(R.id.separator);

            view.setTag(mHolder);
        }
        mHolder = (ViewHolder) view.getTag();

        mHolder.mImageViewIcon.setBackgroundDrawable(mImage.get(i));
        // The Integer is unboxed and taken as a string resource id by setText(int).
        mHolder.mTextViewName.setText(mName.get(i));
        // The separator is hidden only for position 3; a recycled row keeps its visibility, so
        // with at most one image a view reused from row 3 stays hidden.
        if(mImage.size() > 1){
            mHolder.mViewSeparator.setVisibility(View.VISIBLE);
        }

        if ( i == 3){
            mHolder.mViewSeparator.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        private ImageView mImageViewIcon;       //图标
        private TextView mTextViewName;         //名称
        private ImageView mImageViewNext;       //右侧箭头
        private View mViewSeparator;            //分割线
    }
}
