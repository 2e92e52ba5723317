/*
 * Grid cell data: a label, an image resource id and a checked flag.
 */
package cn.drarorio.model;

/*
* 描述：GridItem方法的实体类
*/
public class GridItem {
    //文字名称
    private String m_szName;

    //文字对应的图片资源id
    private int m_nImage;

    //是否被选中
    public boolean m_IsCheck;

    /**
     * m_IsCheck stays false with this constructor. Use the three-argument form to start an item as
     * checked.
     */
    public GridItem(String mName, int mImage) {

        m_szName = mName;
        m_nImage = mImage;
    }

    public GridItem(String mName, int mImage, boolean mIsCheck) {

        m_szName = mName;
        m_nImage = mImage;
        m_IsCheck = mIsCheck;
    }

    /**
     * Sets only the name, so the image id stays 0 and the item is unchecked until the setters are
     * called.
     */
    public GridItem(String mName) {
        m_szName = mName;
    }

    public void setImage(int mImage) {
        m_nImage = mImage;
    }

    public int getImage() {
        return m_nImage;
    }

    public void setName(String mName) {
        m_szName = mName;
    }

    public String getName() {
        return m_szName;
    }

    public boolean isM_IsCheck() {
        return m_IsCheck;
    }

    public void setM_IsCheck(boolean m_IsCheck) {
        this.m_IsCheck = m_IsCheck;
    }
}
