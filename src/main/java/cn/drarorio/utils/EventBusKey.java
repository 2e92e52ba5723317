/*
 * Holds string keys naming event-bus events: file uploaded, message sent, group file deleted.
 */
package cn.drarorio.utils;

public class EventBusKey {

    public static String FILEUPLOADSUCCESS = "fileuploadSuccess";
    public static String SENDMSGSUCCESS = "sendMsgSuccess";
    public static String GROUPFILEDELETESUCCESS = "groupfiledeleteSuccess";
}
