/*
 * Supplies rows for a list widget from a caller-owned list of comment items, one row per entry.
 * getCount and getItem read that list directly, so the adapter sees whatever the list holds at
 * call time. getView inflates a row or reuses a recycled one, then fills its title, its comment
 * text and a relative-time view from the item at that position. Each row caches its child views in
 * a holder stored as the view's tag.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.CommentListItem;
import com.melvolia.southmoney.model.NewsContent;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SMTimeUtils;
import com.melvolia.southmoney.view.RelativeTimeTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAdapter extends BaseAdapter {
    private static final String TAG = "UserAdapter";
    private Context mContext;
    /**
     * Same list object the constructor received, not a copy; it must stay non-null, since getCount
     * calls size on it.
     */
    private List<CommentListItem> mList;
    private Map<Integer, String> cacheTitle = new HashMap<>();

    public UserAdapter(Context context, List<CommentListItem> lists) {
        this.mContext = context;
        this.mList = lists;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CommentListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after an insert or removal the same id points at a
        // different item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // No recycled row: inflate one against parent without attaching it, look its child views
        // up once and keep them in the holder set as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_list, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (RelativeTimeTextView) convertView.findViewById(R.id.time);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);

            convertView.setTag(holder);
        } else {
            // A recycled row brings the holder made when it was inflated, which replaces the empty
            // one created above.
            holder = (ViewHolder) convertView.getTag();
        }

        // The creation date goes in as epoch milliseconds; a null date would throw here.
        holder.time.setReferenceTime(getItem(position).getCreatedAt().getTime());
        holder.comment.setText(getItem(position).getComment());
        holder.title.setText(getItem(position).getTitle());

        return convertView;
    }

    private void setTitle(final TextView tvTitle, final int articleId) {

        String title = cacheTitle.get(articleId);
        if (title == null || title.equals("")) {
            final RetrofitClient client = new RetrofitClient();
            client.newsService().getArticleContent(articleId, new Callback<NewsContent>() {
                @Override
                public void success(NewsContent newsContent, Response response) {
                    String title = newsContent.getTitle();
                    cacheTitle.put(articleId, title);
                    tvTitle.setText(title);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            tvTitle.setText(title);
        }
    }

    private String readableTime(Date time) {
        SMTimeUtils timeUtils = new SMTimeUtils(time.getTime());
        return timeUtils.convertInContent();
    }

    /**
     * Static, so a holder keeps no link to the adapter.
     */
    private static class ViewHolder {
        TextView title;
        RelativeTimeTextView time;
        TextView comment;
    }
}
