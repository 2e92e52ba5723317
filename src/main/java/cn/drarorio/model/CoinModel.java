/*
 * Display model for one coin record row: an image id plus four text labels.
 */
package cn.drarorio.model;

/**
 * 描述：金币记录显示用的Model类
 */
public class CoinModel {
    //显示的图片
    public int m_imge;
    //标注（姓名/标签名称/问题标题等）
    public String m_notes;
    //来源标注
    public String m_flagSource;
    //跳转标注
    public String m_flagGoto;
    //增加项
    public String m_add;

    public CoinModel(int mImge, String mFlagSource, String mNotes, String mFlagGoto, String mAdd) {
        m_imge = mImge;
        m_flagSource = mFlagSource;
        m_notes = mNotes;
        m_flagGoto = mFlagGoto;
        m_add=mAdd;
    }

    /**
     * Gives -1 as the image and empty strings rather than null, so code reading the text fields of
     * a default instance never gets null from this constructor.
     */
    public CoinModel() {
        this.m_imge=-1;
        this.m_notes="";
        this.m_flagSource="";
        this.m_flagGoto="";
        this.m_add="";
    }
}
