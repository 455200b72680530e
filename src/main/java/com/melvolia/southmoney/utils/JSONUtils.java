/*
 * Parses a fixed JSON sample with Gson into a SouthMomentsListItem and logs one field from it.
 * getPraiseCreateTime walks from the parsed item to its first Content and then to that content's
 * first Praise. It writes that praise's TaskID to the error log. Nothing is returned, and no state
 * is kept beyond the json field.
 */
package com.melvolia.southmoney.utils;

import android.util.Log;

import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Content;
import com.melvolia.southmoney.model.moments.Praise;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JSONUtils {

	/**
	 * The sample holds one TalkingList entry with one ReplayTalk reply and three AddPraise
	 * records, plus a result object carrying error_flag and msg.
	 */
	String json = "{\"TalkingList\":[{\"TaskID\":\"ea81051a-0f4a-49cf-a4dc-02c223381ebc\",\"OAContent\":\"具体看来，互联网系宝宝产品中，微信理财通旗下华夏财富宝、汇添富全额宝7日年化收益率分别为4.04%和3.90%，每万份收益分别为1.27元和0.99元。挂钩广发天天红的苏宁零钱宝和微信理财通7日年化收益率为3.54%，每万份收益为1.07元。挂钩汇添富现金宝的新浪存钱罐、网易现金宝、苏宁零钱宝7日年化收益率为3.52%，每万份收益为0.92元。\",\"VisualPerson\":null,\"CreateID\":\"d4e80996-f089-478b-a6ce-eb137fb872ee\",\"CreateTime\":\"2015/8/5 9:36:53\",\"Picture\":\"\",\"PraiseNum\":0,\"PraiseUserID\":null,\"CollectionNum\":0,\"CollectionID\":null,\"ComID\":null,\"GroupID\":\"d5d111e8-4394-47f3-a410-f03986fbe4ce\",\"ReplayTalk\":[{\"ReplyFriendCircleID\":\"adc6d6fb-cc34-41f8-b285-20911d10f023\",\"FTalkID\":\"ea81051a-0f4a-49cf-a4dc-02c223381ebc\",\"ReplyContent\":\"中国13年成为世界第一大货物贸易国，同时是世界第三大服务贸易国。WTO数据显示14 年中国出口占全球12.37%，高于美国的8.57%、德国的8%和日本的3.6%。所以人民币早已满足第一个条件。\\n\\n　　贸易中人民币使用比例已从2009年的0.02%增至去年的近25%。目前全球各地已有15个离岸人民币清算中心，并且中国央行已与26个国家和地区签署双边货币互换协议，其中包括英国、韩国、澳大利亚、俄罗斯，总规模达4300亿美元。\\n\\n　　最新全球外汇储备数据显示，截止至2014年第三季度，美元占全球外汇总储备量62.3%。人民币很难超越其影响力成为主导货币，但人民币成为世界第五储备货币将进一步促进跨境投资，增加人民币成为定价货币的可能性。\\n\\n　　这份报告是以2010年上一次评估和2011年对货币选择标准的讨论为基础的。与以往一样，此次评估的目标在于强化SDR作为国际储备资产的吸引力。在此背景下，此次评估将评价SDR的一篮子货币、其权重、以及SDR利率篮子。\\n\\n　　操作层面问题有待解决\\n\\n　　报告探讨了将人民币纳入SDR货币篮子的操作层面影响。“代表性的基于市场的汇率和利率可获得性对于SDR篮子良好运转和IMF的金融操作而言是至关重要的，对冲SDR头寸的能力对于许多IMF成员国和其他SDR使用者也是很重要的。”报告称，中国对离岸市场进入的限制在上述操作层面构成了困难，尽管中国政府已经找到一些潜在缓解方法也开始执行这些措施。\\n\\n　　报告称，以下几个方面的工作将有助于IMF理事会更好地做出最终决定：弥补数据缺口；改善对货币自由使用评估的量化分析；通过咨询IMF成员国和SDR使用者，评估人民币是否能满足操作要求，包括政府持续执行市场化措施的结果。\\n\\n　　康奈尔大学教授、IMF前高级中国官员则表示，“报告显示，是否把人民币纳入SDR货币篮将取决于中国金融市场的发展，资本账户的进一步开放，和汇率更大的弹性。”\",\"CreateID\":\"d7c0ae2c-7b20-4a05-b557-a622c1c0f098\",\"CreateTime\":\"2015/8/5 9:56:26\"}],\"AddPraise\":[{\"TaskID\":\"ea81051a-0f4a-49cf-a4dc-02c223381ebc\",\"UserID\":\"d4e80996-f089-478b-a6ce-eb137fb872ee\"},{\"TaskID\":\"ea81051a-0f4a-49cf-a4dc-02c223381ebc\",\"UserID\":\"d7c0ae2c-7b20-4a05-b557-a622c1c0f098\"},{\"TaskID\":\"ea81051a-0f4a-49cf-a4dc-02c223381ebc\",\"UserID\":\"d708d8d8-992e-49eb-a4d0-786f79e046d8\"}]}],\"result\":{\"error_flag\":\"0\",\"msg\":\"123\"}}";
	
	public void getPraiseCreateTime() {
		Gson mGson = new Gson();
		// For a class with no type parameters, this TypeToken gives the same Type as
		// SouthMomentsListItem.class.
		Type type = new TypeToken<SouthMomentsListItem>(){}.getType();
		SouthMomentsListItem mInfo = mGson.fromJson(json, type);
		// get(0) needs the parsed lists to be non-empty: an empty list throws
		// IndexOutOfBoundsException, and a list left null by the mapping throws
		// NullPointerException.
		Content mContent = mInfo.getIndexs().get(0);
		 Praise mPraise = mContent.getPraise().get(0);
		 // The first argument is the log tag, so the TaskID is the logged message.
		 Log.e("JSONUtile.CreateTime:" ,mPraise.getTaskID());
	}
}
