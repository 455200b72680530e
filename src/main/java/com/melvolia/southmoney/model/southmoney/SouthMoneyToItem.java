/*
 * Turns posts into display rows: each SouthMoney gives a title row, body and image rows chosen by
 * its type, a bottom row, a comment row and a separator row. Each row is a new SouthMoneyItem that
 * holds the post's type and id, a styleType code from 0 to 5, and only the fields that row needs.
 * Rows are appended in input order, so the rows of one post stay together.
 */
package com.melvolia.southmoney.model.southmoney;

import java.util.ArrayList;
import java.util.List;

/**
 * 【SouthMoney转化为SouthMoneyItem，】
 */
public class SouthMoneyToItem {
    /**
     * Returns a new list of between 2n and 6n rows for n posts. Example: type IMAGE_NUMEROUS_YES
     * (7) yields six rows with styleType 0, 1, 2, 3, 4, 5, while TEXT_FEW_NO (0) yields four, with
     * 0, 3, 4, 5. An empty input gives an empty list; a null list or a null element throws
     * NullPointerException.
     */
    public static ArrayList<SouthMoneyItem> SouthMoneyToItems(List<SouthMoney> southMoneys){
        ArrayList<SouthMoneyItem> items = new ArrayList<SouthMoneyItem>();

        for(SouthMoney southMoney : southMoneys){
            // Added before the switch for every post, so the title is always that post's first
            // row.
            items.add(createTitle(southMoney));
            
            // A type outside 0 to 7 matches no case and has no default, so that post gets only its
            // title and separator rows.
            switch(southMoney.getType()){
                case SouthMoney.TEXT_FEW_NO :
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.TEXT_FEW_YES :
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.TEXT_NUMEROUS_NO :
                    items.add(createBody(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.TEXT_NUMEROUS_YES :
                    items.add(createBody(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.IMAGE_FEW_NO :
                    items.add(createImage(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.IMAGE_FEW_YES :
                    items.add(createImage(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.IMAGE_NUMEROUS_NO :
                    // For the image types with a body, the body row comes before the image row in
                    // the output.
                    items.add(createBody(southMoney));
                    items.add(createImage(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
                case SouthMoney.IMAGE_NUMEROUS_YES :
                    items.add(createBody(southMoney));
                    items.add(createImage(southMoney));
                    items.add(createBottom(southMoney));
                    items.add(createComment(southMoney));
                    break;
            }

            // Added after the switch, so every post ends with a separator row, whatever its type.
            items.add(createSeparator(southMoney));
        }

        return items;
    }

    /**
     * Only the title row copies the poster's id, avatar and name. Content and contentType are
     * copied here and again into the body row for the NUMEROUS types, so both rows hold the same
     * text.
     */
    private static SouthMoneyItem createTitle(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();

            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(0);
            item.setUserId(southMoney.getUserId());
            item.setAvatarURL(southMoney.getAvatarURL());
            item.setName(southMoney.getName());
            item.setContent(southMoney.getContent());
            item.setContentType(southMoney.getContentType());

        return item;
    }
    /**
     * Body rows copy only content and contentType, beyond the type and id every row carries.
     */
    private static SouthMoneyItem createBody(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();

            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(1);
            item.setContent(southMoney.getContent());
            item.setContentType(southMoney.getContentType());

        return item;
    }
    /**
     * Image rows add only the picture URL to the type and id every row carries.
     */
    private static SouthMoneyItem createImage(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();

            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(2);
            item.setPictureURL(southMoney.getPictureURL());

        return item;
    }
    /**
     * Bottom rows carry no post data beyond the type and id every row carries.
     */
    private static SouthMoneyItem createBottom(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();


            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(3);

        return item;
    }
    /**
     * Comment rows take the praise and reply lists from the post; no other post fields are set on
     * them.
     */
    private static SouthMoneyItem createComment(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();


            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(4);
            item.setFavoriteName(southMoney.getFavoriteName());
            item.setCommentContent(southMoney.getCommentContent());

        return item;
    }
    /**
     * Separator rows carry only the type, the id and styleType 5.
     */
    private static SouthMoneyItem createSeparator(SouthMoney southMoney){
        SouthMoneyItem item = new SouthMoneyItem();


            item.setSouthMoneyType(southMoney.getType());
            item.setSouthMoneyId(southMoney.getSouthMoneyId());
            //0表示为标题，1表示为正文，2表示为图片，3表示为底部，4表示为评论，5表示为分割条
            item.setStyleType(5);

        return item;
    }
}
