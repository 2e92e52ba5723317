/*
 * Grid cell data like GridItem, except that the image is held as a String rather than a resource
 * id. It also carries a checked flag.
 */
package cn.drarorio.model;

/*
* 描述：GridItemTool方法的实体类
*/
public class GridItemTool {
    //文字名称
    private String m_szName;

    //文字对应的图片
    private String m_nImage;

    //是否被选中
    public boolean m_IsCheck;

    /**
     * Leaves m_IsCheck false. The three-argument constructor sets it directly.
     */
    public GridItemTool(String mName, String mImage) {

        m_szName = mName;
        m_nImage = mImage;
    }

    public GridItemTool(String mName, String mImage, boolean mIsCheck) {

        m_szName = mName;
        m_nImage = mImage;
        m_IsCheck = mIsCheck;
    }

    /**
     * Sets only the name, so getImage returns null until setImage is called.
     */
    public GridItemTool(String mName) {
        m_szName = mName;
    }

    public String getImage() {
        return m_nImage;
    }

    public void setImage(String mImage) {
        m_nImage = mImage;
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
