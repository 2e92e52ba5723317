/*
 * Uploads one file as a multipart POST on its own thread and reports progress through the same
 * listener interface the download thread uses. run() wraps the file in a CustomMultipartEntity
 * under the part name "upload". The entity's progress callback forwards each transferred count to
 * the listener and aborts the request once the shared entity's pause flag is set. After the server
 * replies, the body's "ret" field decides the entity's success flag, and only a success triggers a
 * final zero-length listener call.
 */
package cn.drarorio.utils.httpdownload;

import cn.drarorio.interfaces.ICustomDownFileListener;
import cn.drarorio.model.DownLoadFileIsPauseEntity;
import cn.drarorio.utils.JsonUtil;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件的线程
 */
public class HttpUploadThread extends Thread {
    // 当前位置
    private long startPos;
    // 结束位置
    private int endPos;
    // 上传地址
    private String urlstr;
    // 已上传的大小
    private int compeleteSize;
    private ICustomDownFileListener listener;
    private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;
    private File file;
    private Map<String, String> mapTemp;

    /**
     * endPos comes from the entity's recorded file length, cast to int; startPos is widened to
     * long.
     */
    public HttpUploadThread(DownLoadFileIsPauseEntity downLoadFileIsPauseEntity, int startPos,
                            int endPos, int compeleteSize, String urlstr, ICustomDownFileListener listener, File file, Map<String, String> mapTemp) {

        this.downLoadFileIsPauseEntity = downLoadFileIsPauseEntity;
        this.startPos = startPos;
        this.endPos = (int) downLoadFileIsPauseEntity.getM_ulFileLength();
        this.urlstr = urlstr;
        this.compeleteSize = compeleteSize;
        this.listener = listener;
        this.file = file;
        this.mapTemp = mapTemp;

    }

    public void run() {
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpPost post = new HttpPost(urlstr);
            HttpContext localContext = new BasicHttpContext();
            CustomMultipartEntity reqEntity = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            byte[] bufferTemp = new byte[1];
                            // The byte array is a one-byte placeholder, and the third argument
                            // carries the transferred count instead: after 40960 bytes the
                            // listener gets (0, [1 byte], 40960, endPos).
                            listener.onCustomListener(0, bufferTemp, (int)num, endPos);
                            compeleteSize = (int)num;
                            // A pause aborts the request; the session resumes with a new upload.
                            if(downLoadFileIsPauseEntity.isM_bIsPause()){
                                post.abort();
                            }
                        }
                    });
            FileBody fileBody = new FileBody(file);
            reqEntity.addPart("upload", fileBody);
            post.setEntity(reqEntity);

            HttpResponse response = client.execute(post, localContext);
            // The whole response body is read into a string, and only its "ret" field is
            // consulted; the match is exact and case-sensitive.
            String isOk = JsonUtil.getString(EntityUtils.toString(response.getEntity()), "ret");
            if ("ok".equals(isOk)) {
                downLoadFileIsPauseEntity.setM_bIsSuccess(true);
                byte[] bufferTemp = new byte[1];
                listener.onCustomListener(0, bufferTemp, 0, endPos);
            }else{
                downLoadFileIsPauseEntity.setM_bIsSuccess(false);
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            // An aborted request, as after a pause, also ends here because execute throws, and the
            // entity's success and error flags are left as they were.
            client.getConnectionManager().shutdown();
            System.out.println("上传错误：" + e.toString());

        }
    }// end run
}
