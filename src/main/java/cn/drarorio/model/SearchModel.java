/*
 * Plain holder for one search-type row: its icons, labels and the text the user entered.
 */
package cn.drarorio.model;

/**
 * 搜索类型项：图标、类型文字（如"找专家:"）、提示文字与图标、输入的搜索内容。
 */
public class SearchModel {
    public int m_nImage;                //类型图标
    public String m_szType;             //类型文字
    public String m_szRemindContent;    //提示文字
    public int m_nRemindImage;          //提示图标
    public String m_szContent;          //搜索内容
}
