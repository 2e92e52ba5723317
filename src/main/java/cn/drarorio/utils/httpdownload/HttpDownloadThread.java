/*
 * Downloads a resource over HTTP on its own thread, starting from a byte offset, and hands what it
 * reads to a listener. run() sends a ranged GET and stores the response's content length in the
 * shared DownLoadFileIsPauseEntity. It then branches on a "result" response header. When that
 * header is absent, empty or "0", the body is streamed as file data in chunks of up to 2048 bytes.
 * Otherwise the body is read as JSON, and its "ret" and "error" fields set the entity's success or
 * error state. The JSON branch and the exception handler both end with a listener call whose
 * length is 0, so the caller can then read the entity's flags; the entity's pause flag, checked
 * after each chunk, stops streaming early.
 */
package cn.drarorio.utils.httpdownload;

import cn.drarorio.interfaces.ICustomDownFileListener;
import cn.drarorio.model.DownLoadFileIsPauseEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpDownloadThread extends Thread {

    // 当前下载位置
    private int startPos;
    // 结束位置
    private int endPos;
    // 下载地址
    private String urlstr;
    // 每个线程自己下载的大小
    private int compeleteSize;
    private ICustomDownFileListener listener;
    private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;

    /**
     * endPos is taken from the entity's recorded file length, cast to int, and run() later
     * replaces it with the response's content length.
     */
    public HttpDownloadThread(DownLoadFileIsPauseEntity downLoadFileIsPauseEntity, int startPos,
                              int endPos, int compeleteSize, String urlstr, ICustomDownFileListener listener) {

        this.downLoadFileIsPauseEntity = downLoadFileIsPauseEntity;
        this.startPos = startPos;
        this.endPos = (int) downLoadFileIsPauseEntity.getM_ulFileLength();
        this.urlstr = urlstr;
        this.compeleteSize = compeleteSize;
        this.listener = listener;

    }

    public void run() {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            System.out.println("startPos:" + startPos);
            // An open-ended range asks for everything from the offset to the end, so a transfer
            // can resume; startPos 4096 sends "bytes=4096-".
            con.setRequestProperty("Range", "bytes=" + startPos + "-");// 设置获取实体数据的范围
            is = con.getInputStream();
            // HttpURLConnection returns -1 when the length is unknown. For a ranged reply the
            // length covers only the returned part: a 10000-byte file requested from 4096 reports
            // 5904 if the server honours the range.
            endPos = con.getContentLength();
            downLoadFileIsPauseEntity.setM_ulFileLength(endPos);
            Map<String, List<String>> map = con.getHeaderFields();
            String result = "";
            // Only the first value of a header named exactly "result" is kept; the status-line
            // entry has a null key, which never matches.
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                System.out.println("Key : " + entry.getKey() + " ,Value : "
                        + entry.getValue());
                if ("result".equals(entry.getKey())) {
                    try {
                        result = entry.getValue().get(0);
                    } catch (Exception e) {
                        System.out.println("获取result值报错：" + e.toString());
                    }
                }
            }
            System.out.println("\n使用key获得响应Header信息 \n");
            List<String> list = map.get("Server");
            System.out.println("result:" + result);
            // 请求返回0或为空时直接读取文件数据
            if ("0".equals(result) || StringUtils.isEmpty(result)) {
                byte[] buffer = new byte[2048];
                int length;
                // read returns -1 at end of stream, and any single read may fill fewer than 2048
                // bytes, so length, not the buffer size, is what gets forwarded.
                while ((length = is.read(buffer)) != -1) {

                    // The buffer is reused on the next read, so the listener receives a trimmed
                    // copy rather than the buffer itself.
                    listener.onCustomListener(0, byte2byte(buffer, length), length, endPos);

                    compeleteSize += length;

                    // The pause flag is checked only after a chunk has been delivered, so at most
                    // one more chunk arrives after the flag is set; finally then closes the
                    // stream.
                    if (downLoadFileIsPauseEntity.isM_bIsPause()) {
                        break;
                    }
                }
            } else {
                // 其他返回值时读取JSON结果
                int res = con.getResponseCode();
                StringBuffer strBuffer = new StringBuffer();
                System.out.println("HttpUtils ,responseCode1=" + res);
                if (res == 200) {
                    System.out.println("HttpUtils ,responseCode=" + res);
                    InputStream in = con.getInputStream();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(
                            in, "UTF-8"));
                    String lineString = null;
                    while ((lineString = in2.readLine()) != null) {
                        strBuffer.append(lineString);
                    }
                } else {
                    System.out.println("HttpUtils request error ,responseCode="
                            + res);
                }
                System.out.println("HttpUtils,result=" + strBuffer.toString());
                String isOk = "";
                String error = "";
                String resultStr = strBuffer.toString();
                isOk = JsonUtil.getString(resultStr, "ret");
                error = JsonUtil.getString(resultStr, "error");
                // The match is case-insensitive, so "OK" or "Ok" also count as success.
                if ("ok".equalsIgnoreCase(isOk)) {
                    downLoadFileIsPauseEntity.setM_bIsSuccess(true);
                    byte[] bufferTemp = new byte[1];
                    listener.onCustomListener(0, bufferTemp, 0, endPos);
                } else {
                    // Only "Not File" and "Read Error" get their own messages; "Execution Error"
                    // and any other value share the generic retry message.
                    if ("Not File".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("文件不存在");
                    } else if ("Read Error".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("读取错误，请重新下载");
                    } else if ("Execution Error".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    } else {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    }
                    downLoadFileIsPauseEntity.setM_bIsError(true);
                    byte[] bufferTemp = new byte[1];
                    listener.onCustomListener(0, bufferTemp, 0, endPos);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, the entity is marked as failed and the listener is told.
            System.out.println("下载错误了:" + e.toString());
            e.printStackTrace();
            downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
            downLoadFileIsPauseEntity.setM_bIsError(true);
            try {
                // The listener call sits in its own try so that an exception thrown by the
                // listener cannot escape run().
                listener.onCustomListener(0, new byte[1], 0, endPos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // disconnect runs whether the transfer finished, paused or failed.
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }// end run
    /**
     * 字节数组拷贝
     */
    private byte[] byte2byte(byte[] buff, int rc) throws IOException {
        // 将byte转成byte
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        // Copies exactly rc bytes into a new array, so a 700-byte read from the 2048-byte buffer
        // yields a 700-byte array.
        swapStream.write(buff, 0, rc);
        byte[] b2b = swapStream.toByteArray();
        return b2b;
    }
}
