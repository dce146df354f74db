/*
 * Holds the server endpoint addresses as static strings. Each one is built by appending a path
 * under dev-api/api/v1 to one base address. The base comes from the "think.backend" system
 * property when it is set, else from a built-in default. Every field is evaluated once, when the
 * class is first loaded, so the property must be set before any code touches Url. Reassigning
 * AllUrl later does not change the endpoint strings already built. The fields are not final, so
 * any code can repoint a single endpoint at runtime.
 */
package com.melnono.think.http;

public class Url {
    public static String AllUrl = System.getProperty("think.backend", "http://203.0.113.10/");

    /**
     * Grouped by the segment after v1: base, user, appInfo, search, questionbank, bibeikaodian,
     * order, onlinequestion and upload.
     */
    public static String startFigure = AllUrl + "dev-api/api/v1/base/startFigure";
    public static String weChatLogin = AllUrl + "dev-api/api/v1/user/weChatLogin";
    public static String phoneLogin = AllUrl + "dev-api/api/v1/user/phoneLogin";
    public static String bindweChatPhone = AllUrl + "dev-api/api/v1/user/bindweChatPhone";
    public static String verificationCode = AllUrl + "dev-api/api/v1/base/verificationCode";
    public static String getSubjectList = AllUrl + "dev-api/api/v1/base/getSubjectList";
    public static String getProfessionalList = AllUrl + "dev-api/api/v1/base/getProfessionalList";
    public static String getGradeList = AllUrl + "dev-api/api/v1/base/getGradeList";
    public static String getSpecialtyList = AllUrl + "dev-api/api/v1/base/getSpecialtyList";
    public static String getPopup = AllUrl + "dev-api/api/v1/appInfo/getPopup";
    public static String getOutlineList = AllUrl + "dev-api/api/v1/questionbank/getOutlineList";
    public static String getRegionList = AllUrl + "dev-api/api/v1/base/getRegionList";//地区列表
    public static String getbooks = AllUrl + "dev-api/api/v1/appInfo/getbooks";
    public static String searchQuestionAndknowledge = AllUrl + "dev-api/api/v1/search/searchQuestionAndknowledge";//搜索试题和知识点
    public static String userSearchHistoryList = AllUrl + "dev-api/api/v1/search/userSearchHistoryList";//最近搜索历史
    public static String userSearchHistoryClear = AllUrl + "dev-api/api/v1/search/userSearchHistoryClear";//清空浏览记录
    //刷题(每日一练)
    public static String adailyPracticeList = AllUrl + "dev-api/api/v1/questionbank/adailyPracticeList";//每日一练试题列表
    public static String adailyPracticeAgain = AllUrl + "dev-api/api/v1/questionbank/adailyPracticeAgain";//重新做题
    public static String enshrined = AllUrl + "dev-api/api/v1/questionbank/enshrined";//收藏
    public static String answerQuestions = AllUrl + "dev-api/api/v1/questionbank/answerQuestions";//练习题目
    /**
     * The path segment here is practiceEnd, not a segment matching the field name.
     */
    public static String adailyPracticeEnd = AllUrl + "dev-api/api/v1/questionbank/practiceEnd";//每日一练结束刷题
    public static String enshrinedList = AllUrl + "dev-api/api/v1/questionbank/enshrinedList";//收藏列表
    public static String errorQuestionsList = AllUrl + "dev-api/api/v1/questionbank/errorQuestionsList";//错题列表
    public static String removeErrorQuestions = AllUrl + "dev-api/api/v1/questionbank/removeErrorQuestions";//移除错题
    public static String getPaperTypeList = AllUrl + "dev-api/api/v1/questionbank/getPaperTypeList";//试卷类型列表
    public static String getPaperList = AllUrl + "dev-api/api/v1/questionbank/getPaperList";//获取试卷列表
    public static String getQuestionList = AllUrl + "dev-api/api/v1/questionbank/getQuestionList";//试题列表
    public static String outlinePracticeEnd = AllUrl + "dev-api/api/v1/questionbank/outlinePracticeEnd";//大纲刷题结束
    public static String answerSheet = AllUrl + "dev-api/api/v1/questionbank/answerSheet";//答题卡
    public static String again = AllUrl + "dev-api/api/v1/questionbank/again";//重做未做题
    public static String errorQuestionsReportSubject = AllUrl + "dev-api/api/v1/questionbank/errorQuestionsReportSubject";//按科目查看错题报告
    public static String errorQuestionsReportChapter = AllUrl + "dev-api/api/v1/questionbank/errorQuestionsReportChapter";//按章节查看错题报告
    public static String operatingTypeList = AllUrl + "dev-api/api/v1/base/operatingTypeList";
    /**
     * This field and byTypeId end in a slash, unlike the rest, so any text appended to them
     * becomes an extra path segment.
     */
    public static String smallhorn = AllUrl + "dev-api/api/v1/base/smallhorn/";
    public static String byTypeId = AllUrl + "dev-api/api/v1/base/byTypeId/";
    public static String getbbkdList = AllUrl + "dev-api/api/v1/bibeikaodian/getbbkdList";
    public static String getbbkdBookList = AllUrl + "dev-api/api/v1/bibeikaodian/getbbkdBookList";//获取书籍列表
    public static String getbbkdChapterList = AllUrl + "dev-api/api/v1/bibeikaodian/getbbkdChapterList";
    public static String getbbkdSectionList = AllUrl + "dev-api/api/v1/bibeikaodian/getbbkdSectionList"; //获取章节内容
    public static String getbbkdContextList = AllUrl + "dev-api/api/v1/bibeikaodian/getbbkdContextList";
    public static String addCumulativeDuration = AllUrl + "dev-api/api/v1/bibeikaodian/addCumulativeDuration";
    //vip
    public static String getVipPackBySubject = AllUrl + "dev-api/api/v1/order/getVipPackBySubject";
    public static String createCommodityOrder = AllUrl + "dev-api/api/v1/order/createCommodityOrder";//（vip商品订单）
    public static String createVipOrder = AllUrl + "dev-api/api/v1/order/createVipOrder";//（订单创建）
    //客服与问答
    public static String tryContactCustomerService = AllUrl + "dev-api/api/v1/base/tryContactCustomerService";
    public static String createQuestion = AllUrl + "dev-api/api/v1/onlinequestion/createQuestion";
    public static String questionRecordList = AllUrl + "dev-api/api/v1/onlinequestion/questionRecordList";
    public static String questionReplyList = AllUrl + "dev-api/api/v1/onlinequestion/questionReplyList";
    public static String replyQuestion = AllUrl + "dev-api/api/v1/onlinequestion/replyQuestion";
    //用户
    public static String uploadFile = AllUrl + "dev-api/api/v1/upload/uploadFile";
    /**
     * Read by UserFragment, which posts a JSON body holding userId to this address.
     */
    public static String userInfo = AllUrl + "dev-api/api/v1/user/userInfo";
    public static String updateUserInfo = AllUrl + "dev-api/api/v1/user/updateUserInfo";
    public static String getUserVipOrderRecord = AllUrl + "dev-api/api/v1/user/getUserVipOrderRecord";


}
