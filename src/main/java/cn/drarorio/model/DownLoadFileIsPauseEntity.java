/*
 * Mutable state for one file download: pause, success and error flags, the file length and an
 * error message. All of it is reached through plain getters and setters, and it starts as not
 * paused, not successful, no error, length 0 and an empty message.
 */
package cn.drarorio.model;

/*
* 描述：当前下载是否暂停的实体类
*/
public class DownLoadFileIsPauseEntity {

    //当前下载是否暂停
    private boolean m_bIsPause = false;
    //当前下载是否成功
    private boolean m_bIsSuccess = false;
    //下载文件的大小
    private long m_ulFileLength = 0;
    //当前下载是否发生异常
    private boolean m_bIsError=false;
    //当前下载发生的异常信息
    private String m_bErrorMsg="";

    public boolean isM_bIsPause() {
        return m_bIsPause;
    }

    public void setM_bIsPause(boolean m_bIsPause) {
        this.m_bIsPause = m_bIsPause;
    }

    public long getM_ulFileLength() {
        return m_ulFileLength;
    }

    public void setM_ulFileLength(long m_ulFileLength) {
        this.m_ulFileLength = m_ulFileLength;
    }

    public boolean isM_bIsSuccess() {
        return m_bIsSuccess;
    }

    public void setM_bIsSuccess(boolean m_bIsSuccess) {
        this.m_bIsSuccess = m_bIsSuccess;
    }

    public boolean isM_bIsError() {
        return m_bIsError;
    }

    public void setM_bIsError(boolean m_bIsError) {
        this.m_bIsError = m_bIsError;
    }

    /**
     * Returns an empty string, not null, until the setter is called.
     */
    public String getM_bErrorMsg() {
        return m_bErrorMsg;
    }

    public void setM_bErrorMsg(String m_bErrorMsg) {
        this.m_bErrorMsg = m_bErrorMsg;
    }
}
