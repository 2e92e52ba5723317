/*
 * Sorts notices by start time ascending, and breaks ties by end time ascending.
 */
package cn.drarorio.model;

import java.util.Comparator;

public class ImsPolicyNotifyComparator implements Comparator<ImsPolicyNotify> {
    @Override
    public int compare(ImsPolicyNotify lhs, ImsPolicyNotify rhs) {
        // Only when both start and end times are equal does it return 0.
        return lhs.m_ulStartTime != rhs.m_ulStartTime ? lhs.m_ulStartTime > rhs.m_ulStartTime ? 1 : -1
                : lhs.m_ulEndTime > rhs.m_ulEndTime ? 1 : lhs.m_ulEndTime < rhs.m_ulEndTime ? -1 : 0;
    }
}
