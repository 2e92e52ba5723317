/*
 * Orders ImsPolicyAlertMark items by the add time of their wrapped alert, with the newest alerts
 * first.
 */
package cn.drarorio.model;

import java.util.Comparator;

public class ImsPolicyAlertComparator implements Comparator<ImsPolicyAlertMark>{
    @Override
    public int compare(ImsPolicyAlertMark lhs, ImsPolicyAlertMark rhs) {
        // Returns 1 when lhs is older, so larger add times sort earlier; equal times give 0.
        return lhs.m_ImsPolicyAlert.m_ulAddTime == rhs.m_ImsPolicyAlert.m_ulAddTime ? 0 :
                (lhs.m_ImsPolicyAlert.m_ulAddTime < rhs.m_ImsPolicyAlert.m_ulAddTime ? 1 : -1);
    }
}
