/*
 * Serializable holder of an id and a name, used as a message to hide a popup window on the home
 * page.
 */
package cn.drarorio.model;

import java.io.Serializable;

/*
* 描述：隐藏主页上的PopUpWindow
*/
public class HidePopEntity implements Serializable {
    private String m_szName;
    private String m_szId;

    public HidePopEntity() {
    }

    /**
     * Sets only the id, and the name stays null until setName is called.
     */
    public HidePopEntity(String mId) {
        this.m_szId = mId;
    }

    public String getId() {
        return m_szId;
    }

    public void setId(String mId) {
        this.m_szId = mId;
    }

    public String getName() {
        return m_szName;
    }

    public void setName(String mName) {
        this.m_szName = mName;
    }
}
