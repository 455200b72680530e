/*
 * Feeds a RecyclerView from one flat list of SouthMoneyItem rows, where each post is spread over
 * several consecutive rows and each row's layout is chosen by the item's style type.
 * onCreateViewHolder inflates the layout for a type and makes the holder itself the click listener
 * for only that layout's clickable views. onBindViewHolder fills the views and stores the bound
 * position in the holder, which the click handler later uses to index the same shared list. Clicks
 * can toggle expanded text, open the profile or image viewer, or, when logged in, send a praise or
 * a reply through the Retrofit service. The network success callbacks change the SouthMoneyItem in
 * place and call notifyDataSetChanged so that every row is bound again from the updated list.
 */
package com.melvolia.southmoney.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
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
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.PersonalInfoActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Praise;
import com.melvolia.southmoney.model.moments.Replay;
import com.melvolia.southmoney.model.southmoney.SouthMoney;
import com.melvolia.southmoney.model.southmoney.SouthMoneyItem;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.melvolia.southmoney.utils.SouthMoneyUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SouthMoneyAdapter extends RecyclerView.Adapter<SouthMoneyAdapter.ViewHolder> {
    private static final String TAG = "SouthMoneyAdapter";
    /**
     * Used to inflate layouts, for Picasso loads, to start activities and to show toasts;
     * mActivity below is only handed to SouthMoneyUtils.showImage.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Single backing list whose indexes are adapter positions, and the click handlers depend on
     * the row order within a post. Only add and addAll change it, and neither notifies the
     * RecyclerView, so the caller has to call a notify method after adding.
     */
    private ArrayList<SouthMoneyItem> list = new ArrayList<>();

    public SouthMoneyAdapter(Context context, Activity activity) {
        super();
        mContext = context;
        mActivity = activity;
    }

    @Override
    public SouthMoneyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        SouthMoneyAdapter.ViewHolder view = null;
        // view types: 0 title, 1 content, 2 image, 3 buttons, 4 comments, 5 separator
        switch (viewType) {
            case 0:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_title_list, parent, false));
                view.mImageViewAvatar.setOnClickListener(view);
                break;
            case 1:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_body_list, parent, false));
                view.mTextViewTip.setOnClickListener(view);
                break;
            case 2:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_image_list, parent, false));
                view.mImageViewPicture.setOnClickListener(view);
                break;
            case 3:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_bottom_list, parent, false));
                view.mButtonFavorite.setOnClickListener(view);
                view.mButtonComment.setOnClickListener(view);
                break;
            case 4:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_comment_list, parent, false));
                break;
            case 5:
                view = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moments_separator_list, parent, false));
                break;
        }
        return view;
    }

    @Override
    public void onBindViewHolder(SouthMoneyAdapter.ViewHolder holder, final int position) {
        // The type comes from the item's styleType, so a holder is only bound to rows of the type
        // it was inflated for, and its non-null views match the case below.
        final int type = getItemViewType(position);
        final SouthMoneyItem item = list.get(position);
        switch (type) {
            case 0:
                // Stores the bind-time index that onClick reads back; types 4 and 5 skip this
                // because none of their views has a click listener.
                holder.setPosition(position);
                // When the URL is null, any pending Picasso load on this recycled ImageView is
                // cancelled before the default avatar is set, so an older request cannot finish
                // later and replace it.
                if (item.getAvatarURL() != null) {
                    Picasso.with(mContext).load(item.getAvatarURL()).error(R.mipmap.avatar).placeholder(R.mipmap.avatar).into(holder.mImageViewAvatar);
                } else {
                    Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                    holder.mImageViewAvatar.setImageResource(R.mipmap.avatar);
                }
                holder.mTextViewName.setText(item.getName());
                // For long content the title row hides its text, because the body row (type 1)
                // shows that text instead.
                if (item.getContentType() == SouthMoney.CONTENT_NUMEROUS) {
                    holder.mTextViewContent.setVisibility(View.GONE);
                } else {
                    holder.mTextViewContent.setVisibility(View.VISIBLE);
                    holder.mTextViewContent.setText(item.getContent());
                }
                break;
            case 1:
                holder.setPosition(position);
                // While the type is CONTENT_NUMEROUS the body shows only the first 100 characters
                // with the text_content label; any other type shows the whole text with text_tip.
                // onClick on the tip switches between these two states.
                if (item.getContentType() == SouthMoney.CONTENT_NUMEROUS) {
                    holder.mTextViewNumerous.setText(item.getContent().substring(0, 100));
                    holder.mTextViewTip.setText(R.string.text_content);
                } else {
                    holder.mTextViewNumerous.setText(item.getContent());
                    holder.mTextViewTip.setText(R.string.text_tip);
                }
                break;
            case 2:
                holder.setPosition(position);
                // Picasso shows the small placeholder while loading and the small error image if
                // the load fails.
                if (item.getPictureURL() != null && holder.mImageViewPicture != null) {
                    Picasso.with(mContext).load(item.getPictureURL()).placeholder(R.mipmap.icon_image_placeholder_small).error(R.mipmap.icon_image_error_small).into(holder.mImageViewPicture);
                }
                break;
            case 3:
                // The button row only records its position; its handlers act on the item at
                // position + 1.
                holder.setPosition(position);
                break;
            case 4:
                // The whole block shows if there is at least one praise or at least one comment.
                if (item.getFavoriteName() != null && item.getFavoriteName().size() != 0 || item.getCommentContent() != null && item.getCommentContent().size() != 0) {
                    holder.mLayoutComment.setVisibility(View.VISIBLE);
                } else {
                    holder.mLayoutComment.setVisibility(View.GONE);
                }
                // Names go into five fixed slots. Iteration i shows slots up to index i and hides
                // the rest, so three praises end with One, Two and Three visible and Four and Five
                // gone. A sixth praise or later has no case and is not shown.
                if (item.getFavoriteName() != null && item.getFavoriteName().size() != 0) {
                    holder.mImageViewFavorite.setVisibility(View.VISIBLE);
                    holder.mLayoutFavorite.setVisibility(View.VISIBLE);
                    holder.mImageViewFavorite.setImageResource(R.mipmap.icon_favorite);
                    for (int i = 0; i < item.getFavoriteName().size(); i++) {
                        switch (i) {
                            case 0:
                                holder.mTextViewFavoriteNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameOne.setText(item.getFavoriteName().get(i).getCreatePraiseName());
                                holder.mTextViewFavoriteNameTwo.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameThree.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameFour.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameFive.setVisibility(View.GONE);
                                break;
                            case 1:
                                holder.mTextViewFavoriteNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameTwo.setText(item.getFavoriteName().get(i).getCreatePraiseName());
                                holder.mTextViewFavoriteNameThree.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameFour.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameFive.setVisibility(View.GONE);
                                break;
                            case 2:
                                holder.mTextViewFavoriteNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameThree.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameThree.setText(item.getFavoriteName().get(i).getCreatePraiseName());
                                holder.mTextViewFavoriteNameFour.setVisibility(View.GONE);
                                holder.mTextViewFavoriteNameFive.setVisibility(View.GONE);
                                break;
                            case 3:
                                holder.mTextViewFavoriteNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameThree.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameFour.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameFour.setText(item.getFavoriteName().get(i).getCreatePraiseName());
                                holder.mTextViewFavoriteNameFive.setVisibility(View.GONE);
                                break;
                            case 4:
                                holder.mTextViewFavoriteNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameThree.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameFour.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameFive.setVisibility(View.VISIBLE);
                                holder.mTextViewFavoriteNameFive.setText(item.getFavoriteName().get(i).getCreatePraiseName());
                                break;
                        }
                    }
                } else {
                    // Every praise view is hidden explicitly because a recycled holder may still
                    // show names from another post.
                    holder.mImageViewFavorite.setVisibility(View.GONE);
                    holder.mLayoutFavorite.setVisibility(View.GONE);
                    holder.mTextViewFavoriteNameOne.setVisibility(View.GONE);
                    holder.mTextViewFavoriteNameTwo.setVisibility(View.GONE);
                    holder.mTextViewFavoriteNameThree.setVisibility(View.GONE);
                    holder.mTextViewFavoriteNameFour.setVisibility(View.GONE);
                    holder.mTextViewFavoriteNameFive.setVisibility(View.GONE);
                }
                if (item.getCommentContent() != null && item.getCommentContent().size() != 0) {
                    // The line between praises and comments is shown only when both lists have
                    // entries.
                    holder.mViewCommentSeparator.setVisibility(View.GONE);
                    if (item.getFavoriteName() != null && item.getFavoriteName().size() != 0) {
                        holder.mViewCommentSeparator.setVisibility(View.VISIBLE);
                    } else {
                        holder.mViewCommentSeparator.setVisibility(View.GONE);
                    }
                    // Up to three comments are shown. Case 0 hides slots two and three, and case 1
                    // hides slot three, so two comments leave One and Two visible. A later case
                    // relies on the earlier cases having already run in this same loop to show the
                    // slots before it. Each name gets a full-width colon appended.
                    for (int i = 0; i < item.getCommentContent().size(); i++) {
                        switch (i) {
                            case 0:
                                holder.mTextViewCommentContentOne.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameOne.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameOne.setText(item.getCommentContent().get(i).getReplyCreateName() + "：");
                                holder.mTextViewCommentContentOne.setText(item.getCommentContent().get(i).getReplyContent());
                                holder.mTextViewCommentContentTwo.setVisibility(View.GONE);
                                holder.mTextViewCommentNameTwo.setVisibility(View.GONE);
                                holder.mTextViewCommentContentThree.setVisibility(View.GONE);
                                holder.mTextViewCommentNameThree.setVisibility(View.GONE);
                                break;
                            case 1:
                                holder.mTextViewCommentContentTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameTwo.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameTwo.setText(item.getCommentContent().get(i).getReplyCreateName() + "：");
                                holder.mTextViewCommentContentTwo.setText(item.getCommentContent().get(i).getReplyContent());
                                holder.mTextViewCommentContentThree.setVisibility(View.GONE);
                                holder.mTextViewCommentNameThree.setVisibility(View.GONE);
                                break;
                            case 2:
                                holder.mTextViewCommentContentThree.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameThree.setVisibility(View.VISIBLE);
                                holder.mTextViewCommentNameThree.setText(item.getCommentContent().get(i).getReplyCreateName() + "：");
                                holder.mTextViewCommentContentThree.setText(item.getCommentContent().get(i).getReplyContent());
                                break;
                        }
                    }
                } else {
                    // Hides every comment view so that a recycled holder shows none from a
                    // previous post.
                    holder.mViewCommentSeparator.setVisibility(View.GONE);
                    holder.mTextViewCommentContentOne.setVisibility(View.GONE);
                    holder.mTextViewCommentNameOne.setVisibility(View.GONE);
                    holder.mTextViewCommentContentTwo.setVisibility(View.GONE);
                    holder.mTextViewCommentNameTwo.setVisibility(View.GONE);
                    holder.mTextViewCommentContentThree.setVisibility(View.GONE);
                    holder.mTextViewCommentNameThree.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids equal the position, so an id changes whenever rows are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The styleType value selects the layout in onCreateViewHolder (0 to 5).
        return list.get(position).getStyleType();
    }

    public void add(SouthMoneyItem item) {
        list.add(item);
    }

    /**
     * Appends in order without notifying; the caller must trigger a refresh afterwards.
     */
    public void addAll(ArrayList<SouthMoneyItem> items) {
        list.addAll(items);
    }

    /**
     * One holder class serves all six layouts, and view fields that are absent from the current
     * layout stay null. It is an inner class, so it reads the adapter's list and context directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * position is the index from the last bind; item is a scratch field that onClick sets
         * before each use.
         */
        private int position;
        private SouthMoneyItem item;
        private CircleImageView mImageViewAvatar;
        private TextView mTextViewName;
        private TextView mTextViewContent;

        private TextView mTextViewNumerous;
        private TextView mTextViewTip;
        private ImageView mImageViewPicture;

        private ImageButton mButtonFavorite;
        private ImageButton mButtonComment;
        private LinearLayout mLayoutComment;
        private LinearLayout mLayoutFavorite;
        private ImageView mImageViewFavorite;
        private TextView mTextViewFavoriteNameOne;
        private TextView mTextViewFavoriteNameTwo;
        private TextView mTextViewFavoriteNameThree;
        private TextView mTextViewFavoriteNameFour;
        private TextView mTextViewFavoriteNameFive;
        private View mViewCommentSeparator;
        private TextView mTextViewCommentNameOne;
        private TextView mTextViewCommentContentOne;
        private TextView mTextViewCommentNameTwo;
        private TextView mTextViewCommentContentTwo;
        private TextView mTextViewCommentNameThree;
        private TextView mTextViewCommentContentThree;
        private View mSeparatorfc;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up every id whatever the layout, and ids missing from the inflated view yield
            // null.
            mImageViewAvatar = (CircleImageView) itemView.findViewById(R.id.item_moments_avatar);
            mTextViewName = (TextView) itemView.findViewById(R.id.item_moments_name);
            mTextViewContent = (TextView) itemView.findViewById(R.id.item_moments_content);
            mTextViewNumerous = (TextView) itemView.findViewById(R.id.item_moments_numerous);
            mTextViewTip = (TextView) itemView.findViewById(R.id.item_moments_tip);

            mImageViewPicture = (ImageView) itemView.findViewById(R.id.item_moments_picture);

            mButtonFavorite = (ImageButton) itemView.findViewById(R.id.item_moments_favorite);
            mButtonComment = (ImageButton) itemView.findViewById(R.id.item_moments_comment);

            mLayoutComment = (LinearLayout) itemView.findViewById(R.id.item_moments_layoutcomment);
            mLayoutFavorite = (LinearLayout) itemView.findViewById(R.id.item_moments_favoritelayout);
            mImageViewFavorite = (ImageView) itemView.findViewById(R.id.item_moments_favoriteimage);
            mTextViewFavoriteNameOne = (TextView) itemView.findViewById(R.id.item_moments_favoritenameone);
            mTextViewFavoriteNameTwo = (TextView) itemView.findViewById(R.id.item_moments_favoritenametwo);
            mTextViewFavoriteNameThree = (TextView) itemView.findViewById(R.id.item_moments_favoritenamethree);
            mTextViewFavoriteNameFour = (TextView) itemView.findViewById(R.id.item_moments_favoritenamefour);
            mTextViewFavoriteNameFive = (TextView) itemView.findViewById(R.id.item_moments_favoritenamefive);
            mViewCommentSeparator = itemView.findViewById(R.id.item_moments_commentseparator);
            mTextViewCommentNameOne = (TextView) itemView.findViewById(R.id.item_moments_commentnameone);
            mTextViewCommentContentOne = (TextView) itemView.findViewById(R.id.item_moments_commentcontentone);
            mTextViewCommentNameTwo = (TextView) itemView.findViewById(R.id.item_moments_commentnametwo);
            mTextViewCommentContentTwo = (TextView) itemView.findViewById(R.id.item_moments_commentcontenttwo);
            mTextViewCommentNameThree = (TextView) itemView.findViewById(R.id.item_moments_commentnamethree);
            mTextViewCommentContentThree = (TextView) itemView.findViewById(R.id.item_moments_commentcontentthree);
            mSeparatorfc = itemView.findViewById(R.id.item_moments_separator);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the view id; each id was registered in only one view type, so each
            // case fires only from the row type that owns that view.
            switch (v.getId()) {
                case R.id.item_moments_tip:
                    // Changing the content type affects both the title row and the body row, which
                    // is why the whole data set is refreshed rather than this row alone.
                    item = list.get(position);
                    if (item.getContentType() == SouthMoney.CONTENT_NUMEROUS) {
                        item.setContentType(SouthMoney.CONTENT_FEW);
                        mTextViewTip.setText(R.string.text_tip);
                        SouthMoneyAdapter.this.notifyDataSetChanged();
                    } else {
                        item.setContentType(SouthMoney.CONTENT_NUMEROUS);
                        mTextViewTip.setText(R.string.text_content);
                        SouthMoneyAdapter.this.notifyDataSetChanged();
                    }
                    break;
                case R.id.item_moments_favorite:
                    // the comment row follows the button row
                    item = list.get(position + 1);
                    // Without a login nothing is sent; LoginActivity opens instead.
                    if (SharedPreferencesUtils.isLogin()) {
                        addPraise(item);
                    } else {
                        login();
                    }
                    break;
                case R.id.item_moments_comment:
                    item = list.get(position + 1);
                    if (SharedPreferencesUtils.isLogin()) {
                        showLayoutComment(item);
                    } else {
                        login();
                    }
                    break;
                case R.id.item_moments_picture:
                    // The picture URL is logged and then passed, with the activity and context, to
                    // the shared image viewer.
                    String path = list.get(position).getPictureURL();
                    Log.e(TAG, "path:" + path);
                    SouthMoneyUtils.showImage(mActivity, mContext, path);
                    break;
                case R.id.item_moments_avatar:
                    // Opens the profile screen with the item's userId as the "userId" extra when
                    // logged in, and otherwise opens login.
                    item = list.get(position);
                    if (SharedPreferencesUtils.isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PersonalInfoActivity.class);
                        intent.putExtra("userId", item.getUserId());
                        mContext.startActivity(intent);
                    } else {
                        login();
                    }
                    break;
            }
        }

        private void login() {
            // Starts LoginActivity through the adapter's context with no extras.
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }

        /**
         * Sends the "AddPraise" action with the company id, post id and current user id. The
         * success path does not read the response body and treats the praise as a toggle in the
         * local list.
         */
        private void addPraise(final SouthMoneyItem item) {
            new RetrofitClient().southMoneyService()
                    .addPraise("AddPraise", SharedPreferencesUtils.getComId(), item.getSouthMoneyId(), SharedPreferencesUtils.getUserId(),
                    new Callback<SouthMomentsListItem>() {
                        @Override
                        public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                            if (item.getFavoriteName() != null && item.getFavoriteName().size() != 0) {
                                ArrayList<Praise> praises = item.getFavoriteName();
                                // a second praise by the same user removes it
                                for (int i = 0; i < praises.size(); i++) {
                                    // Matches by praise creator id against the current user id. A
                                    // match is removed and the method returns early with its own
                                    // refresh, so [A, me, B] becomes [A, B].
                                    if (praises.get(i).getCreatePraiseID().equals(SharedPreferencesUtils.getUserId())) {
                                        praises.remove(i);
                                        SouthMoneyAdapter.this.notifyDataSetChanged();
                                        return;
                                    }
                                }
                                // With no match, a praise for the current user is appended, named
                                // by getUserName and tagged with the post id as its task id.
                                Praise praise = new Praise();
                                praise.setCreatePraiseID(SharedPreferencesUtils.getUserId());
                                praise.setCreatePraiseName(getUserName());
                                praise.setTaskID(item.getSouthMoneyId());
                                praises.add(praise);
                                item.setFavoriteName(praises);
                            } else {
                                // A null or empty list is replaced by a new list that holds only
                                // the current user's praise.
                                ArrayList<Praise> praises = new ArrayList<>();
                                Praise praise = new Praise();
                                praise.setCreatePraiseID(SharedPreferencesUtils.getUserId());
                                praise.setCreatePraiseName(getUserName());
                                praise.setTaskID(item.getSouthMoneyId());
                                praises.add(praise);
                                item.setFavoriteName(praises);
                            }
                            SouthMoneyAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure only a network-error toast appears and the local praises
                            // are left unchanged.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        public String getUserName() {
            // Uses the stored key name, or the VIP number when the key name is the empty string.
            if (SharedPreferencesUtils.getKeyName().equals("")) {
                return SharedPreferencesUtils.getUserVipNumber();
            } else {
                return SharedPreferencesUtils.getKeyName();
            }
        }


        private void replyTask(final SouthMoneyItem item, final String content) {
            // The reply id is generated on the client before the request and reused for the local
            // Replay, so the local entry and the one sent to the server share that id.
            final String replyId = createReplyId();
            new RetrofitClient().southMoneyService()
                    .replyTask("ReplyTalk", replyId, content, item.getSouthMoneyId(), SharedPreferencesUtils.getUserId(),
                    new Callback<SouthMomentsListItem>() {
                        @Override
                        public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                            // The local list changes only when error_flag is "0"; any other flag
                            // leaves the state unchanged and shows no message.
                            if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                                ArrayList<Replay> replays = item.getCommentContent();
                                // A null list is replaced by a new one; an existing list has the
                                // reply appended in place and is then set back on the item.
                                if (replays == null) {
                                    replays = new ArrayList<>();
                                    Replay replay = new Replay();
                                    replay.setReplyCreateID(SharedPreferencesUtils.getUserId());
                                    replay.setReplyCreateName(getUserName());
                                    replay.setTaskID(item.getSouthMoneyId());
                                    replay.setReplyContent(content);
                                    replay.setReplyID(replyId);
                                    replays.add(replay);
                                } else {
                                    Replay replay = new Replay();
                                    replay.setReplyCreateID(SharedPreferencesUtils.getUserId());
                                    replay.setReplyCreateName(getUserName());
                                    replay.setTaskID(item.getSouthMoneyId());
                                    replay.setReplyContent(content);
                                    replay.setReplyID(replyId);
                                    replays.add(replay);
                                }
                                item.setCommentContent(replays);
                                SouthMoneyAdapter.this.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Kept as a field so the issue button's listener can dismiss it; each call to
         * showLayoutComment replaces it with a new popup.
         */
        private PopupWindow popupWindow;

        /**
         * 显示发表评论布局
         */
        private void showLayoutComment(final SouthMoneyItem item) {
            // Inflated with no parent because the popup window owns this view.
            View mCommentView = LayoutInflater.from(mContext).inflate(R.layout.layout_moments_comment, null);
            Button mButtonIssue = (Button) mCommentView.findViewById(R.id.comment_btn_issue);
            final EditText mEditTextContent = (EditText) mCommentView.findViewById(R.id.comment_tv_content);
            mEditTextContent.setFocusable(true);
            mEditTextContent.setFocusableInTouchMode(true);
            // Focus is requested on the text field so that it is ready for typing when the popup
            // appears.
            mEditTextContent.requestFocus();

            mButtonIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = mEditTextContent.getText().toString();
                    // Empty text sends nothing: a toast is shown and the popup closes. Non-empty
                    // text is sent, and the popup closes without waiting for the response.
                    if (content != null && !content.equals("")) {
                        replyTask(item, content);
                        popupWindow.dismiss();
                    } else {
                        Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                }
            });

            // The final true makes the popup focusable, so key input reaches the EditText inside
            // it.
            popupWindow = new PopupWindow(mCommentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true); // 设置popupwindow可点击
            // Returning false lets every touch go on to the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // A non-null background lets the popup window handle outside touches and back presses
            // to close itself.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Together with ADJUST_RESIZE on the next line, this lets the soft keyboard open and
            // the popup stay above it.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Shown across the bottom of the screen with no offset.
            popupWindow.showAtLocation(mCommentView, Gravity.BOTTOM, 0, 0);
        }

        /**
         * Returns a random UUID as its standard 36-character hyphenated string, and logs it.
         */
        public String createReplyId() {
            UUID uuid = UUID.randomUUID(); //获取一个随机的UUID
            String guid = uuid.toString(); //把UUID转换为string类型
            Log.e(TAG, "GUID:" + guid);
            return guid;
        }
    }
}
