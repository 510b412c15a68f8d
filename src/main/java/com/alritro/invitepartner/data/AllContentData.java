package com.alritro.invitepartner.data;

import java.util.List;

//这是一个全局 大对象
public class AllContentData
{
    /**
     * Fields start as empty strings rather than null; data stays null until something assigns it.
     */
    public List<AllSearch> data;// 最近看过的地址结果
    public String aroundtime = "";// 首页刷新地址
    public String sjcuo = "";// 首页刷新时间
    public String keywords = "";// 搜索热点关键词
}
