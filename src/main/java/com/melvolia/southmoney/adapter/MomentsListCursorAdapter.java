/*
 * Shows a cursor-backed list of moments, each row with an avatar, a name, expandable text and an
 * optional picture, and sends praise and reply requests for a row. newView inflates a row and
 * caches its child views in a ViewHolder. bindView fills those views from the cursor's named
 * columns and attaches click handlers that capture the row's taskId value. The comment button
 * opens a bottom popup whose send button calls replyTalk with a fresh UUID as the reply id. The
 * popupWindow field holds the most recently opened popup, and the reply callbacks and the
 * empty-input branch dismiss whichever popup it holds.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Content;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MomentsListCursorAdapter extends BaseListCursorAdapter{

    private static final String TAG = "MomentsListAdapter";
    private ViewHolder mHolder;
    /**
     * The comment popup last created by showLayoutComment; each open replaces it, and replyTalk's
     * callbacks or an empty send dismiss it.
     */
    private PopupWindow popupWindow;
    private boolean flag=true;

    public MomentsListCursorAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Child views are looked up once per inflated row and kept in the tag, so bindView, which
        // runs again each time the row is recycled, only reads the tag.
        View view= LayoutInflater.from(context).inflate(R.layout.item_moments_list,parent,false);
        mHolder=new ViewHolder();
        mHolder.mImageViewAvatar=(CircleImageView)view.findViewById(R.id.group_image_avatar);
        mHolder.mTextViewName=(TextView)view.findViewById(R.id.group_tv_name);
        mHolder.mTextViewContent=(ExpandableTextView)view.findViewById(R.id.group_tv_content);
        mHolder.mImageViewPicture=(ImageView)view.findViewById(R.id.group_image_picture);
        mHolder.mButtonFavorite=(ImageButton) view.findViewById(R.id.group_btn_favorite);
        mHolder.mButtonComment=(ImageButton)view.findViewById(R.id.group_btn_comment);
        mHolder.mlayoutfc=(LinearLayout)view.findViewById(R.id.group_layout_fc);
        mHolder.mImageViewFavorite=(ImageView)view.findViewById(R.id.group_fc_image_favorite);
        mHolder.mTextViewFavoriteName=(TextView)view.findViewById(R.id.group_fc_tv_name);
        mHolder.mSeparatorfc=view.findViewById(R.id.group_fc_separator);
        mHolder.mTextViewComment=(TextView)view.findViewById(R.id.group_fc_tv_comment);
        view.setTag(mHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mHolder=(ViewHolder)view.getTag();
        final String talkId;
        // The id is read from the taskId column and kept final so both click handlers below send
        // this row's id.
        talkId=cursor.getString(cursor.getColumnIndex("taskId"));
        // Picasso shows the bundled avatar while the image loads and also if the load fails.
        Picasso.with(context).load(cursor.getString(cursor.getColumnIndex("avatar"))).error(R.mipmap.avatar).placeholder(R.mipmap.avatar).into(mHolder.mImageViewAvatar);
        mHolder.mTextViewName.setText(cursor.getString(cursor.getColumnIndex("name")));
        mHolder.mTextViewContent.setText(cursor.getString(cursor.getColumnIndex("content")).trim());
        Log.e("MomentsListAdapter","path:"+cursor.getString(cursor.getColumnIndex("picture")));
        // A picture is loaded only when the column is neither null nor empty; otherwise the
        // recycled row's picture view is hidden.
        if((cursor.getString(cursor.getColumnIndex("picture"))!=null)&&!(cursor.getString(cursor.getColumnIndex("picture"))).equals("")){
            mHolder.mImageViewPicture.setVisibility(View.VISIBLE);
            Picasso.with(context).load(cursor.getString(cursor.getColumnIndex("picture"))).error(R.mipmap.icon_camera).placeholder(R.mipmap.icon_camera).into(mHolder.mImageViewPicture);
        } else {
            mHolder.mImageViewPicture.setVisibility(View.GONE);
        }
        cursor.getString(cursor.getColumnIndex("content")).trim();
        // Listeners are replaced on every bind; otherwise a recycled row would keep the handler
        // holding the previous row's id.
        mHolder.mButtonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPraise(context, talkId);
            }
        });
        mHolder.mButtonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userReplay(mHolder,context, talkId);

            }
        });


    }

    /**
     * Builds an item whose list holds one Content with the creator name and taskId of the row at
     * position. It moves the adapter's cursor to that row first, and the cursor stays there after
     * the call.
     */
    public SouthMomentsListItem getMomentsInfo(int position) {
        SouthMomentsListItem southMomentsListItem=new SouthMomentsListItem();
        List<Content> contentList = new ArrayList<>();
        Cursor cursor=getCursor();
        cursor.moveToPosition(position);
        Content content=new Content();
        content.setCreateName(cursor.getString(cursor.getColumnIndex("name")));
        content.setTaskID(cursor.getString(cursor.getColumnIndex("taskId")));
        contentList.add(content);
        southMomentsListItem.setIndexs(contentList);
        return southMomentsListItem;
    }

    /**
     * The toast is shown before the request is sent, whatever the outcome. On success the server
     * message only goes to the log; a failure shows a network-error toast.
     */
    protected void userPraise(final Context context,final String talkId) {
        Toast.makeText(context, "用户点赞操作"+talkId, Toast.LENGTH_SHORT).show();
        // A new RetrofitClient is made for each request; the AddPraise action goes first, then the
        // company id, the talk id and the user id from SharedPreferencesUtils.
        RetrofitClient retrofitClient=new RetrofitClient();
        retrofitClient.southMoneyService().addPraise("AddPraise", SharedPreferencesUtils.getComId(), talkId, SharedPreferencesUtils.getUserId(), new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                Log.e(TAG, southMomentsListItem.getResult().getMsg());
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

     /**
      * Shows a toast with the talk id, then opens the comment popup for that talk.
      */
     protected void userReplay(ViewHolder mHolder, final Context context, final String talkId) {
        Toast.makeText(context,"用户评论操作"+talkId,Toast.LENGTH_SHORT).show();
        showLayoutComment(mHolder,context,talkId);
    }

    private void showLayoutComment(final ViewHolder mHolder, final Context context,final String talkId) {
        // Inflated without a parent because the view becomes the popup's content rather than a
        // list row.
        final View mCommentView= LayoutInflater.from(context).inflate(R.layout.layout_moments_comment, null);
        final Button mButtonIssue =(Button) mCommentView.findViewById(R.id.comment_btn_issue);
        final EditText mEditTextContent = (EditText) mCommentView.findViewById(R.id.comment_tv_content);
        mEditTextContent.setFocusable(true);
        mEditTextContent.setFocusableInTouchMode(true);
        mEditTextContent.requestFocus();
        mButtonIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing and closes the popup; any other text is posted with a
                // new reply id, and the popup stays open until the request's callback dismisses
                // it.
                String content = null;
                content = mEditTextContent.getText().toString();
                String replyId=createReplyId();
                if(content!=null&&!content.equals("")) {
                    replyTalk(content, talkId, replyId);
                }else {
                    popupWindow.dismiss();
                    Toast.makeText(context, "content null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The last argument makes the popup focusable so the EditText can take keyboard input; the
        // new popup replaces the one held in the field.
        popupWindow=new PopupWindow(mCommentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false; // 这里如果返回true的话，touch事件将被拦截
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // INPUT_METHOD_NEEDED lets the soft keyboard open with the popup, and ADJUST_RESIZE
        // resizes the window for it, so the bottom-anchored popup sits above the keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Full width, anchored to the bottom edge of the window with no offset.
        popupWindow.showAtLocation(mCommentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each reply gets a random UUID string as its id, for example five hyphen-separated groups of
     * hex digits; it is logged before being returned.
     */
    public String createReplyId() {
        UUID uuid=UUID.randomUUID();
        String str = uuid.toString();
        Log.e(TAG,"GUID:"+str);
        return str;
    }

    /**
     * Posts the reply with the ReplyTalk action, then closes the current popup whether the request
     * succeeds or fails; on success the server message is only logged.
     */
    public void replyTalk(String content,String talkId,String replyId) {
        RetrofitClient retrofitClient=new RetrofitClient();
        retrofitClient.southMoneyService().replyTask("ReplyTalk", replyId, content, talkId, SharedPreferencesUtils.getUserId(), new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                Log.e(TAG, southMomentsListItem.getResult().getMsg());
                popupWindow.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                popupWindow.dismiss();
                Log.e(TAG, "error");
            }
        });
    }

    /**
     * Caches one row's child views; bindView fills only the avatar, name, content, picture and the
     * two buttons.
     */
    private class ViewHolder {
        private CircleImageView mImageViewAvatar;
        private TextView mTextViewName;
        private ExpandableTextView mTextViewContent;
        private ImageView mImageViewPicture;
        private ImageButton mButtonFavorite;
        private ImageButton mButtonComment;
        private LinearLayout mlayoutfc;
        private ImageView mImageViewFavorite;
        private TextView mTextViewFavoriteName;
        private View mSeparatorfc;
        private TextView mTextViewComment;
    }


}
